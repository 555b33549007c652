/*
 * Lists appointment records from the public orderList, one row per OrderVO, showing the time, the
 * doctor with department and hospital, the person booked and the payment state.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.vo.OrderVO;

import java.util.ArrayList;

public class DoctorRecordAdapter extends BaseAdapter {
	public ArrayList<OrderVO> orderList;
	private Context mContext;
	
	public DoctorRecordAdapter(Context mc){
		mContext = mc;
	}
	
	@Override
	public int getCount() {
		if(orderList == null){
			return 0;
		}else{
			return orderList.size();
		}
	}

	@Override
	public OrderVO getItem(int position) {
		if(orderList == null){
			return null;
		}else{
			return orderList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Gives an empty string when no list is set, so callers get a non-null id in that case.
	 */
	public String getOrderId(int position){
		OrderVO orderVo = getItem(position);
		
		if(orderVo == null){
			return "";
		}else{
			return orderVo.oid;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			view = inflater.inflate(R.layout.listitem_doctor_record, null);
		}
		
		OrderVO oVo = getItem(position);
		if(oVo != null){
			
			TextView reserveTime = (TextView)view.findViewById(R.id.reserveTime);
			// A fixed label is followed by the date and the formatted time, separated by two
			// spaces.
			reserveTime.setText(String.format("预约时间:%1$s  %2$s", oVo.date,oVo.getFormatTime()));
			
			TextView reserveDoc = (TextView)view.findViewById(R.id.reserveDoc);
			reserveDoc.setText(String.format("预约医生:%1$s %2$s %3$s", oVo.dname,oVo.sname,oVo.hosName));
			
			TextView reserveUser = (TextView)view.findViewById(R.id.reserveUser);
			reserveUser.setText("预约人："+oVo.uname);
			
			TextView payState = (TextView)view.findViewById(R.id.payState);
			// The state description goes through Html.fromHtml, so it may carry markup such as
			// colored text.
			payState.setText(Html.fromHtml(oVo.getStateDescribe()));
		}
		
		return view;
	}

}
