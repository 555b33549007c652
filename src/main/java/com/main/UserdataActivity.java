/*
 * Shows the personal-center screen. onCreate wires each entry to its own activity and calls
 * getUserInfo. On success, the profile is stored in DataCenter, name and phone are displayed, and
 * getOrder is chained to fetch unpaid orders. The orders go into a list view sized to show every
 * row. onResume redraws name and phone from DataCenter each time the screen appears.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.DoctorRecordAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.OrderType;
import com.vo.OrderVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserdataActivity extends AppBaseActivity {

	private RelativeLayout collectionBtn,recordBtn,praiseBtn,moreBtn;
	private RelativeLayout userSetting;
	private DoctorRecordAdapter adapter;
	private ListView recordList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		initView(7, R.layout.activity_userdata, R.layout.titlebar_child, "个人中心");
		
		collectionBtn = (RelativeLayout) findViewById(R.id.collectbtn);
		collectionBtn.setOnClickListener(collectionListener);
		recordBtn = (RelativeLayout) findViewById(R.id.recordbtn);
		recordBtn.setOnClickListener(recordListener);
		
		praiseBtn = (RelativeLayout) findViewById(R.id.praisebtn);
		praiseBtn.setOnClickListener(praiseListener);
		userSetting = (RelativeLayout) findViewById(R.id.userSetting);
		userSetting.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserSettingActivity.class);
				startActivity(intent);
			}
			
		});
		
		recordList = (ListView)findViewById(R.id.reserveDoctorList);
    	// The adapter is created here but only attached to the list once orders arrive in
    	// updateOrderInfo.
    	adapter = new DoctorRecordAdapter(mContext);
    	recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(adapter == null) return;
			}
		});
    
		
		RelativeLayout userdatabCardInfo = (RelativeLayout)findViewById(R.id.userdatabCardInfo);
		userdatabCardInfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MyHealthCardActivity.class);
				startActivity(intent);
				
			}

		});
		moreBtn = (RelativeLayout)findViewById(R.id.userdataMoreBtn);
		moreBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, AppSettingActivity.class);
				startActivity(intent);
			}
			
		});
		// returnBtn is inherited from the base activity and gets a different icon on this screen.
		returnBtn.setBackgroundResource(R.drawable.title_main_icon);
		
		
		getUserInfo();
	}
	
	View.OnClickListener collectionListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MyCollectedDoctorActivity.class);
			startActivity(intent);
		}
		
	};
	
	View.OnClickListener recordListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, DoctorRecordActivity.class);
			startActivity(intent);
		}
		
	};
	
	View.OnClickListener praiseListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PraiseDoctorActivity.class);
			startActivity(intent);
		}
	};
	
	void getUserInfo() {

		BaseAsyncResponseHandler onGetUserInfo = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (super.isSuccess()) {
					try {
						JSONObject jObject = getJOject().getJSONObject("data");
						if(null != jObject) {
							// DataCenter must be filled before showUserInfo reads it, and the
							// order request is sent only after the profile has loaded.
							DataCenter.getInstance().initMyInfo(jObject,mContext);
							showUserInfo();		
							getOrder();
						}		
					} catch (Exception e) {		
						e.printStackTrace();
						Toast.makeText(UserdataActivity.this, "用户信息加载失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					// When the request fails with status 100, the screen closes. Other failure
					// statuses leave it open.
					if(getStatu() == 100){
						UserdataActivity.this.finish();
						return;
					}
				}
			}
		};
		onGetUserInfo.mContext = mContext;
		ServerProxy.getInstance().getUserInfo(onGetUserInfo);
	}
	
	void showUserInfo(){
		DataCenter data = DataCenter.getInstance();
		TextView txt = (TextView)findViewById(R.id.myName);
		txt.setText(data.myName);
		
		txt = (TextView)findViewById(R.id.telNum);
		txt.setText(data.myPhone);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs right after onCreate, before the profile request returns, so at that
		// point it shows whatever DataCenter already holds.
		showUserInfo();//每次显示该页，都刷新一次
	}
	
	void getOrder() {

		BaseAsyncResponseHandler onGetOrder = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (super.isSuccess()) {
					try {
						JSONObject jObject = getJOject().getJSONObject("data");
						OrderVO info;
						ArrayList<OrderVO> list = new ArrayList<OrderVO>();
						JSONArray arr = jObject.getJSONArray("list");
						JSONObject obj;
						int length = arr.length();
						for (int i = 0; i < length; i++) {
							info = new OrderVO();
							obj = arr.getJSONObject(i);
							info.initWithJson(obj);
							list.add(info);
						}	
						// The unpaid orders are stored in DataCenter as well as shown here.
						DataCenter.getInstance().orderListUnpay = list;
						updateOrderInfo(list);
					} catch (Exception e) {		
						e.printStackTrace();
						Toast.makeText(UserdataActivity.this, "订单信息加载失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		onGetOrder.mContext = mContext;
		// The waiting indicator is turned off for this follow-up request only.
		onGetOrder.showWaiting=false;
		ServerProxy.getInstance().checkOrder(OrderType.NOT_PAY,onGetOrder);
	}

	/**
	 * The list height is fixed at 70 dp per order so that every row shows in place. For example, 3
	 * orders give 210 dp converted to px, and an empty list gets height 0.
	 */
	void updateOrderInfo(ArrayList<OrderVO> list){
		
		adapter.orderList = list;		
		recordList.setAdapter(adapter);		
		ViewGroup.LayoutParams params=recordList.getLayoutParams();
		params.height=CommonUtil.dipToPx(mContext,70)*list.size();
		recordList.setLayoutParams(params);
	}
}
