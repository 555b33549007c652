/*
 * Shows recent search keys in a four-column grid of griditem_historysearch cells, each sized from
 * the grid's current width and the screen density.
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

/**
 * 搜索历史记录的转化
 * 
 * @ClassName: HistorySearchAdapter
 */
public class HistorySearchAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the same list object that DataCenter holds, so changes made to that object show up
	 * once the grid is refreshed.
	 */
	private ArrayList<String> searchKeys;
	private DisplayMetrics metrics;
	private GridView gridView;
	
	public HistorySearchAdapter(Context context, GridView grid, DisplayMetrics m) {
		mContext = context;
		searchKeys = DataCenter.getInstance().recentSearchList;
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
	
	public String getKey(int position) {
		return searchKeys.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_historysearch,  null);
		}
		// Layout params are rebuilt on each bind from gridView.getWidth(), so cells follow the
		// grid's width at bind time. With a 1080 px grid at density 3.0, the width is 270 - 36 =
		// 234 and the height is 120.
		int height = 40*((int)metrics.density);
		int width = gridView.getWidth()/4 - ((int)metrics.density)*12;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
		convertView.setLayoutParams(lp);
		TextView txt = (TextView) convertView.findViewById(R.id.griditemHisSearchTxt);
		txt.setText(searchKeys.get(position));
		return convertView;
	}
	
}
