/*
 * Feeds a grid of doctors from the same department with each doctor's thumbnail, name and title,
 * showing at most the first four entries of the list. Each cell's width is recomputed on every
 * bind as a quarter of the grid's current width, so four cells together span the grid.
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
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.DoctorInfo;

import java.util.ArrayList;

public class SameDepartDoctorGridAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;
	private Context mContext;
	private int mCount;
	private ArrayList<DoctorInfo> docList;
	private GridView gridView;
	private DisplayMetrics metrics;

	public SameDepartDoctorGridAdapter(Context context,
			ArrayList<DoctorInfo> list, GridView grid, DisplayMetrics m) {
		// The count is fixed here from the list size at construction; items added to the list
		// later are not shown, while getItem still reads the full list.
		mCount = list.size();
		mCount = mCount <= 4 ? mCount : 4; // 只显示4个医生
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

	/**
	 * Reads docList directly, without the four-item cap.
	 */
	public String getDoctorId(int position) {
		return docList.get(position).docid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.doctor_samedepartment_item, null);
		}
		// E.g. a 1000 px grid gives 250 px cells; integer division drops any remainder, and a grid
		// that is not yet laid out reports width 0.
		int width = gridView.getWidth() / 4;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);
		DoctorInfo info = docList.get(position);
		ImageView docImage = (ImageView) convertView
				.findViewById(R.id.doctorSameDeapartImg);
		mImageLoader.DisplayImage(info.thumb, docImage, false);
		TextView txt = (TextView) convertView
				.findViewById(R.id.samedepartDoctorName);
		txt.setText(info.dname);

		TextView txt1 = (TextView) convertView
				.findViewById(R.id.samedepartDoctorTitle);
		txt1.setText(info.jtitle);
		return convertView;
	}

}
