/*
 * Lists the billing records of one card. onCreate reads the cardid extra and calls
 * ServerProxy.getCardBilling, and the reply handler parses data.list into CardBillingVO items for
 * the cardbillingList adapter. updateOrderInfo then shows or hides the placeholder text depending
 * on whether any rows arrived.
 */
package com.calneno.huatuoyouyue.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.CardBillingAdapter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.CardBillingVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardBillingActivity extends AppBaseActivity{
	
	/**
	 * Stays empty when the activity starts without extras; a bundle lacking the key sets it to
	 * null.
	 */
	private String cardid="";
	private TextView nothing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initView(7, R.layout.activity_cardbilling, R.layout.titlebar_child,
				"消费明细");
		mContext=this;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			
			cardid = bundle.getString("cardid");

		}

		getCardBilling();
		
		nothing = (TextView) this.findViewById(R.id.cardBillingnothingTxt);
		
	}
	
	private void getCardBilling(){
		
		// Each entry of data.list becomes one CardBillingVO, in reply order. A reply without a
		// list throws and goes to the catch.
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){
		
			@Override
			public void onSuccess(String response) {
				
				super.onSuccess(response);
				if (super.isSuccess()) {
					try {
						ArrayList<CardBillingVO> cList = new ArrayList<CardBillingVO>();
						JSONObject jObject = this.getJOject().getJSONObject("data");
						JSONArray list = jObject.getJSONArray("list");
						int length=list.length();
			            for (int i = 0; i < length; i++){
			            	CardBillingVO item = new CardBillingVO();
				            item.initWithJson(list.getJSONObject(i));
				            cList.add(item);
			            }
			            CardBillingAdapter cba = new CardBillingAdapter(cList,mContext);
						ListView listview = (ListView)findViewById(R.id.cardbillingList);
						listview.setAdapter(cba);
						
						// A parse exception skips this call and shows the placeholder
						// instead.
						updateOrderInfo(cList);
					} catch (Exception e) {
						updateOrderInfo(null);
					}
				}else{
					
					updateOrderInfo(null);
				}
			}
		};
		
		handler.mContext = mContext;
		// defaultShowAlert is cleared; an unsuccessful reply is handled by showing the
		// placeholder.
		handler.defaultShowAlert=false;
		
		ServerProxy.getInstance().getCardBilling(cardid,"50","1", handler);
	}
	/**
	 * Null or an empty list shows the placeholder. For example, three rows hide it with INVISIBLE,
	 * which keeps its layout space.
	 */
	void updateOrderInfo(ArrayList<CardBillingVO> cList){
		if (cList != null && cList.size() > 0) {
			nothing.setVisibility(View.INVISIBLE);
		}
		else {
			nothing.setVisibility(View.VISIBLE);
		}
	}

}
