/*
 * Lists a user's patient cards, each shown as name, card number and balance. setData copies the
 * given list and appends two fixed rows after the real cards: one with card id "-2" labelled from
 * R.string.bcard_add and one with id "-1" labelled from R.string.newuserpay. getView shows only
 * the label for those two rows. getCardid and getcardnum let the caller tell which row was chosen.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.vo.HealthCardVO;

import java.util.ArrayList;

/**
 * 说明:就诊人适配器
 * */
public class HealthCardAdapter extends BaseAdapter{
	private Context mContext;
	public ArrayList<HealthCardVO> datalist;
	
	/**
	 * Needs mContext, set by the constructor, to read the labels. The clone is a shallow copy, so
	 * appending the fixed rows leaves the caller's list unchanged. No change notification is sent
	 * here, so the caller must refresh the list.
	 */
	public void setData(ArrayList<HealthCardVO> data){
		this.datalist = (ArrayList<HealthCardVO>) data.clone();
		HealthCardVO card = new HealthCardVO();
		card.uname = mContext.getResources().getString(R.string.bcard_add);
		card.cardid ="-2";
		// Inserting at size() appends, so "-2" comes right after the last real card and "-1" is
		// last of all. With three cards, positions 3 and 4 hold the fixed rows.
		datalist.add(datalist.size(), card);
		HealthCardVO addNewUserPay2 = new HealthCardVO();
		addNewUserPay2.uname = mContext.getResources().getString(R.string.newuserpay);
		addNewUserPay2.cardid = "-1";
		datalist.add(addNewUserPay2);
	}
	public HealthCardAdapter(Context mContext){
		this.mContext = mContext;
	}
	public void removeItem(int pos){
		// Throws if pos is out of range; the view is refreshed right after the removal.
		datalist.remove(pos);
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return datalist == null ? 0 : datalist.size();
	}
	public String getCardid(int pos){
		// Unlike getItem this has no null check, so setData must have run first.
		HealthCardVO card = datalist.get(pos);
		return card.cardid;
	}
	public HealthCardVO getItem(int position) {
		return datalist == null ? null : datalist.get(position);
	}
	public String getcardnum(int position){
		String cardnum = "";
		HealthCardVO hcard = getItem(position);
		if(hcard != null){
			cardnum = hcard.cardnum;
		}
		return cardnum;
	}
	/**
	 * 说明：用于返回该类父类中的id<br>
	 * */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView textView1;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_healthcard, null);
		}
		HealthCardVO hCard = getItem(position);
		if(hCard != null){
			//就诊人姓名
			textView1 = (TextView) v.findViewById(R.id.listitemHealthCardName);
			// The ids of the two fixed rows come from string literals in setData, so these
			// identity checks match them. Such rows have no card number or balance to show.
			if(hCard.cardid == "-1" || hCard.cardid == "-2"){
				textView1.setText(hCard.uname);
			}else{
				textView1.setText(hCard.uname+"("+hCard.cardnum+") 余额："+hCard.balance);
			}
		}
		return v;
	}
	class buttonListener implements View.OnTouchListener{
		private int position;
		buttonListener(int position){
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Removes this listener's row on release and consumes every touch event.
			if(event.getAction() == MotionEvent.ACTION_UP){
				//删除item
				removeItem(position);
			}
			return true;
		}
		
	}

}
