/*
 * Builds the hot-search grid. The constructor prepends up to three recent searches from DataCenter
 * to the given key list and appends two fixed entries. getView lays the keys out in cells sized to
 * a fifth of the grid width and colours the two fixed entries differently. The passed list is
 * modified in place, so the caller's list also holds the added entries.
 */
package com.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;

import java.util.ArrayList;

public class DoctorSearchKeyAdapater extends BaseAdapter{
	private ArrayList<String> searchKeys;
	private Context mContext;
	private int mCount;
	private GridView gridView;
	private String[]textArray;
	private DisplayMetrics metrics;
	
	public DoctorSearchKeyAdapater(Context context, ArrayList<String> list, GridView grid, DisplayMetrics m)
	{
		mContext = context;
		searchKeys = list;
		//最多取最近3条搜索记录放在最前面
		ArrayList<String> slist = DataCenter.getInstance().recentSearchList;
		// Recent items are inserted at index 0 in reverse so they keep their order: recent [a, b,
		// c, d] and keys [x, y] give [a, b, c, x, y, 排班表, 所有医生].
		if(slist.size() > 2){
			searchKeys.add(0, slist.get(2));
			searchKeys.add(0, slist.get(1));
			searchKeys.add(0, slist.get(0));
		}else if(slist.size() > 1){
			searchKeys.add(0, slist.get(1));
			searchKeys.add(0, slist.get(0));
		}else if(slist.size() > 0){
			searchKeys.add(0, slist.get(0));
		}
		
		searchKeys.add("排班表");
		searchKeys.add("所有医生");
		
		gridView = grid;
		metrics = m;
	}

	@Override
	public int getCount() {
		return searchKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return searchKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getKey(int pos) {
		return searchKeys.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView txt;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_hotsearch, null);	
		}
		// The cast applies after multiplying. Density 3.0 gives 120 px; density 1.5
		// gives 60 px.
		int itemHigh = (int) (metrics.density*40);
		// Each cell gets a fifth of the grid width, and the last column (positions 4, 9, 14, ...)
		// gets 3 px more, e.g. a 1000 px grid gives 200 px cells and 203 px cells in the last
		// column.
		int itemWidth = gridView.getWidth() / 5;
		if(position > 0 && position%5 == 4){
			itemWidth = itemWidth+2+1;
		}
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,itemHigh);
		convertView.setLayoutParams(params);
		txt = (TextView) convertView.findViewById(R.id.griditemHotSearchTxt);
		
		txt.setText(searchKeys.get(position));
		
		// The last two positions are the two fixed entries appended in the constructor and are
		// drawn in bluegreen; every other key is black.
		if(position == searchKeys.size()-1 || position == searchKeys.size()-2){
			txt.setTextColor(mContext.getResources().getColor(R.color.bluegreen));
		}else{
			txt.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}

}
