/*
 * Shows a user's patient cards as rows with the holder's name, the card number from
 * getPrivateCardNum and the balance. datalist is assigned directly by the caller, and a null list
 * shows as empty. Unlike HealthCardAdapter, this adapter adds no extra rows.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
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
public class HealthCardAdapter2 extends BaseAdapter{
	private Context mContext;
	public ArrayList<HealthCardVO> datalist;
	public HealthCardAdapter2(Context mContext){
		this.mContext = mContext;
	}
	
	public int getCount() {
		return datalist == null ? 0 : datalist.size();
	}

	public HealthCardVO getItem(int position) {
		return datalist == null ? null : datalist.get(position);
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
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_myhealthcard, null);
		}
		HealthCardVO hCard = getItem(position);
		if(hCard != null){
			textView1 = (TextView)v.findViewById(R.id.mycardUname);
			textView1.setText(hCard.uname);
			//就诊人账号
			textView1 = (TextView) v.findViewById(R.id.mycardId);
			textView1.setText(hCard.getPrivateCardNum());
			//就诊人余额
			textView1 = (TextView)v.findViewById(R.id.mycardbalance);
			// Html.fromHtml renders the font tag, so only the amount after the yuan sign is
			// coloured orange. A balance of 12.5 reads "余额 ￥12.5".
			textView1.setText(Html.fromHtml(String.format("余额 <font color=\"#FFA500\">￥%1$s</font>", hCard.balance)));
		}
		return v;
	}

}
