/*
 * Shows a list of reviews from the public praiseList, inflating one row layout and filling in
 * author, relative time, star rating and text for each PraiseVo.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.PraiseVo;

import java.util.ArrayList;

public class DoctorPriaseAdapter extends BaseAdapter {
	
	private int mCount;
	private Context mContext;
	public ArrayList<PraiseVo> praiseList;
	
	public DoctorPriaseAdapter(int count,Context con){
		mCount = count;
		mContext = con;
	}
	
	public void setCount(int count){
		mCount = count;
	}
	
	@Override
	public int getCount() {
		// praiseList is assigned from outside; until it is, the list shows no rows.
		if(praiseList == null) return 0;
		return praiseList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		
		// Inflates only when there is no view to recycle; a recycled row is overwritten field by
		// field below.
		if (view == null) {
			LayoutInflater inflater=LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.listitem_praisecontent, null);
		}
		PraiseVo praise = praiseList.get(position);
		
		// A null entry leaves the view as it is, so a recycled row would keep its previous review.
		if(praise != null){
	
			TextView praiseTitle = (TextView)view.findViewById(R.id.praiseTitle);
			praiseTitle.setText(praise.getAuthor());
			
			TextView timeTxt = (TextView)view.findViewById(R.id.praiseTimeTxt);
			// CommonUtil turns the review time into a relative description before display.
			timeTxt.setText(CommonUtil.getTimePastDescribe2(praise.praiseTime));
			
		
			RatingBar ratingBar = (RatingBar)view.findViewById(R.id.praisePoint);
			ratingBar.setRating(Integer.valueOf(praise.score));
			
			TextView contentText = (TextView)view.findViewById(R.id.praiseContentTxt);
			contentText.setText(praise.content);
		}
		
		return view;
	}
}
