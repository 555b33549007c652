/*
 * Lists orders whose doctors are not yet rated and lets the user open a doctor's detail page from
 * a row. Each onResume requests NOT_PRAISE orders. The handler parses data.list into OrderVOs,
 * stores them in DataCenter.orderListUnpraise and passes them to updateOrderInfo, which fills the
 * adapter and toggles the empty text. A server failure or a parse error shows the empty text.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.PraiseDoctorAdapter;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.OrderType;
import com.vo.OrderVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseDoctorActivity extends AppBaseActivity {

	private ListView doc_list;
	private PraiseDoctorAdapter adapter;
	private TextView nothing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView(7, R.layout.activity_praisedoctor, R.layout.titlebar_child, "评价医生");
		mContext = this;
		doc_list = (ListView) findViewById(R.id.praise_list);

		adapter = new PraiseDoctorAdapter(mContext);

		doc_list.setAdapter(adapter);
		doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {

					Intent it = new Intent(mContext,
							DoctorDetailInfoActiviy.class);
					Bundle bundle = new Bundle();
					// The detail screen receives the row's doctor id from the adapter and an empty
					// date.
					bundle.putString("did", adapter.getDocId(position));
					bundle.putString("date", "");
					it.putExtras(bundle);
					startActivity(it);
				}
			});
		
		nothing = (TextView) findViewById(R.id.praiseActnothingTxt);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume rebuilds the list from the server instead of reusing
		// DataCenter's copy.
		this.getOrder();
	}
	
	void getOrder() {
		BaseAsyncResponseHandler onGetOrder = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (isSuccess()) {
					try {
						JSONObject jObject = this.getJOject().getJSONObject(
								"data");
						ArrayList<OrderVO> list = new ArrayList<OrderVO>();
						JSONArray arr = jObject.getJSONArray("list");
						int length = arr.length();
						for (int i = 0; i < length; i++) {
							OrderVO info = new OrderVO();
							JSONObject obj=arr.getJSONObject(i);
							info.initWithJson(obj,true);
							list.add(info);
						}
						// This is assigned after the loop, so an empty result also replaces the
						// earlier DataCenter list.
						DataCenter.getInstance().orderListUnpraise = list;
						
						updateOrderInfo(list);
					} catch (Exception e) {
						e.printStackTrace();
						nothing.setVisibility(View.VISIBLE);
					}
				} else {
					nothing.setVisibility(View.VISIBLE);

				}
			}

		};
		onGetOrder.mContext = mContext;
		onGetOrder.requestName="checkOrder";
		ServerProxy.getInstance().checkOrder(OrderType.NOT_PRAISE,
				onGetOrder);

	}
	
	void updateOrderInfo(ArrayList<OrderVO> list){
		adapter.orderList = list;
		// Setting the adapter again makes the list view redraw from the new orderList.
		doc_list.setAdapter(adapter);
		if (list.size() > 0) {
			// INVISIBLE hides the empty text but keeps its layout space, unlike the GONE used in
			// the other screens.
			nothing.setVisibility(View.INVISIBLE);
		} else {
			nothing.setVisibility(View.VISIBLE);
		}
		
	}
}
