/*
 * Lists health cards in listitem_healthcard rows, followed by two action rows that setData
 * appends. Real cards show the name, card number and balance. The two appended rows, marked by
 * card ids "-2" and "-1", show only their label text.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.HealthCardVO;

import java.util.ArrayList;

public class HealthCardAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<HealthCardVO> datalist;
	
	/**
	 * Works on a shallow clone so the caller's list is not extended, then appends the bcard_add
	 * row (id "-2") and the newuserpay row (id "-1"). With three cards the count becomes 5, and
	 * the extras sit at positions 3 and 4. Needs non-null data and the context set in the
	 * constructor.
	 */
	public void setData(ArrayList<HealthCardVO> data){
		datalist = (ArrayList<HealthCardVO>)data.clone();
		HealthCardVO logo = new HealthCardVO();
		logo.uname = mContext.getResources().getString(R.string.bcard_add);
		logo.cardid ="-2";
		datalist.add(datalist.size(), logo);
		
		logo = new HealthCardVO();
		logo.uname = mContext.getResources().getString(R.string.newuserpay);
		logo.cardid ="-1";
		datalist.add(logo);
	}
	
	public HealthCardAdapter(Context context) {
		mContext = context;
	}

	
	public void removeItem(int position){
		datalist.remove(position);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return (datalist==null)?0:datalist.size();
	}
	
	/**
	 * Has no null check, so it throws if setData has not run.
	 */
	public String getCardid(int position){
		return datalist.get(position).cardid;
	}

	public HealthCardVO getItem(int position) {
		return (datalist==null)?null:datalist.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public String getcardnum(int position) {
		HealthCardVO vo = getItem(position);
		return (vo==null)?"":vo.cardnum;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_healthcard, null);
		}
		HealthCardVO avo = getItem(position);
		if(avo!=null){
			TextView txt = (TextView) convertView.findViewById(R.id.listitemHealthCardName);
			// The entries appended by setData hold these literal ids, so they take the label-only
			// branch.
			if(avo.cardid=="-1" || avo.cardid=="-2" ){
				txt.setText(avo.uname);
			}else
				txt.setText(avo.uname+"("+avo.cardnum+")"+" 余额："+avo.balance);
		}
		return convertView;
	}
	
	/**
	 * On ACTION_UP it removes the row at the captured position and refreshes the list; it consumes
	 * every action.
	 */
	class buttonListener implements View.OnTouchListener{
		private int position;
		buttonListener(int pos){
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				removeItem(position);
				break;
			}
			return true; 
		}
		
	}
}
