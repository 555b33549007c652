/*
 * Shows help messages as title and body rows of listitem_help. setData builds a fresh list holding
 * every entry of the first argument followed by those of the second. Before setData runs the list
 * is null and the count is zero.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.PullMsgVO;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter {
	private Context mContext;

	public ArrayList<PullMsgVO> msgList;
	private boolean mBusy=false;

	/**
	 * Both lists must be non-null; their entries are shared into the new list, not copied.
	 */
	public void setData(ArrayList<PullMsgVO> data,ArrayList<PullMsgVO> data2){
		msgList = new ArrayList<PullMsgVO>();
		for(int i=0,len=data.size();i<len;i++){
			msgList.add(data.get(i));
		}
		for(int i=0,len=data2.size();i<len;i++){
			msgList.add(data2.get(i));
		}
	}
	
	public HelpAdapter(Context context) {
		mContext = context;
	}

	
	public int getCount() {
		return (msgList==null)?0:msgList.size();
	}

	public PullMsgVO getItem(int position) {
		return (msgList==null)?null:msgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_help, null);
		}
		PullMsgVO avo = getItem(position);
		if(avo!=null){
			TextView txt = (TextView) convertView.findViewById(R.id.helpTitleTxt);
			txt.setText(avo.title);
			txt = (TextView) convertView.findViewById(R.id.helpContentTxt);
			txt.setText(avo.msg);
		}		
		return convertView;
	}
	
}
