/*
 * Lists orders whose doctors can be rated, and opens WritePraiseActivity when a row's button is
 * released. The caller assigns orderList after construction; until then a null list counts as
 * empty, and the id helpers return defaults. Each row shows the doctor's thumbnail through
 * ImageLoader, the name, the rating count with a coloured score, the visit date and state, and the
 * fee. A touch listener bound to the row's position reads the doctor and order ids when the touch
 * ends, so the ids match whatever orderList holds at that moment.
 */
package com.calneno.huatuoyouyue.adapter;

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

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.main.AppBaseActivity;
import com.calneno.huatuoyouyue.main.WritePraiseActivity;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.OrderVO;

import java.util.ArrayList;

public class PraiseDoctorAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null until the caller sets it, and getCount and getItem treat null as empty.
	 */
	public ArrayList<OrderVO> orderList;
	private ImageLoader mImageLoader;
	private boolean mBusy = false;
	private AppBaseActivity activity;
	public PraiseDoctorAdapter(Context context) {
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
	}

	public int getCount() {
		return orderList==null?0:orderList.size();
	}

	/**
	 * Returns null only when the list is null; a position outside the list throws from ArrayList.
	 */
	public OrderVO getItem(int position) {
		return orderList==null?null:orderList.get(position);
	}

	/**
	 * Returns "" when there is no list, while getDocId returns "0" in that case; getOid below
	 * behaves the same way as this method.
	 */
	public String getOrderId(int position){
		OrderVO data = getItem(position);
		if(data==null)return "";
		return data.oid;
	}
	
	public String getDocId(int position){
		OrderVO data = getItem(position);
		if(data!=null){
			return data.did;
		}
		return "0";
	}
	
	public long getItemId(int position) {
		return position;
	}

	public String getOid(int position) {
		OrderVO data = getItem(position);
		if(data != null){
			return data.oid;
		}
		return "";
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = null;
			if (convertView == null) {
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.listitem_praisedoctor,
						null);
			}
			OrderVO data = getItem(position);
			// Rows are filled only when an order exists, so when there is no list a recycled view
			// keeps its old contents.
			if (data!=null) {
				ImageView img = (ImageView) convertView
						.findViewById(R.id.doctor_praise_img);
				if (!mBusy) {
					mImageLoader.DisplayImage(data.thumb, img,false);
				} else {
					mImageLoader.DisplayImage(data.thumb, img,false);
				}
				TextView nametext = (TextView) convertView
						.findViewById(R.id.doc_praise_name);
				nametext.setText(data.dname);
				TextView praiseTxt=(TextView)convertView.findViewById(R.id.praiseTxt);
				// Shows the count in brackets, followed by the score inside a font tag, so that
				// Html.fromHtml draws only the score in orange. For example, scount 12 and score
				// 4.5 give "(12人评价)" followed by an orange "4.5分".
				String formatData=(String.format("(%1$s人评价)<font color=\"#FFA500\">%2$s分</font>", String.valueOf(data.scount),String.valueOf(data.score)));
				praiseTxt.setText(Html.fromHtml(formatData));				
				TextView worktime = (TextView) convertView
						.findViewById(R.id.doc_praise_worktime);
				worktime.setText(String.format("就诊时间:%1$s  %2$s", data.date,
						data.getStateDescribe()));
				TextView costtext = (TextView) convertView
						.findViewById(R.id.doc_guahao_cost);
				costtext.setText("挂号费：" + data.price);
				TextView btn = (TextView) convertView
						.findViewById(R.id.praiseDoctorBtn);
					// A new listener is attached on every bind, so a recycled row points at its
					// current position instead of the one it was first built for.
					btn.setOnTouchListener(new buttonListener(position));

			}
		return convertView;
	}

	class buttonListener implements View.OnTouchListener {
		private int position;

		buttonListener(int pos) {
			position = pos;
		}

		/**
		 * Only ACTION_UP starts the activity, but true is returned for every action. The view
		 * therefore takes the whole gesture and never runs its own click handling.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				// The ids are looked up at touch time through getDocId and getOrderId, so with no
				// list the extras become "0" and "".
				Intent praiseIntent=new Intent(PraiseDoctorAdapter.this.mContext,WritePraiseActivity.class);
				Bundle data=new Bundle();
				data.putString("did", getDocId(position));
				data.putString("oid",getOrderId(position));
				praiseIntent.putExtras(data);
				mContext.startActivity(praiseIntent);
				
				break;
			}
			return true;
		}
	}
	
}
