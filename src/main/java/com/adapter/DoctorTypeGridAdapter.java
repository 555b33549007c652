/*
 * Shows doctor departments in a grid of square cells, each a third of the grid's width, with the
 * trimmed department name and an icon. The icon is found by treating the department's thumb as a
 * drawable resource name through getDrawable. The count is fixed from the Vector's size at
 * construction, and getSid returns the sid of the department at a position.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.vo.DoctorDepartmentVo;

import java.io.BufferedInputStream;
import java.util.Vector;

/*
 * 医生的分类Grid适配器
 */

public class DoctorTypeGridAdapter extends BaseAdapter {
	
	private Vector<DoctorDepartmentVo> doctorList ;
	private Context mContext;
	/**
	 * Captured at construction, so later additions to or removals from the Vector don't change
	 * getCount.
	 */
	private int mCount;
	private GridView gridView;
	private String[]textArray;
	
	public DoctorTypeGridAdapter(Context context, Vector<DoctorDepartmentVo> list, GridView grid)
	{
		mCount = list.size();
		mContext = context;
		doctorList = list;
		gridView = grid;
	}

	@Override
	public int getCount() {
		return mCount;
	}
	
	public String getSid(int pos) {
		return doctorList.get(pos).sid;
	}

	@Override
	public Object getItem(int position) {
		return doctorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据图片名获取assets 中的图片，生成位图
	 * @param path
	 * @return
	 */
	private Bitmap getTypeBmp(String path)
	{
		// Any exception from opening or decoding the asset is printed, and the method then returns
		// null.
		Bitmap bm = null;
		try{
			BufferedInputStream bis = new BufferedInputStream(mContext.getResources().getAssets().open(path));
			bm = BitmapFactory.decodeStream(bis);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bm;

	}
	
	/**
	 * 根据资源名直接获取drawable图片对象
	 * @param path
	 * @return
	 */
	private Drawable getDrawable(String path)
	{
		Drawable image = null;
		// getIdentifier returns 0 when the package has no drawable of that name, which leaves
		// image null.
		int resID=mContext.getResources().getIdentifier(path, "drawable", "com.calneno.huatuoyouyue");
		if(resID>0) {
			
			image = mContext.getResources().getDrawable(resID);
		}
		
		return image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_doctortype, null);
		}

		// Cells are square with a side of a third of the grid width, e.g. a 900 px grid gives 300
		// x 300 px cells.
		int itemWidth = gridView.getWidth() / 3;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,itemWidth);
		convertView.setLayoutParams(params);
		
		DoctorDepartmentVo vo = doctorList.get(position);
		if(vo!=null) {
			TextView txt = (TextView) convertView.findViewById(R.id.typeName);
			// Whitespace around sname is trimmed before display.
			txt.setText(vo.sname.trim());
			
			// thumb is used as a drawable resource name. When no drawable matches, the image view
			// is cleared.
			Drawable icon = getDrawable(vo.thumb);
			
			if(icon!=null) {
				ImageView img = (ImageView)convertView.findViewById(R.id.doctorTypeImage);
				img.setImageDrawable(icon);
			} else {
				((ImageView)convertView.findViewById(R.id.doctorTypeImage)).setImageDrawable(null);
			}		
		}
	
		return convertView;
	}

}
