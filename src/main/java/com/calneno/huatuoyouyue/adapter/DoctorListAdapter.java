/*
 * Adapter for a fixed list of doctors passed to the constructor. Each row in the doctorlistitem
 * layout shows photo, name, skills, rating count and score, plus a title/address pair and a duty
 * badge. DataCenter's ShowHospital flag decides which fields fill the title and address views.
 * Each doctor's dutyValue decides whether the badge shows and in which colour. Photos load through
 * one ImageLoader, which getImageLoader exposes.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

public class DoctorListAdapter extends BaseAdapter {

	/**
	 * Size of the list taken at construction; later changes to the passed list do not change the
	 * row count.
	 */
	private int mCount;
	private Context mContext;

	private ArrayList<DoctorInfo> doctorList;

	private ImageLoader mImageLoader;

	private boolean mBusy = false;

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * doctors must be non-null, since its size is read here.
	 */
	public DoctorListAdapter(ArrayList<DoctorInfo> doctors, Context context){

		this.mContext = context;
		doctorList = doctors;

		mImageLoader = new ImageLoader(mContext);
		mCount = doctorList.size();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * Returns the position; getDoctorId gives the doctor's id.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	public String getDoctorId(int position){
		return doctorList.get(position).docid;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DoctorInfo docInfo = doctorList.get(position);

		if (docInfo == null) return convertView;

		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.doctorlistitem, null);
		}

		ImageView imageView = (ImageView)convertView.findViewById(R.id.doctor_img);
		
		if (!mBusy) {
			mImageLoader.DisplayImage(docInfo.thumb, imageView, false);
		} else {
			mImageLoader.DisplayImage(docInfo.thumb, imageView, false);
		}

		TextView docName = (TextView)convertView.findViewById(R.id.docListItemName);
		if (docName !=null) {
			docName.setText(docInfo.dname);
		}

		// jtitleView and clinicName are used below without null checks, so the layout must contain
		// both.
		TextView jtitleView = (TextView)convertView.findViewById(R.id.doc_title);

		TextView clinicName = (TextView)convertView.findViewById(R.id.doclistItemAddress);

		//擅长
		TextView descView = (TextView)convertView.findViewById(R.id.doc_intro);
		if (descView != null) {
			descView.setText(docInfo.skill);
		}

		TextView docPraiseView = (TextView)convertView.findViewById(R.id.doctorListItemPraise);
		if (docPraiseView != null){

			docPraiseView.setText(String.valueOf(docInfo.scount) + "人评价");
		}
		TextView docScoreView = (TextView)convertView.findViewById(R.id.doctorListItemScore);
		docScoreView.setText(docInfo.getScountAva()+"分");

		//值班状态
		TextView dutyView = (TextView)convertView.findViewById(R.id.docListItemDucty);

		// With ShowHospital on, the address view carries the job title and the title view shows
		// the area description in black. Otherwise the address is hidden and the title view shows
		// the job title in teal, 0xFF47C4B7.
		if (DataCenter.getInstance().ShowHospital){
			clinicName.setVisibility(View.VISIBLE);
			clinicName.setText(docInfo.jtitle);

			jtitleView.setTextColor(Color.BLACK);
			jtitleView.setText(docInfo.areadesc);
		}
		else {
			clinicName.setVisibility(View.GONE);
			jtitleView.setTextColor(0xFF47C4B7);
			jtitleView.setText(docInfo.jtitle);
		}

		// DUTY_DEFAULT hides the badge. Any other value shows getDutyDes, on a gray background for
		// DUTY_WORKING and red for every other value. dutyValue must be non-null.
		if (docInfo.dutyValue.equals(DoctorInfo.DUTY_DEFAULT)){
			dutyView.setVisibility(View.GONE);
		}
		else {
			dutyView.setVisibility(View.VISIBLE);
			dutyView.setText(docInfo.getDutyDes());

			if (docInfo.dutyValue.equals(DoctorInfo.DUTY_WORKING)){
				dutyView.setBackgroundResource(R.drawable.textbg_rounded_gray);
			}
			else{
				dutyView.setBackgroundResource(R.drawable.textbg_rounded_red);
			}
		}

		return convertView;
	}
}
