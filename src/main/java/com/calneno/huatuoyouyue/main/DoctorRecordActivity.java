/*
 * Shows the user's visit records in a list, fetched from the server either for one card id or,
 * when none is given, through checkOrder. onCreate reads the optional "cardid" extra, builds the
 * view and calls getOrder. The response handler parses "data.list" into OrderVO objects, stores
 * them in DataCenter and passes them to updateOrderInfo, which fills the adapter and toggles the
 * empty-state text. Tapping a row opens AppointmentDetailActivity with request code 100, and
 * returning from it calls getOrder again.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorRecordAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.OrderType;
import com.calneno.huatuoyouyue.vo.OrderVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorRecordActivity extends AppBaseActivity {
	private Button orderInfoBtn, orderTrackingBtn;
	private ListView recordList;
	private TextView nothing;
	private DoctorRecordAdapter adapter;
	private String cardid;
	private DisplayMetrics metrics;
	private static String info_tag = "info_tag";
	private static String tracking_tag = "tracking_tag";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cardid is never left null, so getOrder can call length() without a null check; an empty
		// value selects checkOrder.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cardid = extras.getString("cardid");
			if (cardid == null) {
				cardid = "";
			}
		} else {
			cardid = "";
		}
		initView(7, R.layout.activity_doctorrecord, R.layout.titlebar_child,
				"就诊记录");
		metrics = CommonUtil.getDisplayMetrics(this);
		mContext = this;
		recordList = (ListView) findViewById(R.id.recordlist);
		adapter = new DoctorRecordAdapter(mContext);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				OrderVO order = adapter.getItem(position);
				String oid = adapter.getOrderId(position);

				// Only online appointments carry an order id that can be shown in detail
				if (oid == null || oid.length() == 0) {
					CommonUtil.showToask(mContext, "无法查询非在线预约的订单详情");
					return;
				}
				// A row that has an order id but is still NOT_PAY is refused with a toast; every
				// other state opens the detail screen.
				if (order.state == OrderType.NOT_PAY) {
					CommonUtil.showToask(mContext, "无法查询未付款的订单");
				} else {
					Intent intent = new Intent(mContext,
							AppointmentDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("oid", adapter.getOrderId(position));
					intent.putExtras(bundle);
					// Request code 100 is matched in onActivityResult to reload the list.
					startActivityForResult(intent, 100);

				}

			}
		});
		 nothing = (TextView) findViewById(R.id.docRecordnothingTxt);
		getOrder();
	}

	void getOrder() {

		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (super.isSuccess()) {

					try {
						// The response must look like {"data":{"list":[...]}} and each item must
						// have "fname", which is copied into uname; a missing key throws into the
						// empty catch, leaving the list unchanged with no message.
						JSONObject data = getJOject().getJSONObject("data");
						ArrayList<OrderVO> orders = new ArrayList<OrderVO>();
						JSONArray ja = data.getJSONArray("list");
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							OrderVO order = new OrderVO();
							JSONObject jo = ja.getJSONObject(i);
							order.initWithJson(jo, true);
							order.uname = jo.getString("fname");
							orders.add(order);
						}
						DataCenter.getInstance().orderList = orders;
						updateOrderInfo(orders);
					} catch (Exception e) {

					}

				} else {
					updateOrderInfo(null);
				}
			};
		};
		// Default alerts are off; a failed request instead shows the empty-state text through
		// updateOrderInfo(null).
		handler.defaultShowAlert = false;
		handler.mContext = mContext;
		if (cardid.length()>0) {
			ServerProxy.getInstance().getOrderWithCard(OrderType.ALL, cardid,
                    handler);
		}else{
			ServerProxy.getInstance().checkOrder(OrderType.ALL, handler);
		}
		
	}

	void updateOrderInfo(ArrayList<OrderVO> orders) {

		adapter.orderList = orders;
		// setAdapter is called again so the list is rebuilt with the new data; a null or empty
		// list shows the "nothing" text.
		recordList.setAdapter(adapter);
		if (orders != null && orders.size() > 0) {

			nothing.setVisibility(View.INVISIBLE);
		} else {
			nothing.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so the list reloads even when the detail screen was
		// cancelled.
		switch (requestCode) {
		case 100:
			
				Log.d("刷新数据", "11");
				getOrder();
			
			break;
		}

	}

}
