/*
 * Lists health cards found for a phone number and lets the user bind or unbind each one. getView
 * labels the button by the card's bind state and attaches a touch listener that holds the row
 * position. On release the listener calls bindCard, which stores the card id in DataCenter and
 * sends the bind request through ServerProxy, reporting to the public responseFunc set from
 * outside.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.FindHealthCardVO;

import java.util.ArrayList;

public class FindHealthCardAdapter extends BaseAdapter {
	public ArrayList<FindHealthCardVO> datalist;
	private Context mContext;
	public BaseAsyncResponseHandler responseFunc;
	
	public String bindPhone = "";
	
	public FindHealthCardAdapter(Context mc){
		mContext = mc;
	}

	@Override
	public int getCount() {
		if(datalist == null)return 0;
		return datalist.size();
	}

	@Override
	public FindHealthCardVO getItem(int position) {
		if(datalist == null)return null;
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.listitem_findhealthcard, null);
		}
		
		FindHealthCardVO cardVo = getItem(position);
		if(cardVo != null){
			
			TextView uname = (TextView)view.findViewById(R.id.mycardUname);
			uname.setText(cardVo.uname);
			
			TextView cardid = (TextView)view.findViewById(R.id.mycardId);
			cardid.setText(cardVo.getPrivateCardNum());
			
			Button bindOptBtn = (Button)view.findViewById(R.id.myHealthcardbindOptBtn);
			if(cardVo.isBind()){
				bindOptBtn.setText("取消绑定");
			}else{
				bindOptBtn.setText("绑定");
			}
			// A new listener replaces the previous one each time the row is bound, so a recycled
			// button always acts on its current position.
			bindOptBtn.setOnTouchListener(new buttonListener(position));
		}
		
		return view;
	}
	
	class buttonListener implements View.OnTouchListener{
		private int position;
		
		buttonListener(int p){
			position = p;	
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on release, and returning true consumes every touch event on the button,
			// so its own click handling does not run. The card is fetched again by position at
			// touch time.
			if(event.getAction() == MotionEvent.ACTION_UP){
				FindHealthCardVO cardVo = getItem(position);
				bindCard(cardVo);
			}
			return true;
		}
		
	}
	
	private void bindCard(FindHealthCardVO card){
		
		if(card == null) return;
		
		String type;
		// The request type flips the current state: "0" for a bound card, which unbinds it, and
		// "1" otherwise; a null card sends nothing.
		if(card.isBind()){
			type = "0";
		}else{
			type = "1";
		}
		DataCenter.getInstance().lastOptFindCardId = card.cardid;
		ServerProxy.getInstance().bindCardByPhone(card.cardid, type, responseFunc);
	}
}
