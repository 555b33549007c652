/*
 * Shows card transactions from a caller-supplied list, one row per CardBillingVO with its title,
 * time, signed amount and balance. The list is kept by reference, so getCount follows whatever the
 * caller puts in it.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.CardBillingVO;

import java.util.ArrayList;

public class CardBillingAdapter extends BaseAdapter {
	private ArrayList<CardBillingVO> list;
	private Context mContext;
	
	public CardBillingAdapter(ArrayList<CardBillingVO> slist, Context context){
		list = slist;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cardbilling, null);
		}
		
		CardBillingVO vo = list.get(position);
		
		TextView infoTxt = (TextView)convertView.findViewById(R.id.listitem_cardbilling_infoTxt);
		infoTxt.setText(vo.title);
		
		TextView timeTxt = (TextView)convertView.findViewById(R.id.listitem_cardbilling_time);
		timeTxt.setText(vo.time);
		
		TextView costTxt = (TextView)convertView.findViewById(R.id.listitem_cardbilling_cost);
		// A minus sign marks spending and the first character is dropped: "-30.00" shows as
		// 支出：30.00, while "50.00" shows as 充值：50.00. A null money throws.
		if(vo.money.indexOf("-") > -1){
			costTxt.setText("支出：" + vo.money.substring(1));
		}else{
			costTxt.setText("充值：" + vo.money);
		}
		
		// The same variable is reused for the balance view.
		costTxt = (TextView)convertView.findViewById(R.id.listitem_cardbilling_balance);
		costTxt.setText("余额：" + vo.balance);
		
		return convertView;
	}
	
}
