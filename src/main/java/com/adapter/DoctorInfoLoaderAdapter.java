/*
 * Shows doctors from a public doctorList that callers assign, each row with a photo loaded through
 * ImageLoader, name, job title, skills, review count and average score. getItem returns the
 * DoctorInfo itself or null when there is no list, and both getDoctorId and getView go through it.
 * getImageLoader exposes the loader to callers, and setFlagBusy stores a flag that getView reads
 * before loading the photo.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.DoctorInfo;

import java.util.ArrayList;

public class DoctorInfoLoaderAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Assigned directly by callers; null means zero rows.
	 */
	public ArrayList<DoctorInfo> doctorList;
	
	private ImageLoader mImageLoader;
	
	private boolean mBusy = false;  
    public void setFlagBusy(boolean busy) {  
        this.mBusy = busy;  
    }
    
    public ImageLoader getImageLoader(){
    	return mImageLoader;
    }
	
	public DoctorInfoLoaderAdapter(Context context){
		mContext = context;		
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return doctorList != null ? doctorList.size() : 0;
	}

	@Override
	public DoctorInfo getItem(int position) {
		// Null only when the list itself is null; a position out of range still throws.
		return (doctorList != null ? doctorList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getDoctorId(int position){
		DoctorInfo info = getItem(position);
		// Falls back to "0" when there is no list.
		return (info != null ? info.docid: "0");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.doctorlistitem, null);
		}
		
		ImageView docImage = (ImageView)convertView.findViewById(R.id.doctor_img);
		DoctorInfo info = getItem(position);
		if(info != null){
			if (!mBusy) {
				mImageLoader.DisplayImage(info.thumb, docImage, false);
			}else{
				mImageLoader.DisplayImage(info.thumb, docImage, false);
			}
			
			TextView name = (TextView)convertView.findViewById(R.id.docListItemName);
			// Each text view is null-checked, so the layout may omit it; the score view is not
			// checked, so the layout must contain it.
			if(name != null){
				name.setText(info.dname);
			}
			TextView title = (TextView)convertView.findViewById(R.id.doc_title);
			if(title != null){
				title.setText(info.jtitle);
			}
			TextView intro = (TextView)convertView.findViewById(R.id.doc_intro);
			if(intro != null){
				intro.setText(info.skill);
			}		
			
			TextView praise = (TextView)convertView.findViewById(R.id.doctorListItemPraise);
			if(praise != null){
				// A review count of 12 shows as "12人评价".
				praise.setText(String.valueOf(info.scount) + "人评价");
			}
			TextView score = (TextView)convertView.findViewById(R.id.doctorListItemScore);
			score.setText(String.valueOf(info.getScountAva())  + "分");
		}		

		return convertView;
	}

}
