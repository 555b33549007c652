/*
 * Lists health cards for selection; each row shows one line built from the holder name, a card
 * number from getPrivateCardNum and the balance.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.HealthCardVO;

import java.util.ArrayList;

public class SelectHealthCardAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HealthCardVO> cardList;
	private int mCount;

	public SelectHealthCardAdapter(Context context,
			ArrayList<HealthCardVO> cardList) {
		mContext = context;
		this.cardList = cardList;
		// The row count is fixed at construction, so cards added to the list later stay hidden
		// even after notifyDataSetChanged.
		mCount = cardList.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_selecthealthcard, null);
		}
		TextView txt = (TextView)convertView.findViewById(R.id.listitemSelectHealtchCardInfo);
		HealthCardVO cardvo = cardList.get(position);
		// E.g. uname "A", card number "X" and balance 10 give "A(X)余额:10"; a null uname prints as
		// "null".
		txt.setText(new StringBuilder(String.valueOf(cardvo.uname)).append("(").append(cardvo.getPrivateCardNum()).append(")").append("余额:").append(cardvo.balance).toString());
		return convertView;
	}

}
