/*
 * Lists a user's health cards as single text rows, for picking one card. The count is fixed from
 * the list size at construction. getItem returns the typed card, so a caller can read the
 * selection without a cast.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.vo.HealthCardVO;

import java.util.ArrayList;

public class SelectHealthCardAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<HealthCardVO> cardList;
	private int mCount;
	
	public SelectHealthCardAdapter(Context c, ArrayList<HealthCardVO> list){
		this.mContext = c;
		this.cardList = list;
		this.mCount = list.size();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public HealthCardVO getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listitem_selecthealthcard, null);
		}
		
		TextView cardInfo = (TextView)convertView.findViewById(R.id.listitemSelectHealtchCardInfo);
		HealthCardVO vo = cardList.get(position);
		// The row shows the holder name, then the card number from getPrivateCardNum in
		// parentheses, then the balance label and its value.
		String str = vo.uname+"("+vo.getPrivateCardNum()+")余额:"+vo.balance;
		cardInfo.setText(str);
		
		return convertView;
	}
}
