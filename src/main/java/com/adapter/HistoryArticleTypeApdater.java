/*
 * Lists article type names in listitem_historyarticle_type rows, drawing the first row in red and
 * the rest in black. A null datalist counts as empty, but getItem reads it directly.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.HistoryArticleTypeVO;

import java.util.ArrayList;

public class HistoryArticleTypeApdater extends BaseAdapter {
	private Context mContext;
	public ArrayList<HistoryArticleTypeVO> datalist;

	public HistoryArticleTypeApdater(Context context) {
		mContext = context;
	}
	
	public int getCount() {
		return datalist!=null?datalist.size():0;
	}
	
	public HistoryArticleTypeVO getItem(int position){
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_historyarticle_type, null);
		}
		HistoryArticleTypeVO avo = getItem(position);
		TextView txt = (TextView) convertView.findViewById(R.id.listitemArticleTypeTxt);
		txt.setText(avo.name);
		// Both branches set a color because views are recycled; without the else, a reused
		// first-row view would stay red at another position.
		if(position==0)
			txt.setTextColor(mContext.getResources().getColor(R.color.red));
		else
			txt.setTextColor(mContext.getResources().getColor(R.color.black));
		return convertView;
	}

}
