/*
 * Lists health cards found for a user, each with a name, a card number and a bind/unbind button.
 * Each time a row is shown, a touch listener holding that row's position is attached; on finger
 * release it calls bindCard. bindCard sends a bind or unbind request through ServerProxy with the
 * caller-supplied responseFunc. datalist and responseFunc are public fields set from outside, and
 * responseFunc is read at the moment a button is released.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.FindHealthCardVO;

import java.util.ArrayList;

public class FindHealthCardAdapter extends BaseAdapter {
	
	public ArrayList<FindHealthCardVO> datalist;
	private Context mContext;
	/**
	 * Read when a button is released rather than when the row is shown, so it can be assigned
	 * after the list appears.
	 */
	public BaseAsyncResponseHandler responseFunc;
	
	
	public String bindPhone = "";
	
	public FindHealthCardAdapter(Context context)
	{
		mContext = context;
	}
	@Override
	public int getCount() {
		return datalist==null ? 0 : datalist.size();
	}

	@Override
	public FindHealthCardVO getItem(int position) {
		return datalist==null? null : datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_findhealthcard, null);	
		}
		
		FindHealthCardVO vo = this.getItem(position);
		
		if(vo!=null){
		
			TextView txt = (TextView) convertView.findViewById(R.id.mycardUname);
			txt.setText(vo.uname);
			
			
			txt = (TextView) convertView.findViewById(R.id.mycardId);
			txt.setText(vo.getPrivateCardNum());
			
			Button btn = (Button)convertView.findViewById(R.id.myHealthcardbindOptBtn);
			// The button text follows the card's current state: 取消绑定 for a bound card, 绑定
			// otherwise.
			if(vo.isBind()){
				btn.setText("取消绑定");
			}
			else {
				btn.setText("绑定");
			}
			
			//增加绑定
			buttonListener btnlis = new buttonListener(position);
			btn.setOnTouchListener(btnlis);
		}
		
			
		return convertView;
	}
	


	/**
	 * 绑定或者解绑操作按钮的监听
	 *
	 */
	class buttonListener implements View.OnTouchListener {
		private int position;
		
		buttonListener(int pos) {
			position = pos;
		}
		@Override
		public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
			// Returns true for every event, consuming it; only ACTION_UP calls bindCard, while
			// down, move and any other action do nothing.
			switch (paramMotionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
					bindCard(getItem(position));
				break;
			}
			return true;
		}
		
	}
	
	/**
	 * 绑卡或者取消绑定
	 * @param cardVo
	 */
	private void bindCard(FindHealthCardVO cardVo)
	{
		if(cardVo !=  null){
			// "0" is sent for a card that is already bound (unbind) and "1" otherwise (bind).
			String s = cardVo.isBind()?"0":"1";
			// The card id is stored in DataCenter.lastOptFindCardId before the request is sent.
			DataCenter.getInstance().lastOptFindCardId = cardVo.cardid;
			ServerProxy.getInstance().bindCardByPhone(cardVo.cardid,s, responseFunc);
		}
	}

}
