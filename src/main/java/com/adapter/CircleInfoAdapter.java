/*
 * Shows a list of circles, each row with its name, a logo loaded through ImageLoader and an icon
 * when the circle is followed. dataList is public and assigned from outside; while it is null the
 * list reports zero rows and getView binds nothing. getcircleInfo hands the CircleInfo at a
 * position to callers, since getItem only returns the position.
 */
package com.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.CircleInfo;

import java.util.ArrayList;

/**
 * 
 * @ClassName: CircleInfoAdapter 
 * @Description: 圈子的适配器
 *
 */
public class CircleInfoAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Assigned directly by callers; null means zero rows.
	 */
	public ArrayList<CircleInfo> dataList;
	private DisplayMetrics metrics;
	private ImageLoader mImageLoader;
	
	public CircleInfoAdapter(Context context){
		mContext = context;		
		mImageLoader = new ImageLoader(context);
        metrics = CommonUtil.getDisplayMetricsByContext(context);
	}
	
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public CircleInfo getcircleInfo(int pos){
		// Throws when dataList is null or pos is out of range.
		return dataList.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Row size is set only when a view is first inflated; recycled rows keep it.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_circleinfo, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)metrics.density * 60);
			convertView.setLayoutParams(params);
		}
		
		if(dataList != null){
			CircleInfo vo = dataList.get(position);
			TextView name = (TextView)convertView.findViewById(R.id.circleInfoItemName);
			name.setText(vo.name);
			ImageView logo = (ImageView)convertView.findViewById(R.id.circleInfoItemImg);
			mImageLoader.DisplayImage(vo.logo, logo, false);
			ImageView stateIcon = (ImageView)convertView.findViewById(R.id.circleInfoState);
			// Set in both directions so a recycled row does not keep the followed icon of the
			// circle it showed before.
			stateIcon.setVisibility(vo.isFollowed() ? View.VISIBLE : View.GONE);
		}		

		return convertView;
	}

}
