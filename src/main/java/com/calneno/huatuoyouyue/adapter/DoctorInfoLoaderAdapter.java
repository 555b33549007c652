/*
 * Adapter for a list of doctors: each row in the doctorlistitem layout shows a doctor's photo,
 * name, title, skills, number of ratings and average score. doctorList is public and null until
 * assigned, which gives zero rows; getItem and getDoctorId read from it. Photos load through one
 * ImageLoader, which getImageLoader exposes to callers.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

public class DoctorInfoLoaderAdapter extends BaseAdapter {

	private Context mContext;

	private ImageLoader mImageLoader;

	public ArrayList<DoctorInfo> doctorList;

	private boolean mBusy = false;

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public DoctorInfoLoaderAdapter(Context context){
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
	}
	@Override
	public int getCount() {
		return doctorList!=null?doctorList.size():0;
	}

	/**
	 * Returns null when no list is set; a position outside a set list still throws.
	 */
	@Override
	public DoctorInfo getItem(int position) {
		return doctorList!=null?doctorList.get(position):null;
	}

	/**
	 * Falls back to "0" when getItem gives null, that is when no list is set.
	 */
	public String getDoctorId(int position){

		DoctorInfo doc = getItem(position);
		return (doc!=null) ?doc.docid:"0";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.doctorlistitem, null);
		}

		ImageView imageView = (ImageView)convertView.findViewById(R.id.doctor_img);

		DoctorInfo docInfo = getItem(position);

		// Without data the row is returned as inflated or recycled, with no fields changed.
		if (docInfo == null) return convertView;

		if (!mBusy) {
			mImageLoader.DisplayImage(docInfo.thumb, imageView, false);
		} else {
			mImageLoader.DisplayImage(docInfo.thumb, imageView, false);
		}

		TextView docName = (TextView)convertView.findViewById(R.id.docListItemName);
		// Most text views are null-checked so the layout may omit them; the score view is not, so
		// doctorListItemScore must exist.
		if (docName !=null) {
			docName.setText(docInfo.dname);
		}

		TextView jtitleView = (TextView)convertView.findViewById(R.id.doc_title);
		if (jtitleView != null) {
			jtitleView.setText(docInfo.jtitle);
		}

		TextView descView = (TextView)convertView.findViewById(R.id.doc_intro);
		if (descView != null) {
			descView.setText(docInfo.skill);
		}

		TextView docPraiseView = (TextView)convertView.findViewById(R.id.doctorListItemPraise);
		if (docPraiseView != null){

			// Shows the rating count; for example, 12 becomes "12人评价".
			docPraiseView.setText(String.valueOf(docInfo.scount) + "人评价");
		}
		TextView docScoreView = (TextView)convertView.findViewById(R.id.doctorListItemScore);
		docScoreView.setText(docInfo.getScountAva()+"分");

		return convertView;
	}
}
