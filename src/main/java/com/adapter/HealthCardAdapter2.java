/*
 * Shows each HealthCardVO of the public datalist in a listitem_myhealthcard row with the owner
 * name, the card number from getPrivateCardNum and the balance. A null list counts as empty.
 */
package com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.HealthCardVO;

import java.util.ArrayList;

public class HealthCardAdapter2 extends BaseAdapter {
	private Context mContext;
	public ArrayList<HealthCardVO> datalist;

	public HealthCardAdapter2(Context context) {
		mContext = context;
	}

	public int getCount() {
		return (datalist == null) ? 0 : datalist.size();
	}

	public HealthCardVO getItem(int position) {
		return (datalist == null) ? null : datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_myhealthcard, null);
		}
		HealthCardVO avo = getItem(position);
		if (avo != null) {
			TextView txt = (TextView) convertView.findViewById(R.id.mycardUname);
			txt.setText(avo.uname);
			
			txt = (TextView) convertView.findViewById(R.id.mycardId);
			txt.setText(avo.getPrivateCardNum());
			
			txt = (TextView) convertView.findViewById(R.id.mycardbalance);
			// The balance goes into an HTML snippet so that Html.fromHtml renders the amount and
			// its ￥ sign in orange, while the "余额" label keeps the view's own color. A balance of
			// 12.5 shows as 余额 followed by an orange ￥12.5.
			String str = String.format("余额 <font color=\"#FFA500\">￥%1$s</font>", avo.balance);
			txt.setText(Html.fromHtml(str));
		}
		return convertView;
	}

}
