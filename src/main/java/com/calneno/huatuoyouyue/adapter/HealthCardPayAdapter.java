/*
 * Supplies the fixed recharge amounts (50 to 1000) as grid cells and tracks which one is selected.
 * The constructor works out a cell width from the screen metrics. getSelectionByMoney maps a
 * wanted amount to a cell, setSelection stores it, and getView draws the selected cell with a
 * selected background and white text. All other cells get orange text.
 */
package com.calneno.huatuoyouyue.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.utils.CommonUtil;

/**
 * 说明:就诊人充值适配器
 * */
public class HealthCardPayAdapter extends BaseAdapter{
	public Context mContext;//上下文
	public DisplayMetrics metrics;//显示参数
	protected int itemWidth;//每个子item的宽
	private float payNumList[] = {50f,100f,200f,500f,800f,1000f};//所有的充值列表
	/**
	 * -1 means nothing is selected, so no cell is drawn as selected.
	 */
	private int selectedPosition = -1;//当前选中位置
	public HealthCardPayAdapter(Context context){
		mContext = context;
		metrics = CommonUtil.getDisplayMetricsByContext(context);
		// One third of the screen width minus a 30dp margin.
		// For example, 1080px at density 3 gives 360 - 90 = 270. At density 1.5 the margin is
		// 45px.
		itemWidth = (int)(metrics.widthPixels / 3) - (int)(30 * metrics.density);
	}
	
	/**
	 * Returns the first cell whose amount is at least money, or the last cell when money is above
	 * every amount. For example, 150 gives index 2 (200), 50 gives 0, and 2000 gives 5 (1000).
	 */
	public int getSelectionByMoney(float money){
		int r = payNumList.length - 1;
		for(int i = 0;i < payNumList.length;i++){
			if(payNumList[i] >= money){
				r = i;
				break;
			}
		}
		return r;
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

	/**
	 * Only stores the index and sends no notification, so the caller must refresh the grid to
	 * redraw it.
	 */
	public void setSelection(int position){
		selectedPosition = position;
	}
	public int getSelection(){
		return selectedPosition;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.griditem_healthcardpaynumber, null);
		}
		ImageView imgBg = (ImageView) v.findViewById(R.id.griditempayNumBg);
		TextView txtView = (TextView) v.findViewById(R.id.griditempayNumTxt);
		//是否被选中
		if(position == selectedPosition){
			imgBg.setSelected(true);
			txtView.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			imgBg.setSelected(false);
			txtView.setTextColor(mContext.getResources().getColor(R.color.orange));
		}
		// String.valueOf on a float always keeps the decimal part, so 50f shows as "50.0元".
		String title = String.valueOf(payNumList[position]);
		txtView.setText(title+"元");
		return v;
	}

}
