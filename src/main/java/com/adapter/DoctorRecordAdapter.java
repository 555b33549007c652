/*
 * Lists appointment records from the orderList that the caller assigns, showing reservation time,
 * doctor with department and hospital, the person booked for, and a payment state rendered from
 * HTML. getItem returns null when no list is set, and getOrderId turns that case into an empty
 * string.
 */
package com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.OrderVO;

import java.util.ArrayList;

public class DoctorRecordAdapter extends BaseAdapter {
	
	private Context mContext;
	public ArrayList<OrderVO> orderList;
	
	public DoctorRecordAdapter(Context context)
	{
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public OrderVO getItem(int pos) {
		
		return orderList==null? null:orderList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Returns "" when there is no list; otherwise returns the order's oid.
	 */
	public String getOrderId(int pos)
	{
		OrderVO vo = getItem(pos);
		return vo == null ? "" : vo.oid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_doctor_record,null);
		}
		
		OrderVO vo = getItem(position);
		if(vo!=null) {
			TextView reserveTimetxt = (TextView)convertView.findViewById(R.id.reserveTime);
			// Date and formatted time are joined with two spaces after the 预约时间 label.
			reserveTimetxt.setText(String.format("预约时间:%1$s  %2$s", vo.date,vo.getFormatTime()));
			
			TextView reserveDoctxt = (TextView)convertView.findViewById(R.id.reserveDoc);
			reserveDoctxt.setText(String.format("预约医生:%1$s %2$s %3$s",vo.dname,vo.sname,vo.hosName));
			
			TextView reserveUser = (TextView)convertView.findViewById(R.id.reserveUser);
			reserveUser.setText("预约人："+vo.uname);
			
			TextView statuTxt = (TextView)convertView.findViewById(R.id.payState);
			// getStateDescribe returns markup, so it goes through Html.fromHtml rather than plain
			// text.
			statuTxt.setText(Html.fromHtml(vo.getStateDescribe()));
		}

		return convertView;
	}
	

}
