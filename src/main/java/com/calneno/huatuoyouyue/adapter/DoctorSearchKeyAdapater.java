/*
 * Supplies the cells of a five-column grid of search shortcuts. The constructor edits the caller's
 * list in place, putting up to three recent searches from DataCenter at the front and two fixed
 * entries at the end. getView sizes each cell from the grid width and screen density and colors
 * those last two entries differently from the rest.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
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

public class DoctorSearchKeyAdapater extends BaseAdapter {
	private int mCount;
	private ArrayList<String> searchKeys;
	private Context mContext;
	private String [] textArray;
	private GridView gridView;
	private DisplayMetrics metrics;
	
	public DoctorSearchKeyAdapater(Context con,ArrayList<String> searchKeys,GridView gv,DisplayMetrics metrics) {
		mContext = con;
		this.searchKeys = searchKeys;
		
		ArrayList<String> recentSearchList=DataCenter.getInstance().recentSearchList;
		int size=recentSearchList.size();
		// Inserting at index 0 in reverse keeps the recent order, so with three recents the list
		// begins with recent 0, 1, 2. Only the first three are used and nothing is deduplicated,
		// so building the adapter twice on one list adds them twice.
		if (size>2) {
			this.searchKeys.add(0, recentSearchList.get(2));
			this.searchKeys.add(0, recentSearchList.get(1));
			this.searchKeys.add(0, recentSearchList.get(0));
		}else if (size>1) {
			this.searchKeys.add(0, recentSearchList.get(1));
			this.searchKeys.add(0, recentSearchList.get(0));
		}else if (size>0) {
			this.searchKeys.add(0, recentSearchList.get(0));
		}
		
		// These two always end the list, which is why getView colors the last two positions.
		this.searchKeys.add("排班表");
		this.searchKeys.add("所有医生");
		
		this.gridView = gv;
		this.metrics = metrics;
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
	
	public String getKey(int pos){
		return searchKeys.get(pos);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if(view == null){
			LayoutInflater inflater=LayoutInflater.from(this.mContext);
			view = inflater.inflate(R.layout.griditem_hotsearch, null);
		}
		
		// density is applied before the result is truncated. 1.5 gives 60px cells, and 3.0 gives
		// 120px.
		int height = (int) (40 * this.metrics.density);
		int searchBtnWidth = this.gridView.getWidth() / 5;

		// The fifth cell of each row gets 3 extra pixels: a 500px grid gives 100px cells and 103px
		// for positions 4, 9, 14 and so on.
		if (position > 0 && position % 5 == 4) {

			searchBtnWidth = searchBtnWidth + 3;
		}
		
		view.setLayoutParams(new AbsListView.LayoutParams(searchBtnWidth , height));
		
		TextView hotSearchTxt=(TextView)view.findViewById(R.id.griditemHotSearchTxt);
		hotSearchTxt.setText(searchKeys.get(position));
		if (position==searchKeys.size()-1||position==searchKeys.size()-2) {
			hotSearchTxt.setTextColor( mContext.getResources().getColor(R.color.bluegreen));
		}else{
			hotSearchTxt.setTextColor( mContext.getResources().getColor(R.color.black));
		}
		
		return view;
	}

}
