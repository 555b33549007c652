/*
 * Shows up to six recommended doctors in a two-column GridView. The constructor caps the count.
 * getView sizes every cell to half of the grid's current width, then fills the photo, the name
 * with an inline orange score, the score and the title from the DoctorInfo at that position.
 */
package com.adapter;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.DoctorInfo;

import java.util.ArrayList;

/**
 * 推荐医生 
 */
public class DoctorRecommendAdapter extends BaseAdapter {
	private ArrayList<DoctorInfo> docList;
	private Context mContext;
	private int mCount;
	private ImageLoader mImageLoader;
	private GridView gridView;
	private DisplayMetrics metrics;
	
	public DoctorRecommendAdapter(Context context, ArrayList<DoctorInfo> list, GridView grid, DisplayMetrics displayMetrics)
	{
		// The count is capped at six and fixed here: a list of 9 doctors shows 6 and a list of 4
		// shows 4, and later changes to the list don't alter it.
		mCount = list.size();
		mCount = mCount <= 6 ? mCount : 6;
		mContext = context;
		docList = list;
		gridView = grid;
		mImageLoader = new ImageLoader(context);
		metrics = displayMetrics;
	}	

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {		
		return docList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getDoctorId(int pos)
	{
		return docList.get(pos).docid;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_hotdoctor, null);	
		}
		// The width is read from the grid each time a cell is bound, e.g. a 1080 px grid gives 540
		// px cells; before the grid is laid out getWidth returns 0.
		int itemWidth = gridView.getWidth() / 2;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);
		
		DoctorInfo info = docList.get(position);
		
		ImageView docImage = (ImageView) convertView.findViewById(R.id.hot_doctor_img);
		
		
		mImageLoader.DisplayImage(info.thumb, docImage, false);
	
		
		TextView txt = (TextView) convertView.findViewById(R.id.hotdocItemName);
		
		// The name is joined into the format pattern and the average score fills %1$s inside a
		// font tag, so Html.fromHtml shows e.g. "Name(4.5分)" with the score part in orange.
		String docName = String.format(info.dname+"(<font color=\"#FFA500\">%1$s分</font>)",String.valueOf(info.getScountAva()));
		txt.setText(Html.fromHtml(docName));
		
		txt = (TextView) convertView.findViewById(R.id.hotdoctorPraisePoint);
		txt.setText(info.getScountAva()+"分");
		
		txt = (TextView)convertView.findViewById(R.id.hotdoctorTitle);
		txt.setText(info.jtitle);

		return convertView;
	}

}
