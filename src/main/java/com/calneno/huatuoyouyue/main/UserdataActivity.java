/*
 * Shows the user centre: the signed-in user's name and phone, a list of unpaid orders, and entries
 * that open the collected-doctor, record, praise, user-setting, health-card and app-setting
 * screens. onCreate wires the entries and calls getUserInfo. When that succeeds, the profile is
 * stored in DataCenter and shown, and only then are unpaid orders requested, while a status of 100
 * closes the screen instead. The order response replaces DataCenter.orderListUnpay and fills the
 * list, whose height is set to fit every row.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class UserdataActivity extends AppBaseActivity {
	private RelativeLayout collectionBtn;
	private RelativeLayout recordBtn;
	private RelativeLayout praiseBtn;
	private RelativeLayout userSetting;
	private RelativeLayout moreBtn;
	private ListView recordList;
	private DoctorRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		initView(7, R.layout.activity_userdata,
				R.layout.titlebar_child, "个人中心");

		collectionBtn = (RelativeLayout) findViewById(R.id.collectbtn);
		collectionBtn.setOnClickListener(collectionListener);
		recordBtn = (RelativeLayout) findViewById(R.id.recordbtn);
		recordBtn.setOnClickListener(recordListener);
		praiseBtn = (RelativeLayout) findViewById(R.id.praisebtn);
		praiseBtn.setOnClickListener(praiseListener);

		userSetting = (RelativeLayout) findViewById(R.id.userSetting);
		userSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						UserSettingActivity.class);
				startActivity(intent);
			}
		});

		recordList = (ListView) findViewById(R.id.reserveDoctorList);
		// Created here but attached to the list only in updateOrderInfo, once orders arrive.
		adapter = new DoctorRecordAdapter(mContext);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (adapter == null) {

				} else {
					
				}

			}
		});

		((RelativeLayout) findViewById(R.id.userdatabCardInfo))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MyHealthCardActivity.class);
						startActivity(intent);
					}
				});

		moreBtn = (RelativeLayout) findViewById(R.id.userdataMoreBtn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AppSettingActivity.class);
				startActivity(intent);
			}
		});

		// Replaces the title bar's back-button image with the main icon.
		returnBtn.setBackgroundResource(R.drawable.title_main_icon);
		getUserInfo();
	}

	
	void getUserInfo() {
		BaseAsyncResponseHandler http = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// getOrder runs only after the profile is stored, so orders are asked for only
				// once a user is loaded; an exception while parsing or storing shows a toast
				// instead.
				if (super.isSuccess()) {
					try {
						JSONObject result = getJOject();
						JSONObject data = result.getJSONObject("data");
						if (data != null) {
							DataCenter.getInstance().initMyInfo(data, mContext);
							showUserInfo();
							getOrder();
						}
					} catch (Exception e) {
						CommonUtil.showToask(mContext, "用户信息加载失败");
					}
				} else if(getStatu() == 100){
					// A status of 100 closes this screen; other failures leave it open with no
					// message from this handler.
					finish();
				}
			}
		};
		http.mContext = mContext;
		ServerProxy.getInstance().getUserInfo(http);
	}

	void showUserInfo() {
		DataCenter dataCenter = DataCenter.getInstance();
		TextView textView=(TextView)findViewById(R.id.myName);
		textView.setText(dataCenter.myName);

		TextView textViewPhone=(TextView)findViewById(R.id.telNum);
		textViewPhone.setText(dataCenter.myPhone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, before getUserInfo has answered, so it first
		// shows whatever name and phone DataCenter already holds; each later return shows the
		// values held by then.
		showUserInfo();
	}

	void getOrder() {
		BaseAsyncResponseHandler http = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (super.isSuccess()) {
					try {// 成功
						JSONObject result = getJOject();
						JSONObject data = result.getJSONObject("data");
						ArrayList<OrderVO> orderList = new ArrayList<OrderVO>();

						JSONArray datalist = data.getJSONArray("list");
						int len = datalist.length();
						for (int i = 0; i < len; i++) {
							OrderVO orderInfo = new OrderVO();
							orderInfo.initWithJson(datalist.getJSONObject(i));
							orderList.add(orderInfo);
						}
						// The stored list is the same object handed to the adapter below.
						DataCenter.getInstance().orderListUnpay = orderList;

						updateOrderInfo(orderList);
					} catch (Exception e) {
						CommonUtil.showToask(mContext, "订单信息加载失败");
					}
				} 
			}
		};
		http.mContext = mContext;
		// The waiting indicator is turned off for this second request, while getUserInfo keeps the
		// handler's default.
		http.showWaiting=false;
		ServerProxy.getInstance().checkOrder(OrderType.NOT_PAY, http);
	}

	void updateOrderInfo(ArrayList<OrderVO> orderList) {
		adapter.orderList = orderList;
		recordList.setAdapter(adapter);
		ViewGroup.LayoutParams params = recordList.getLayoutParams();
		// The list height is set to 70 dp per order so every row shows at once, e.g. 3 orders give
		// three times dipToPx(70), and an empty list gets height 0.
		params.height = CommonUtil.dipToPx(mContext, 70) * orderList.size();
		recordList.setLayoutParams(params);
	}

	/**
	 * Click handlers for the three entry rows; each opens one screen and passes no extras.
	 */
	View.OnClickListener collectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					MyCollectedDoctorActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener recordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					DoctorRecordActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener praiseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					PraiseDoctorActivity.class);
			startActivity(intent);
		}
	};
}
