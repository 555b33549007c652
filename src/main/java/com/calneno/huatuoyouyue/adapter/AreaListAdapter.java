/*
 * Flattens `DataCenter`'s area list into one list of rows for a list view. `getView` styles each
 * row as an area header or a hospital and draws separators between consecutive hospitals.
 * `getHospital` maps a row back to a hospital by matching its name.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.AreaListItemVO;
import com.calneno.huatuoyouyue.vo.AreaVO;
import com.calneno.huatuoyouyue.vo.HospitalVO;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter {

	private Context mContext;
	private int mCount;
	private ArrayList<AreaVO> areaList;
	public ArrayList<AreaListItemVO> dataList;
	private DisplayMetrics metrics;
	
	public AreaListAdapter(Context context){
		mContext = context;
		
		// A null area list gives an empty adapter; one header row per area, followed by its hospitals.
		areaList = DataCenter.getInstance().areaList;
		dataList = new ArrayList<AreaListItemVO>();
		if(areaList != null){
			int areaCount = areaList.size();
			Log.d("地区标题", areaCount+"");
			for (int i=0;i<areaCount;i++) {
				AreaVO area = areaList.get(i);
				AreaListItemVO item = new AreaListItemVO();
				item.itemName = area.areaName;
				// Only header rows carry an id and isArea; hospital rows hold just a name.
				item.itmeId = area.areaId;
				item.isArea = true;
				dataList.add(item);
				for (int j=0;j<area.hospitalList.size();j++) {
					AreaListItemVO hosItem = new AreaListItemVO();
					hosItem.itemName = area.hospitalList.get(j).hosName;
					dataList.add(hosItem);
				}
			}
		}
		
		// The count is fixed here, so later changes to `DataCenter` are not shown.
		mCount = dataList.size();
		
		metrics = CommonUtil.getDisplayMetricsByContext(context);
	}
	
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position, not the data; callers use `dataList` or `getHospital`.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public HospitalVO getHospital(int position){
		
		// The search scans every area. Within an area it stops at the first name match, so a later
		// area with the same name wins. A header row or an unmatched name returns null.
		int areaCount = areaList.size();
		AreaListItemVO item = dataList.get(position);
		HospitalVO hos = null;
		for (int i=0;i<areaCount;i++) {
			AreaVO area = areaList.get(i);
			for (int j=0;j<area.hospitalList.size();j++) {
				if(item.itemName.equals(area.hospitalList.get(j).hosName)){
					hos = area.hospitalList.get(j);
					break;
				}
			}
		}
		
		return hos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_areaname, null);
			
		}
		TextView tv = (TextView) convertView.findViewById(R.id.arealistItemNameTxt);
		AreaListItemVO item = dataList.get(position);
		View line = convertView.findViewById(R.id.arealistItemLine);
		LinearLayout container = (LinearLayout) convertView.findViewById(R.id.areaListItemContainer);
		
		// Reset on every call because recycled views may still show the line.
		line.setVisibility(View.GONE);
		//是地区标题
		LayoutParams params = null;
		if(item.isArea){
			// At density 1.5 this row is 60 px.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(40*metrics.density));
			container.setBackgroundColor(mContext.getResources().getColor(R.color.areaitem_bg));
			tv.setTextColor(mContext.getResources().getColor(R.color.normaltxtcolor));
			
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		}
		else{
			// At density 1.5 this row is 90 px.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(60*metrics.density));
			container.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			tv.setTextColor(mContext.getResources().getColor(R.color.black));
			int areaCount = dataList.size();
			// A line is drawn only when the next row exists and is a hospital. So the last
			// hospital of an area and the final row get no line.
			if(areaCount > position+1 && dataList.get(position+1).isArea == false){
				line.setVisibility(View.VISIBLE);
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		}
		
		tv.setText(item.itemName);
		tv.setLayoutParams(params);
		
		return convertView;
		
	}

}
