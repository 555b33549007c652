/*
 * Fills a grid with at most two doctor cards, each half the grid's width, showing a thumbnail,
 * name, title and a star rating. The constructor fixes the count from the list size it is given,
 * so items added to the list later are not shown. getView reads the grid's current width on every
 * call.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

public class SeenDoctorGridAdapter extends BaseAdapter{
	private ArrayList<DoctorInfo> docList;
	private ImageLoader mImageLoader;
	private DisplayMetrics metrics;
	private GridView gridView;
	private int mCount;
	private Context mContext;
	
	public SeenDoctorGridAdapter(Context c, ArrayList<DoctorInfo> list,GridView gridView, DisplayMetrics metrics){
		// The count is captured once and capped at two: a list of 5 gives 2, a list of 1 gives 1,
		// and an empty list gives 0 cells.
		mCount = list.size();
		mCount = mCount>2?2:mCount;
		this.mContext = c;
		this.docList = list;
		this.gridView = gridView;
		this.mImageLoader = new ImageLoader(c);
		this.metrics = metrics;
	}
	
	@Override
	public int getCount() {
		return mCount;//将其设置为2
	}

	@Override
	public Object getItem(int position) {
		return docList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the id of the doctor at pos so a caller can act on a tapped cell; pos must be a
	 * valid index into the list.
	 */
	public String getDoctorId(int pos){
		return docList.get(pos).docid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.doctor_seen_item, null);
		}
		// The cell is half the grid's measured width, so a 720px grid gives 360px cells.
		int w = gridView.getWidth()/2;
		AbsListView.LayoutParams layoutParams = 
				new AbsListView.LayoutParams(w,AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);
		
		DoctorInfo docInfo = docList.get(position);
		ImageView img = (ImageView)convertView.findViewById(R.id.doctorSeenItemImg);
		String imgurl = docInfo.thumb;
		mImageLoader.DisplayImage(imgurl, img, false);
		
		TextView dname = (TextView)convertView.findViewById(R.id.doctorSeenDoctorName);
		dname.setText(docInfo.dname);
		
		TextView title = (TextView)convertView.findViewById(R.id.doctorSeenDoctorTitle);
		title.setText(docInfo.jtitle);
		
		RatingBar bar = (RatingBar)convertView.findViewById(R.id.doctorSeenRatingBar);
		// score is the sum of the doctor's ratings: the bar shows their average. A doctor not yet
		// rated is shown as 5 stars.
		float score = docInfo.scount == 0 ? 0 : (float) docInfo.score / docInfo.scount;
		// The fallback also covers a doctor whose ratings add up to 0, not only one with no
		// ratings. For example, a score of 14 over 3 ratings gives about 4.67 stars.
		if(score == 0){
			score = 5;
		}
		bar.setRating(score);
		
		return convertView;
	}

}
