package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.vo.CardBillingVO;

import java.util.ArrayList;

public class CardBillingAdapter extends BaseAdapter {

	private ArrayList<CardBillingVO> list;
	private Context mContext;
	
	/**
	 * `list` must not be null, since `getCount` reads its size.
	 */
	public CardBillingAdapter(ArrayList<CardBillingVO> list, Context context){
		this.list = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cardbilling, null);
		}
		
		CardBillingVO obj = list.get(position);
		
		TextView title = (TextView) convertView.findViewById(R.id.listitem_cardbilling_infoTxt);
		title.setText(obj.title);
		
		TextView time = (TextView) convertView.findViewById(R.id.listitem_cardbilling_time);
		time.setText(obj.time);
		
		TextView cost = (TextView) convertView.findViewById(R.id.listitem_cardbilling_cost);
		// "-"表示支出
		if(obj.money.indexOf("-")>-1)
		{
			// Any '-' marks spending, and the first character is dropped. For example, "-20.00"
			// shows "支出：20.00"; other amounts are shown unchanged after "充值：".
			cost.setText("支出："+obj.money.substring(1));
		}
		else
		{
			cost.setText("充值："+obj.money);
		}
		
		TextView balance = (TextView) convertView.findViewById(R.id.listitem_cardbilling_balance);
		balance.setText("余额："+obj.balance);
		
		return convertView;
	}

}
