/*
 * Shows help messages as title and body rows. setData builds a fresh list holding all of data1
 * followed by all of data2, and getView reads from it by position.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.vo.PullMsgVO;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter{
	private Context mContext;
	public ArrayList<PullMsgVO> msgList;
	public void setData(ArrayList<PullMsgVO> data1,ArrayList<PullMsgVO> data2){
		// Each call replaces the whole list rather than adding to it. Both arguments must be
		// non-null. The view is not notified here, so the caller must refresh it.
		msgList = new ArrayList<PullMsgVO>();
		int size = data1.size();
		for(int i = 0;i < size;i++){
			msgList.add(data1.get(i));
		}
		int size2 = data2.size();
		for(int i = 0 ;i < size2; i++){
			msgList.add(data2.get(i));
		}
	}
	public HelpAdapter(Context context){
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Before setData the list is null and the adapter reports no rows.
		return msgList == null ? 0 : msgList.size();
	}

	@Override
	public PullMsgVO getItem(int position) {
		return msgList == null ? null : msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private boolean mBusy = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView titleTxt;
		TextView contentTxt;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_help, null);
		}
		PullMsgVO msg = getItem(position);
		if(msg != null){
			titleTxt = (TextView) v.findViewById(R.id.helpTitleTxt);
			titleTxt.setText(msg.title);
			contentTxt = (TextView)v.findViewById(R.id.helpContentTxt);
			contentTxt.setText(msg.msg);
		}
		return v;
	}

}
