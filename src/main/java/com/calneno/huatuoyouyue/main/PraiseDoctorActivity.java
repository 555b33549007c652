/*
 * Lists the user's orders awaiting a review and opens a doctor's detail page when one is tapped.
 * onCreate binds a PraiseDoctorAdapter to the list, and every onResume requests the orders of type
 * NOT_PRAISE again. The reply is parsed into OrderVO items, stored in DataCenter.orderListUnpraise
 * and handed to the adapter. The empty-state text shows when the list is empty or the request
 * fails.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.PraiseDoctorAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.OrderType;
import com.calneno.huatuoyouyue.vo.OrderVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价医生
 */
public class PraiseDoctorActivity extends AppBaseActivity {

	private ListView doc_list;
	private PraiseDoctorAdapter adapter;
	private TextView nothing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initView(7, R.layout.activity_praisedoctor, R.layout.titlebar_child,
				"评价医生");
		mContext = this;
		doc_list = (ListView) findViewById(R.id.praise_list);
		adapter = new PraiseDoctorAdapter(mContext);

		doc_list.setAdapter(adapter);

		doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//点击未评价的医生图标后，跳到医生详细信息界面
				Intent intent = new Intent(mContext, DoctorDetailInfoActiviy.class);
				Bundle bundle = new Bundle();
				// The adapter maps the row position to a doctor id; the date is passed empty.
				bundle.putString("did", adapter.getDocId(position));
				bundle.putString("date", ""); //日期
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// Must be found before the first reply arrives, since every result path changes its
		// visibility.
		nothing = (TextView)findViewById(R.id.praiseActnothingTxt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume refreshes the list when the user comes back from the detail
		// page.
		getOrder();
	}
	
	void getOrder() {
		BaseAsyncResponseHandler resH = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (super.isSuccess()) {
					try {

						JSONObject jData = getJOject().getJSONObject("data");
						ArrayList<OrderVO> orderlist =  new ArrayList<OrderVO>();
						// A missing "data" or "list" key throws, which leads to the catch block
						// below and shows the empty-state text.
						JSONArray list = jData.getJSONArray("list");
						for (int i = 0, len = list.length(); i < len; i++) {
							OrderVO order = new OrderVO();
							order.initWithJson(list.getJSONObject(i),true);
							orderlist.add(order);
						}
						// Assigned after the loop, so an empty list also replaces the previous
						// DataCenter.orderListUnpraise.
						DataCenter.getInstance().orderListUnpraise = orderlist;

						updateOrderInfo(orderlist);

					} catch (Exception e) {
						nothing.setVisibility(View.VISIBLE);
					}

				}else{
					// A failed response shows the empty-state text, as a parse exception in the
					// branch above does.
					nothing.setVisibility(View.VISIBLE);
				}

			}

		};
		resH.mContext = mContext;
		resH.requestName = "checkOrder";
		ServerProxy.getInstance().checkOrder(OrderType.NOT_PRAISE, resH);
	}
	
	
	void updateOrderInfo(ArrayList<OrderVO> orderlist) {
		adapter.orderList = orderlist;
		// Setting the adapter again makes the list redraw from the new orderList.
		doc_list.setAdapter(adapter);
		if (orderlist.size()>0) {
			// INVISIBLE hides the text but keeps its space in the layout, unlike GONE.
			nothing.setVisibility(View.INVISIBLE);
		}else{
			nothing.setVisibility(View.VISIBLE);
		}
	}
}
