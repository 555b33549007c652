/*
 * Shows a doctor list passed in at construction, using the same row layout as
 * DoctorInfoLoaderAdapter plus a duty badge. The DataCenter flag ShowHospital, read on every
 * getView call, decides whether the title line shows the area description with the job title in
 * the address line, or the job title alone. The row count is taken once in the constructor.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.DoctorInfo;

import java.util.ArrayList;

public class DoctorListAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<DoctorInfo> doctorList;
	/**
	 * Size captured in the constructor; entries added to the list later are not counted.
	 */
	private int mCount = 0;
	
	private ImageLoader mImageLoader;
	
	private boolean mBusy = false;  
    public void setFlagBusy(boolean busy) {  
        this.mBusy = busy;  
    }
    
    public ImageLoader getImageLoader(){
    	return mImageLoader;
    }
	
	public DoctorListAdapter(ArrayList<DoctorInfo> list, Context context){
		mContext = context;	
		doctorList = list;
		mImageLoader = new ImageLoader(context);
		
		// Throws when list is null.
		mCount = doctorList.size();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getDoctorId(int position){
		// Throws when position is out of range.
		return doctorList.get(position).docid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		DoctorInfo info = doctorList.get(position);
		// A null entry skips inflation and all binding.
		if(info != null){
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.doctorlistitem, null);
			}		
			
			ImageView docImage = (ImageView)convertView.findViewById(R.id.doctor_img);
			if (!mBusy) {
				mImageLoader.DisplayImage(info.thumb, docImage, false);
			}else{
				mImageLoader.DisplayImage(info.thumb, docImage, false);
			}
			
			TextView name = (TextView)convertView.findViewById(R.id.docListItemName);
			if(name != null){
				name.setText(info.dname);
			}
			TextView title = (TextView)convertView.findViewById(R.id.doc_title);
			TextView address = (TextView)convertView.findViewById(R.id.doclistItemAddress);
			
			TextView intro = (TextView)convertView.findViewById(R.id.doc_intro);
			if(intro != null){
				intro.setText(info.skill);
			}		
			
			TextView praise = (TextView)convertView.findViewById(R.id.doctorListItemPraise);
			if(praise != null){
				praise.setText(String.valueOf(info.scount) + "人评价");
			}
			TextView score = (TextView)convertView.findViewById(R.id.doctorListItemScore);
			score.setText(String.valueOf(info.getScountAva())  + "分");
			
			TextView duty = (TextView)convertView.findViewById(R.id.docListItemDucty);
			
			//split the text of hospital
			if(DataCenter.getInstance().ShowHospital){
				// Address shows the job title and the title line the area description in black;
				// otherwise the address is hidden and the title shows the job title in color
				// 0xff47c4b7.
				address.setVisibility(View.VISIBLE);
				address.setText(info.jtitle);	
				title.setTextColor(Color.BLACK);
				title.setText(info.areadesc);
			}else{
				address.setVisibility(View.GONE);
				title.setTextColor(0xff47c4b7);
				title.setText(info.jtitle);
			}			
			
			// DUTY_DEFAULT hides the badge; any other value shows its description, on a gray
			// background for DUTY_WORKING and red for the rest. A null dutyValue throws.
			if(info.dutyValue.equals(DoctorInfo.DUTY_DEFAULT)){
				duty.setVisibility(View.GONE);
			}else{
				duty.setVisibility(View.VISIBLE);
				duty.setText(info.getDutyDes());
				if(info.dutyValue.equals(DoctorInfo.DUTY_WORKING)){
					duty.setBackgroundResource(R.drawable.textbg_rounded_gray);
				}else{
					duty.setBackgroundResource(R.drawable.textbg_rounded_red);
				}
			}
		}		

		return convertView;
	}

}
