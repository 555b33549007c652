/*
 * Lists past orders so the user can rate the doctor. Each row shows the doctor's thumbnail, name,
 * rating count and score, the visit date with state text, the fee, and a button that opens
 * WritePraiseActivity. orderList is filled from outside after construction; until then the adapter
 * reports zero rows and getItem returns null.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.AppBaseActivity;
import com.main.WritePraiseActivity;
import com.calneno.huatuoyouyue.R;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.OrderVO;

import java.util.ArrayList;

public class PraiseDoctorAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private boolean mBusy = false;
	private Context mContext;
	private AppBaseActivity activity;
	/**
	 * This field is public and may be null; getCount and getItem check for null before indexing,
	 * and the id getters go through getItem.
	 */
	public ArrayList<OrderVO> orderList;

	public PraiseDoctorAdapter(Context context) {
		mContext = context;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return null == orderList ? 0 : orderList.size();
	}

	@Override
	public OrderVO getItem(int position) {
		return null == orderList ? null : orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getOrderId(int position) {
		OrderVO vo = getItem(position);
		return vo == null ? "" : vo.oid;
	}

	/**
	 * Falls back to "0" when there is no order, while the order-id getters fall back to an empty
	 * string.
	 */
	public String getDocId(int position) {
		OrderVO vo = getItem(position);
		return vo != null ? vo.did : "0";
	}

	public String getOid(int position) {
		OrderVO vo = getItem(position);
		return vo != null ? vo.oid : "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_praisedoctor, null);
		}
		OrderVO vo = getItem(position);
		if (vo != null) {
			ImageView docImage = (ImageView) convertView
					.findViewById(R.id.doctor_praise_img);
			if (!mBusy) {
				mImageLoader.DisplayImage(vo.thumb, docImage, false);
			} else {
				mImageLoader.DisplayImage(vo.thumb, docImage, false);
			}
			TextView txt = (TextView) convertView
					.findViewById(R.id.doc_praise_name);
			txt.setText(vo.dname);

			TextView txt1 = (TextView) convertView
					.findViewById(R.id.praiseTxt);
			// Builds HTML so that only the score is orange; e.g. scount 12 and score 4.5 give
			// "(12人评价)" in normal colour followed by an orange "4.5分".
			String html = String.format(
					"(%1$s人评价)<font color=\"#FFA500\">%2$s分</font>",
					String.valueOf(vo.scount), String.valueOf(vo.score));
			txt1.setText(Html.fromHtml(html));

			TextView txt2 = (TextView) convertView
					.findViewById(R.id.doc_praise_worktime);
			txt2.setText(String.format("就诊时间:%1$s  %2$s", vo.date,
					vo.getStateDescribe()));

			TextView txt3 = (TextView) convertView
					.findViewById(R.id.doc_guahao_cost);
			txt3.setText("挂号费：" + vo.price);

			TextView txt4 = (TextView) convertView
					.findViewById(R.id.praiseDoctorBtn);
			// A fresh listener is set on each bind, so a recycled row carries the position it now
			// shows rather than the one it was created for.
			txt4.setOnTouchListener(new buttonListener(position));
		}

		return convertView;
	}

	class buttonListener implements View.OnTouchListener {
		private int position;

		buttonListener(int pos) {
			position = pos;
		}

		/**
		 * Starts the activity only on ACTION_UP, looking the order up again by position at that
		 * moment for the "did" and "oid" extras. Returning true for every event consumes the whole
		 * touch sequence, so a click listener on the button would never fire.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			   Intent intent = new Intent(
                  mContext,
                  WritePraiseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("did", getDocId(position));
            bundle.putString("oid",
                  getOrderId(position));
            intent.putExtras(bundle);
            mContext.startActivity(intent);			
				break;
			}
			return true;
		}
	}

}
