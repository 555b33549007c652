/*
 * Provides a fixed grid of six top-up amounts, from 50 to 1000, for griditem_healthcardpaynumber
 * cells and tracks one selected cell. getSelectionByMoney maps an amount to a cell index, and
 * setSelection stores it. getView then gives that cell a selected background and white text, and
 * gives every other cell orange text.
 */
package com.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;

/**
 * 健康卡支付数据填充类
 *
 */
public class HealthCardPayAdapter extends BaseAdapter {
	public Context mContext;
	public DisplayMetrics metrics;
	protected int itemWidth;
	private float[] payNumList = {50, 100, 200, 500, 800, 1000};
	/**
	 * -1 means no cell is highlighted.
	 */
	private int selectedPosition = -1;
	
	public HealthCardPayAdapter(Context context) {
		mContext = context;
		metrics = CommonUtil.getDisplayMetricsByContext(context);
		// Density is truncated to an int before scaling. widthPixels 1080 at density 3.0 gives 360
		// - 90 = 270; at density 1.5 the margin is just 30.
		itemWidth = metrics.widthPixels/3 - (int)metrics.density * 30;
	}
	
	/**
	 * Picks the first amount that is not below money and falls back to the last index. 150 gives
	 * index 2 (200); 2000 gives 5 (1000).
	 */
	public int getSelectionByMoney(float money) {
		int result = payNumList.length -1;
		int size = payNumList.length;
		for (int i=0; i<size; ++i) {
			if (payNumList[i] >= money) {
				result = i;
				break;
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return payNumList.length;
	}

	@Override
	public Object getItem(int position) {
		return payNumList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelection(int pos) {
		selectedPosition = pos;
	}
	
	public int getSelection() {
		return selectedPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_healthcardpaynumber, null);
		}
		ImageView btn = (ImageView) convertView.findViewById(R.id.griditempayNumBg);
		TextView txt = (TextView) convertView.findViewById(R.id.griditempayNumTxt);
		if (position == selectedPosition) {
			btn.setSelected(true);
			txt.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			btn.setSelected(false);
			txt.setTextColor(mContext.getResources().getColor(R.color.orange));
		}
		// The amounts are floats, so 50 prints as "50.0元".
		txt.setText(String.valueOf(payNumList[position])+'元');
		return convertView;
	}

}
