/*
 * Lists circle categories, each row with a name, a description and an icon loaded through
 * ImageLoader. dataList is public and assigned by callers; while it is null the list is empty.
 * getCateId and getCateName let a click handler read the id and name of the category at a
 * position, since getItem returns only the position.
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
import com.vo.CircleTypeVO;

import java.util.ArrayList;

/**
 * 
 * @ClassName: CircleTypeAdapter 
 * @Description: 圈子类型的适配器
 *
 */
public class CircleTypeAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Assigned directly by callers; null means zero rows.
	 */
	public ArrayList<CircleTypeVO> dataList;
	private DisplayMetrics metrics;
	private ImageLoader mImageLoader;
	
	public CircleTypeAdapter(Context context){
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
	
	/**
	 * Throws when dataList is null or pos is out of range.
	 */
	public String getCateId(int pos){
		return dataList.get(pos).categoryId;
	}
	
	public String getCateName(int pos){
		return dataList.get(pos).name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_circletype, null);
			// Row height of 90 dp, set only on first inflation: 270 px at density 3; recycled rows
			// keep it.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(metrics.density * 90));
			convertView.setLayoutParams(params);
		}
		
		// Every field is set on each call, so a recycled row never keeps text or an icon from
		// another category.
		if(dataList != null){
			CircleTypeVO vo = dataList.get(position);
			TextView name = (TextView)convertView.findViewById(R.id.circleTypeItemName);
			name.setText(vo.name);
			TextView desc = (TextView)convertView.findViewById(R.id.circleTypeItemDes);
			desc.setText(vo.desc);
			ImageView icon = (ImageView)convertView.findViewById(R.id.circleTypeItemImg);
			mImageLoader.DisplayImage(vo.icon, icon, false);
		}		

		return convertView;
	}

}
