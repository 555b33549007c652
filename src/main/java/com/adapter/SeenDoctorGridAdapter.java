/*
 * Feeds a two-column grid of doctors the user has seen, showing at most the first two entries with
 * thumbnail, name, title and a star rating. Each cell takes half of the grid's current width,
 * recomputed on every bind.
 */
package com.adapter;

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
import com.utils.syncloadbmp.ImageLoader;
import com.vo.DoctorInfo;

import java.util.ArrayList;

public class SeenDoctorGridAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;
	private Context mContext;
	private int mCount;
	private ArrayList<DoctorInfo> docList;
	private GridView gridView;
	private DisplayMetrics metrics;

	public SeenDoctorGridAdapter(Context context,ArrayList<DoctorInfo> list, GridView grid, DisplayMetrics m) {
		// The count is fixed here from the list size; getItem and getDoctorId index the full list
		// without this cap.
		mCount = list.size();
		mCount = mCount <= 2 ? mCount : 2; // 只显示2个医生
		mContext = context;
		docList = list;
		gridView = grid;
		mImageLoader = new ImageLoader(context);
		metrics = m;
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
	
	public String getDoctorId(int position){
		return docList.get(position).docid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.doctor_seen_item, null);
		}
		// E.g. a 721 px grid gives 360 px cells with the odd pixel dropped; a grid that is not yet
		// laid out reports width 0.
		int width = gridView.getWidth() / 2;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);
		DoctorInfo info = docList.get(position);
		ImageView docImage = (ImageView) convertView
				.findViewById(R.id.doctorSeenItemImg);
		mImageLoader.DisplayImage(info.thumb, docImage, false);
		TextView txt = (TextView) convertView
				.findViewById(R.id.doctorSeenDoctorName);
		txt.setText(info.dname);

		TextView txt1 = (TextView) convertView
				.findViewById(R.id.doctorSeenDoctorTitle);
		txt1.setText(info.jtitle);
		
		RatingBar bar = (RatingBar)convertView.findViewById(R.id.doctorSeenRatingBar);
		// score is held as a string and parsed here, so a null or non-numeric value throws
		// NumberFormatException and the bind stops.
		int score = Integer.valueOf(info.score);
		// 未评分时显示满分
		score = score == 0?5:score;
		bar.setRating(score);
		return convertView;
	}

}
