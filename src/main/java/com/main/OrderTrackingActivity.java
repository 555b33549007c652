/*
 * Opens the visit-progress screen for one order and asks the server for its tracking data. The
 * order id comes from the 'oid' extra and stays null when the intent carries no extras. The
 * request runs without the default alert, and on success the handler reads the reply's data
 * object.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;

import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;

public class OrderTrackingActivity extends AppBaseActivity {
	private String oid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = this.getIntent();
		Bundle bundle = it.getExtras();
		if(bundle!=null){
			oid=bundle.getString("oid");
		}
		this.initView(7, R.layout.activity_ordertracking, R.layout.titlebar_child, "就诊进度");
		mContext = this;
		
		getOrderTracking();
	}
	
	void getOrderTracking(){
		BaseAsyncResponseHandler getTracking=new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(super.isSuccess()){
					try {
						this.getJOject().getJSONObject("data");
						
					} catch (Exception e) {
						
					}
				}
			}
		};
		getTracking.defaultShowAlert=false;
		getTracking.mContext=mContext;
		ServerProxy.getInstance().orderTracking(oid,getTracking);
	}

}
