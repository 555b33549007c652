/*
 * Lists the spending records of one card. onCreate reads the "cardid" extra and sends one request;
 * on success the JSON list is turned into CardBillingVO items for the list view, and the
 * empty-state text is shown or hidden by whether any items came back.
 */
package com.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.CardBillingAdapter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.CardBillingVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//消费明细
public class CardBillingActivity extends AppBaseActivity {
	/**
	 * Stays empty if the activity is started without extras, and is then sent as is.
	 */
	private String cardid = "";
	private TextView nothing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(7, R.layout.activity_cardbilling, R.layout.titlebar_child, "消费明细");
		mContext = this;
		Bundle bundle = getIntent().getExtras() ;
		if( bundle != null ) {
			cardid = bundle.getString("cardid");
		}
		getCardBilling();
		nothing = (TextView)findViewById(R.id.cardBillingnothingTxt);
	}

	private void getCardBilling() {
		BaseAsyncResponseHandler getCardBilling = new BaseAsyncResponseHandler(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if( super.isSuccess() ) {
					try {
						JSONObject jObject = this.getJOject();
						JSONObject data = jObject.getJSONObject("data");
						JSONArray jarray = data.getJSONArray("list");
						// Every element of "list" becomes one record; a malformed element throws
						// and the list view is not updated.
						ArrayList<CardBillingVO> vector = new ArrayList<CardBillingVO>();
						int count = jarray.length();
						for (int i = 0; i < count; i++) {
							CardBillingVO vo = new CardBillingVO();
							vo.initWithJson(jarray.getJSONObject(i));
							vector.add(vo);
						}
						CardBillingAdapter ada = new CardBillingAdapter(vector, mContext);
						ListView listV = (ListView) findViewById(R.id.cardbillingList);
						listV.setAdapter(ada);
						
						updateOrderInfo(vector);
					} catch (Exception e) {}
				} else {
					// A failed response shows the empty-state text in the same way as an empty
					// list.
					updateOrderInfo(null);
				}
			}
		};
		getCardBilling.mContext = mContext;
		getCardBilling.defaultShowAlert = false;
		ServerProxy.getInstance().getCardBilling(cardid, "50", "1",getCardBilling);
	}
	
	void updateOrderInfo(ArrayList<CardBillingVO> tracks) {
		if (tracks != null && tracks.size() > 0) {
			// INVISIBLE hides the text but keeps its layout space.
			nothing.setVisibility(View.INVISIBLE);
		} else {
			nothing.setVisibility(View.VISIBLE);
		}
	}

}
