/*
 * Shows article categories as a list of names, with the first row in red and every other row in
 * black. datalist is assigned directly by the caller.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.vo.HistoryArticleTypeVO;

import java.util.ArrayList;

public class HistoryArticleTypeApdater extends BaseAdapter{

	private Context mContext;
	public ArrayList<HistoryArticleTypeVO> datalist;
	public HistoryArticleTypeApdater(Context mContext){
		this.mContext = mContext;
	}

	public int getCount() {
		// A null list counts as zero rows, so getItem is not reached before data arrives.
		int len = 0;
		if(datalist != null){
			len = datalist.size();
		}
		return len;
	}

	public HistoryArticleTypeVO getItem(int position) {
		return datalist.get(position);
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
		TextView typeName;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_historyarticle_type, null);
		}
		HistoryArticleTypeVO typeVO = getItem(position);
		typeName = (TextView) v.findViewById(R.id.listitemArticleTypeTxt);
		typeName.setText(typeVO.name);
		//设置第一个项的颜色
		if(position == 0){
			typeName.setTextColor(mContext.getResources().getColor(R.color.red));
		}else{
			typeName.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return v;
	}
}
