/*
 * Shows the user's health cards as a list of QR codes, fetched from the server on create.
 * getBalance sends the request with the default alert off. Its handler turns each item of the
 * response's data array into a HealthCardVO and stores the list in DataCenter.cardList. It then
 * either fills the list view or shows the empty-state text.
 */
package com.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.MyQrCodeListAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.HealthCardVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQrcodeActivity extends AppBaseActivity{
	/**
	 * Empty-state text: shown when the server reports failure or returns no cards, and hidden once
	 * a non-empty list is attached.
	 */
	TextView txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView(7,R.layout.activity_myqrcode, R.layout.titlebar_child, "我的二维码");
		mContext=this;
		txt=(TextView)findViewById(R.id.myQrcodenothingTxt);
		this.getBalance();
	}
	
	void getBalance(){
		BaseAsyncResponseHandler onGetBalance=new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(super.isSuccess()){
					try {
						// An exception anywhere in this parsing block leaves both views as they
						// were. A server failure flag instead takes the else branch below and
						// shows the empty text.
						JSONArray arr=this.getJOject().getJSONArray("data");
						if(arr!=null){
							ArrayList<HealthCardVO> list = new ArrayList<HealthCardVO>();
							int length = arr.length();
							for (int i = 0; i < length; i++) {
								HealthCardVO cardInfo = new HealthCardVO();
								JSONObject obj=arr.getJSONObject(i);
								cardInfo.initWithJson(obj);
								list.add(cardInfo);
							}
							DataCenter.getInstance().cardList = list;

							if(list.size()>0)
							{
								MyQrCodeListAdapter adapter=new MyQrCodeListAdapter(mContext, list);
								ListView listview = (ListView) findViewById(R.id.myqrcodelist);
								listview.setAdapter(adapter);
								txt.setVisibility(View.GONE);							}
							else
								txt.setVisibility(View.VISIBLE);
							
						}
					} catch (Exception e) {
						
					}
				}
				else
					txt.setVisibility(View.VISIBLE);
				
			}

		};
		onGetBalance.defaultShowAlert=false;
		onGetBalance.mContext=mContext;
		ServerProxy.getInstance().getBalance(onGetBalance);
	}

}
