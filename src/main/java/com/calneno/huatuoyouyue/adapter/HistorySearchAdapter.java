/*
 * Shows the shared recent-search keywords as fixed-size text cells in a GridView. The constructor
 * takes DataCenter's recentSearchList by reference, so later changes to that list show up once the
 * grid is asked to refresh. getView sizes each cell from the grid's current width and the screen
 * density, then writes the keyword for that position.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;

import java.util.ArrayList;

public class HistorySearchAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * After construction this is the same list object as DataCenter's recentSearchList, so the
	 * empty list created here is replaced.
	 */
	public ArrayList<String> searchKeys = new ArrayList<String>();
	private GridView gridView;
	private DisplayMetrics metrics;
	/**
	 * The grid is kept because getView reads its width on every bind, so cells are only sized
	 * properly once the grid has been laid out.
	 */
	public HistorySearchAdapter(Context context, GridView gv,DisplayMetrics dm) {
		mContext = context;
		searchKeys=DataCenter.getInstance().recentSearchList;
		gridView = gv;
		metrics = dm;
		Log.d("添加历史记录=====>>>>>>","刷新");
	}

	public int getCount() {
		return this.searchKeys.size();
	}

	public Object getItem(int position) {
		return this.searchKeys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Same lookup as getItem but typed as String; an out-of-range position throws from the
	 * ArrayList.
	 */
	public String getKey(int position) {
		return this.searchKeys.get(position);
	}
	
	/**
	 * A recycled convertView is reused as is, and only a null one is inflated; size and text are
	 * reset on every call, so reused cells never keep stale values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=null;
		if (convertView == null) {
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.griditem_historysearch, null);
		}
		// Each cell is a quarter of the grid width less 12dp, and 40dp tall: a 1080px grid at
		// density 3 gives 270-36=234 by 120.
		int columnWdith=(gridView.getWidth()/4);
		int itemHeight=(int)(metrics.density*40);
		AbsListView.LayoutParams param= new AbsListView.LayoutParams(columnWdith-(int)(metrics.density*12), itemHeight);
		convertView.setLayoutParams(param);
		TextView keyText=(TextView) convertView.findViewById(R.id.griditemHisSearchTxt);
		keyText.setText(this.searchKeys.get(position));
		Log.d("添加历史记录=====>>>>>>",searchKeys.get(position)+"===="+position);
		return convertView;
	}
}
