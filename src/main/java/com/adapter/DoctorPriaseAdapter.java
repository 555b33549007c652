/*
 * Renders doctor reviews from the praiseList that the caller assigns, one listitem_praisecontent
 * row per PraiseVo, showing author, time, rating and text. The row count follows the list's size,
 * so a null list shows no rows.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.PraiseVo;

import java.util.ArrayList;

/**
 * 医生评价的适配器
 */
public class DoctorPriaseAdapter extends BaseAdapter {
	/**
	 * getCount and getView read this field on every call, so a newly assigned list appears on the
	 * next refresh.
	 */
	public ArrayList<PraiseVo> praiseList;	//评价的集合  外部设置
	
	private Context mContext;
	private int mCount;
	
	public DoctorPriaseAdapter(int count, Context context)
	{
		mCount = count;
		mContext = context;
	}
	
	public void setCount(int value) {
		this.mCount = value;
	}

	@Override
	public int getCount() {
		return praiseList==null? 0:praiseList.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_praisecontent,null);
		}
		
		// A null entry leaves the recycled view showing whatever it held before.
		PraiseVo vo = praiseList.get(position);
		
		if(vo!=null) {
			TextView praiseTitle = (TextView)convertView.findViewById(R.id.praiseTitle);
			String author = vo.getAuthor();
			praiseTitle.setText(author);
			
			TextView timeTxt = (TextView)convertView.findViewById(R.id.praiseTimeTxt);
			// The review time is turned into display text by CommonUtil.getTimePastDescribe2.
			timeTxt.setText(CommonUtil.getTimePastDescribe2(vo.praiseTime));
			
			RatingBar ratingBar = (RatingBar)convertView.findViewById(R.id.praisePoint);
			// The score goes through Integer.valueOf and is set as a whole-number rating, e.g. a
			// score of 4 sets the rating to 4.
			ratingBar.setRating(Integer.valueOf(vo.score).intValue());
			
			TextView praiseContent = (TextView)convertView.findViewById(R.id.praiseContentTxt);
			praiseContent.setText(vo.content);
		}
		
		return convertView;
	}

}
