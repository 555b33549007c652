/*
 * Feeds a two-column grid of recommended doctors, showing at most six. The count is fixed in the
 * constructor from the given list. getView sizes each cell from the grid's current width, loads
 * the photo through its own ImageLoader and fills in the name, score and job title.
 */
package com.calneno.huatuoyouyue.adapter;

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
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

public class DoctorRecommendAdapter extends BaseAdapter {
	private int mCount;
	private Context mContext;
	private GridView gridView;
	private DisplayMetrics metrics;
	private ArrayList<DoctorInfo> docList;
	private ImageLoader mImageLoader;

	public DoctorRecommendAdapter(Context con, ArrayList<DoctorInfo> docList,
			GridView gv, DisplayMetrics metrics) {
		this.mCount = docList.size();
		// Caps the count at six: a list of 9 doctors shows only the first 6, while a list of 4
		// shows all 4. Later changes to the list do not change this count.
		if (this.mCount > 6) {
			this.mCount = 6;
		}
		mContext = con;
		this.docList = docList;
		this.gridView = gv;
		mImageLoader = new ImageLoader(con);
		this.metrics = metrics;
	}

	@Override
	public int getCount() {
		return this.mCount;
	}

	@Override
	public Object getItem(int position) {
		DoctorInfo d = docList.get(position);

		return d;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getDoctorId(int index) {
		DoctorInfo d = docList.get(index);
		return d.docid;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);

			view = inflater.inflate(R.layout.griditem_hotdoctor, null);
		}
		// Half the grid width per cell gives two columns; a 720px-wide grid yields 360px cells,
		// with the height following the content.
		int itemWidth = this.gridView.getWidth() / 2;
		view.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
				AbsListView.LayoutParams.WRAP_CONTENT));

		final DoctorInfo d = docList.get(position);

		ImageView doctor_img = (ImageView) view
				.findViewById(R.id.hot_doctor_img);
		mImageLoader.DisplayImage(d.thumb, doctor_img, false);

		TextView hotDocItemName = (TextView) view
				.findViewById(R.id.hotdocItemName);
		// The name is followed by the average score in orange markup, which Html.fromHtml parses
		// so the color takes effect.
		hotDocItemName.setText(Html.fromHtml(String.format(d.dname + "(<font color=\"#FFA500\">%1$s分</font>)", String.valueOf(d.getScountAva()))));

		TextView praiseText = (TextView) view
				.findViewById(R.id.hotdoctorPraisePoint);
		
		praiseText.setText(d.getScountAva() + "分");
		
		TextView doctorTitle = (TextView) view
				.findViewById(R.id.hotdoctorTitle);
		doctorTitle.setText(d.jtitle);
		return view;
	}

}
