/*
 * Fills a three-column grid of departments from a Vector of DoctorDepartmentVo. Each cell is made
 * square from the grid's width and shows the trimmed department name and an icon looked up by name
 * among the app's drawables. getSid gives the department id for a tapped position.
 */
package com.calneno.huatuoyouyue.adapter;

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
import com.calneno.huatuoyouyue.vo.DoctorDepartmentVo;

import java.io.BufferedInputStream;
import java.util.Vector;

public class DoctorTypeGridAdapter extends BaseAdapter {
	private String[] textArray;
	private int mCount;
	private Context mContext;
	private Vector<DoctorDepartmentVo> doctorList;
	private GridView gridView;

	public DoctorTypeGridAdapter(Context con, Vector<DoctorDepartmentVo> doctorList,
			GridView gv) {
		// The count is taken once here, so items later added to or removed from the Vector are not
		// reflected.
		mCount = doctorList.size();
		mContext = con;
		this.doctorList = doctorList;
		this.gridView = gv;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public String getSid(int index) {
		DoctorDepartmentVo d = doctorList.get(index);
		return d.sid;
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
	 * Decodes an asset by file name, logging and returning null if opening or decoding fails.
	 */
	private Bitmap getTypeBmp(String bmpName) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(new BufferedInputStream(mContext.getResources().getAssets().open(bmpName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	private Drawable getDrawable(String name) {
		Drawable drawable=null;
		// getIdentifier returns 0 when no drawable has that name in the given package, so the
		// method then returns null.
		int drawableId = mContext.getResources().getIdentifier(name, "drawable", "com.calneno.huatuoyouyue");
        if (drawableId > 0) {
        	drawable = mContext.getResources().getDrawable(drawableId);
        }
		return drawable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.griditem_doctortype, null);
		}
		
		// One third of the grid width on both sides gives square cells: a 900px grid yields 300 by
		// 300.
		view.setLayoutParams(new AbsListView.LayoutParams(
				this.gridView.getWidth()/3 ,  this.gridView.getWidth()  / 3));

		DoctorDepartmentVo d = doctorList.get(position);
		if (d != null) {

			TextView typeName = (TextView) view
					.findViewById(R.id.typeName);
			typeName.setText(d.sname.trim());
			
			Drawable doctorTypeImage = getDrawable(d.thumb);
			// The image is cleared when no drawable is found, since a recycled cell would
			// otherwise keep the previous department's icon.
			if (doctorTypeImage!=null) {
				ImageView doctorType = (ImageView) view
						.findViewById(R.id.doctorTypeImage);
				doctorType.setImageDrawable(doctorTypeImage);
			} else {
				((ImageView) view.findViewById(R.id.doctorTypeImage))
						.setImageDrawable(null);
			}

			
		}
		return view;
	}
}
