/*
 * Flattens the area list held by DataCenter into one row list for a ListView, where each area
 * gives a header row followed by one row per hospital in it. The constructor builds this flat list
 * once and caches its size, so later changes to the shared area list do not change getCount.
 * getView styles each row as a header or a hospital from its isArea flag. getHospital maps a flat
 * position back to a HospitalVO by matching the row's name against the hospitals of every area.
 */
package com.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.AreaListItemVO;
import com.vo.AreaVO;
import com.vo.HospitalVO;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Row count fixed at construction; equals dataList.size() once the constructor finishes.
	 */
	private int mCount = 0;
	
	/**
	 * Same list object that DataCenter holds; getHospital searches it again on every call.
	 */
	private ArrayList<AreaVO> areaList;
	/**
	 * Flat rows in display order: areas A (2 hospitals) and B (1 hospital) give A, A1, A2, B, B1,
	 * five rows in all.
	 */
	private ArrayList<AreaListItemVO> dataList;
	
	private DisplayMetrics metrics;
	
	public AreaListAdapter(Context context){
		mContext = context;		
		
		areaList = DataCenter.getInstance().areaList;
		
		dataList = new ArrayList<AreaListItemVO>();
		int length = areaList.size();
		AreaVO areavo;
		AreaListItemVO vo;
		for(int i = 0; i < length; i++){
			areavo = areaList.get(i);
			vo = new AreaListItemVO();
			vo.itemName = areavo.areaName;
			// Only area headers set isArea here; hospital rows leave it unset.
			vo.isArea = true;
			dataList.add(vo);
			for(int j = 0; j < areavo.hospitalList.size(); j++){
				AreaListItemVO hospitalItem = new AreaListItemVO();
				HospitalVO hospitalVO = areavo.hospitalList.get(j);
				hospitalItem.itemName = hospitalVO.hosName;
				dataList.add(hospitalItem);
			}
		}
		
		mCount = dataList.size();
		
		metrics = CommonUtil.getDisplayMetricsByContext(context);        
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a row object; use getHospital to reach the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Looks the hospital up by name, not by index, scanning every area's hospital list; a position
	 * whose name matches no hospital yields null, and when a name appears in several areas the
	 * match from the last such area is returned.
	 */
	public HospitalVO getHospital(int pos){
		HospitalVO result = null;
		int length = areaList.size();
		AreaVO areavo;			
		// Throws IndexOutOfBoundsException when pos is outside the flat list.
		AreaListItemVO vo = dataList.get(pos);		
		for(int i = 0; i < length; i++){
			areavo = areaList.get(i);
			for(int j = 0; j < areavo.hospitalList.size(); j++){
				if(vo.itemName.equals(areavo.hospitalList.get(j).hosName)){
					result = areavo.hospitalList.get(j);
					break;
				}
			}
		}
		
		return result;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_areaname, null);
		}
		
		TextView txt = (TextView)convertView.findViewById(R.id.arealistItemNameTxt);	
		AreaListItemVO vo = dataList.get(position);		
		View line = convertView.findViewById(R.id.arealistItemLine);
		LinearLayout areaListItemContainer = (LinearLayout)convertView.findViewById(R.id.areaListItemContainer);
		// Hidden first because a recycled view may still show the divider from the row it held
		// before.
		line.setVisibility(View.GONE);
		LayoutParams params;
		if(vo.isArea){
			
			// The product is truncated to whole pixels. At density 1.5 the header is 60 px;
			// at 3.0 it is 120 px.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(metrics.density * 40));
			
			areaListItemContainer.setBackgroundColor(mContext.getResources().getColor(R.color.areaitem_bg));
			txt.setTextColor(mContext.getResources().getColor(R.color.normaltxtcolor));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}else{
			// Hospital rows are 60 dp, truncated to pixels: 90 px at density 1.5.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(metrics.density * 60));
			
			areaListItemContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			txt.setTextColor(mContext.getResources().getColor(R.color.black));
			// The divider shows only between two hospital rows in a row: with rows A, A1, A2, B,
			// only A1 gets one, and the last row of the list never does.
			if(dataList.size() > position + 1){
				if(!dataList.get(position + 1).isArea){
					line.setVisibility(View.VISIBLE);
				}
			}
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}					
		
		txt.setText(vo.itemName);
		// The height goes on the TextView, not on the row container.
		txt.setLayoutParams(params);
		
		return convertView;
	}

}
