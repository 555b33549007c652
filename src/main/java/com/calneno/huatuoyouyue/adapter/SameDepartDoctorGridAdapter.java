/*
 * Shows doctors from a list in a grid of quarter-width cells, each with a thumbnail, a name and a
 * title, capped at 8 cells. The count is fixed in the constructor, so later growth or shrinking of
 * the list does not change how many cells the grid asks for. Thumbnails load through a single
 * ImageLoader created with the adapter.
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
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

public class SameDepartDoctorGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DoctorInfo> docList;
	private GridView gridView;
	private ImageLoader mImageLoader;
	private DisplayMetrics metrics;
	/**
	 * Set once to min(list.size(), 8): 11 doctors show 8 cells, 3 doctors show 3. The list must
	 * not shrink below this count, because getView indexes it directly.
	 */
	private int mCount;
	public SameDepartDoctorGridAdapter(Context context,
			ArrayList<DoctorInfo> list, GridView gv, DisplayMetrics dm) {
		mCount = list.size();
		mCount = mCount>8?8:mCount;
		mContext = context;
		docList = list;
		gridView = gv;
		mImageLoader = new ImageLoader(mContext);
		metrics = dm;
	}

	public int getCount() {
		return mCount;
	}

	public Object getItem(int position) {
		return docList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Indexes docList directly, so it works for any position in the list, including ones past the
	 * 8 shown cells.
	 */
	public String getDoctorId(int position){
		return docList.get(position).docid;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = null;
		DoctorInfo info;
			if (convertView == null) {
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.doctor_samedepartment_item, null);
			}
			// Each cell is a quarter of the grid's current width with wrap-content height; a
			// 1080px grid gives 270px. The width is 0 before layout.
			int columnWdith=(gridView.getWidth()/4);
			AbsListView.LayoutParams param= new AbsListView.LayoutParams(columnWdith, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(param);
			info = (DoctorInfo) docList.get(position);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.doctorSameDeapartImg);
			mImageLoader.DisplayImage(info.thumb, img,false);
			TextView name = (TextView) convertView
					.findViewById(R.id.samedepartDoctorName);
			name.setText(info.dname);
			TextView titleTxt=(TextView) convertView.findViewById(R.id.samedepartDoctorTitle);
			titleTxt.setText(info.jtitle);
		return convertView;
	}
}
