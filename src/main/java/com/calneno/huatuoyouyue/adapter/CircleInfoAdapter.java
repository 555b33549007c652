/*
 * Shows circle rows with a name, a logo loaded through the app's own image loader, and an icon
 * that is visible only for followed circles. `dataList` is public and set by the caller; while it
 * is null the list has no rows.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.CircleInfo;

import java.util.ArrayList;

public class CircleInfoAdapter extends BaseAdapter {

	public ArrayList<CircleInfo> dataList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayMetrics metrics;
	
	public CircleInfoAdapter(Context context){
		mContext = context;
		mImageLoader = new ImageLoader(context);
		metrics = CommonUtil.getDisplayMetricsByContext(context);
	}
	
	@Override
	public int getCount() {
		
		return dataList!=null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position; `getcircleInfo` returns the actual item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public CircleInfo getcircleInfo(int position){
		
		// Requires `dataList` to be set and the position to be in range.
		return dataList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_circleinfo, null);
			
			// Row height is set only when inflating; at density 1.5 it is 90 px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(60*metrics.density)));
		}
		
		// Without data the inflated row is returned empty.
		if(dataList != null){
			CircleInfo cir = dataList.get(position);
			
			TextView circleInfoItemName = (TextView)convertView.findViewById(R.id.circleInfoItemName);
			circleInfoItemName.setText(cir.name);
			
			ImageView img = (ImageView) convertView.findViewById(R.id.circleInfoItemImg);
			mImageLoader.DisplayImage(cir.logo, img, false);
			ImageView circleInfoState = (ImageView)convertView.findViewById(R.id.circleInfoState);
			// Visibility is set on every call because recycled rows may still show the previous
			// state.
			circleInfoState.setVisibility(cir.isFollowed()?View.VISIBLE:View.GONE);
		}
		
		return convertView;
	}

}
