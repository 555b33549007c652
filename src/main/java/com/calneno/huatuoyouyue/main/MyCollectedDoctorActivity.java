/*
 * Shows the user's favourite doctors. onCreate fills the list from the cached
 * DataCenter.favDoctorList, and every onResume fetches the list again from the server and redraws
 * it. Tapping a row opens the detail page for that row's doctor id. updateDoctorInfo is the one
 * place that sets the adapter's data and the empty-state text.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.util.Log;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorInfoLoaderAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectedDoctorActivity extends AppBaseActivity {
	private ListView doc_list = null;
	private TextView nothing = null;
	private DoctorInfoLoaderAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(7, R.layout.activity_mycollection, R.layout.titlebar_child,
				"我的收藏");
		mContext = this;
		doc_list = (ListView) findViewById(R.id.collect_list);
		nothing = (TextView) findViewById(R.id.myCollectionnothingTxt);

		adapter = new DoctorInfoLoaderAdapter(mContext);

		doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent dinfo = new Intent(mContext,
						DoctorDetailInfoActiviy.class);
				Bundle b = new Bundle();
				b.putString("date", "");
				b.putString("did", adapter.getDoctorId(position));
				dinfo.putExtras(b);
				startActivity(dinfo);
			}
		});

		// The cached list appears at once; onResume follows onCreate and redraws with the server's
		// list when the reply arrives.
		updateDoctorInfo(DataCenter.getInstance().favDoctorList);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getCollection();
	}

	private void getCollection() {
		BaseAsyncResponseHandler newsAsyncResponseHandler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (super.isSuccess()) {

					try {
						JSONObject jo = getJOject().getJSONObject("data");
						ArrayList<DoctorInfo> list = new ArrayList<DoctorInfo>();
						JSONArray json = jo.getJSONArray("list");
						int count = json.length();
						for (int i = 0; i < count; i++) {
							DoctorInfo doctorInfo = new DoctorInfo();
							JSONObject jo1 = json.getJSONObject(i);
							doctorInfo.initWithJson(jo1);
							list.add(doctorInfo);
						}
						// Parsed doctors are merged one at a time through addFavDoctor instead of
						// replacing favDoctorList, and the redraw then shows whatever list
						// results.
						for (DoctorInfo doctorInfo : list) {
							DataCenter.getInstance().addFavDoctor(doctorInfo);
						}

					} catch (Exception e) {
						Log.e("MyCollectedDoctor", "parse fav doctor list failed", e);
						Toast.makeText(mContext, "获取收藏失败", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					// A failed reply empties the favourites, so the redraw below shows the
					// empty-state text.
					DataCenter.getInstance().favDoctorList = new ArrayList<DoctorInfo>();
				}
				updateDoctorInfo(DataCenter.getInstance().favDoctorList);
			}
		};
		newsAsyncResponseHandler.defaultShowAlert = false;
		newsAsyncResponseHandler.mContext = mContext;
		ServerProxy.getInstance().getFavDoctor(newsAsyncResponseHandler);

	}

	private void updateDoctorInfo(ArrayList<DoctorInfo> doctorList) {
		adapter.doctorList = doctorList;
		// The adapter is set again on every call so that the ListView rebuilds its rows from the
		// new doctorList reference.
		doc_list.setAdapter(adapter);
		// The empty-state text is made INVISIBLE rather than GONE when rows exist, so it still
		// takes up its layout space.
		if (doctorList.size() > 0) {
			nothing.setVisibility(View.INVISIBLE);
		} else {
			nothing.setVisibility(View.VISIBLE);
		}
	}
}
