/*
 * Binds each health card in msgList to a list row that shows the holder name, the card number and
 * a QR image loaded from the card's twoCodeUrl. getView inflates a row only when no recycled view
 * is offered. It then refills every field, so a reused row never keeps the previous card's text or
 * image size. The image size comes from the screen metrics on each call, not from the layout file.
 */
package com.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenix.RoundCornerImageView;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.HealthCardVO;

import java.util.ArrayList;

public class MyQrCodeListAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	private Context mContext;
	/**
	 * getCount and getItem read this list directly on every call, so changes made to it show after
	 * notifyDataSetChanged.
	 */
	public ArrayList<HealthCardVO> msgList;

	public MyQrCodeListAdapter(Context context, ArrayList<HealthCardVO> list) {
		mContext = context;
		msgList = list;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public HealthCardVO getItem(int arg0) {
		return msgList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_myqrcode, null);
		}
		TextView txt = (TextView) convertView
				.findViewById(R.id.listitemMyCardName);
		HealthCardVO vo = getItem(position);
		txt.setText(vo.uname);

		TextView txt1 = (TextView) convertView
				.findViewById(R.id.listitemMyCardNum);
		txt1.setText(vo.cardnum);

		// The loader is created on the first bind and then kept, so all rows share one loader
		// instead of one per row.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(mContext);
		}
		RoundCornerImageView qr_img = (RoundCornerImageView) convertView
				.findViewById(R.id.listitemMyqrImg);

		// The image is a square of side w. density is multiplied before the cast to int, so 1.5
		// keeps its fraction. With width 1080 and density 3: w = 1080 - 360 = 720, left margin = (1080 -
		// 180 - 720) >> 1 = 90.
		DisplayMetrics metics = CommonUtil.getDisplayMetricsByContext(mContext);
		int w = metics.widthPixels - (int) (metics.density * 120);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		params.setMargins(
				(metics.widthPixels - (int) (metics.density * 60) - w) >> 1,
				(int) (metics.density * 5), 0, (int) (metics.density * 20));
		qr_img.setLayoutParams(params);
		imageLoader.DisplayImage(vo.twoCodeUrl, qr_img, false);

		return convertView;
	}

}
