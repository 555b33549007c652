/*
 * Builds one tab button per department, tagged with its sid, and loads the chosen department's
 * doctors into one shared DoctorInfoLoaderAdapter. Choosing a tab unselects the previous one,
 * selects the new one and sends a search for that sid. A reply whose sid no longer matches the
 * selected tab is dropped, so only the latest tab's doctors are shown. Tapping a row opens the
 * doctor detail page with that row's doctor id.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorInfoLoaderAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.DoctorDepartmentVo;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Shows one tab button per department from DataCenter.departmentList and the selected
 * department's doctors. The first button starts selected.
 */
public class DoctorRankActivity extends AppBaseActivity {
	private LinearLayout docTypeContainer;
	private ListView doctorlist;
	/**
	 * The selected tab; its tag is checked against each reply's sid.
	 */
	private Button _lastPressedBtn;
	/**
	 * Reused for every tab, with doctorList replaced on each accepted reply.
	 */
	private DoctorInfoLoaderAdapter adapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.initView(7,R.layout.activity_doctorrank,R.layout.titlebar_child, "医师评价");
		docTypeContainer = (LinearLayout)this.findViewById(R.id.docorTypeContainer);
		createTypeBtn(DataCenter.getInstance().departmentList);
		doctorlist = (ListView)findViewById(R.id.doclist);
		adapter = new DoctorInfoLoaderAdapter(mContext);
		doctorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(mContext, DoctorDetailInfoActiviy.class);
				intent.putExtra("did", adapter.getDoctorId(arg2));
				startActivity(intent);
				
			}
		});
	}

	/**
	 * A null list gives no tabs, so no request is ever sent.
	 */
	private void createTypeBtn(Vector<DoctorDepartmentVo> list) {
		if(list == null){
			return;
		}
		int len = list.size();
		for(int i =0; i<len; i++){
			View v = View.inflate(mContext, R.layout.listitem_doctype,null);
			Button btn = (Button)v;
			btn.setText(list.get(i).sname);
			btn.setTag(list.get(i).sid);
			docTypeContainer.addView(v);
			btn.setOnClickListener(typeClick);
			// Selecting the first tab sends the first request.
			if(i == 0){
				selectTabButton(btn);
				v.getWidth();
				v.getHeight();
			}
		}
	}
	
	View.OnClickListener typeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			if(btn != null){
				selectTabButton(btn);
			}
		}
	};

	private void selectTabButton(Button btn){
		if(_lastPressedBtn != null){
			_lastPressedBtn.setSelected(false);
		}
		_lastPressedBtn = btn;
		if(_lastPressedBtn != null){
			_lastPressedBtn.setSelected(true);
			getDoctorList((String) btn.getTag());
		}
	}

	/**
	 * The department's doctors, highest average score first; a doctor with no rating counts as 5,
	 * as the row shows.
	 */
	private void getDoctorList(final String sid) {
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Drops failed replies and any reply for a tab the user has since left.
				if (isSuccess() && sid.equals(_lastPressedBtn.getTag())) {
					ArrayList<DoctorInfo> list = new ArrayList<DoctorInfo>();
					// A parse error keeps the doctors read before it; those are still sorted and
					// shown.
					try {
						JSONArray json = getJOject().getJSONObject("data").getJSONArray("list");
						for (int i = 0; i < json.length(); i++) {
							DoctorInfo doctorInfo = new DoctorInfo();
							doctorInfo.initWithJson(json.getJSONObject(i));
							list.add(doctorInfo);
						}
					} catch (Exception e) {
					}
					// Compares b to a for descending order; e.g. score 18 over 4 ratings gives
					// 4.5, which sorts after an unrated doctor at 5. The sort is stable, so equal
					// averages keep the server's order.
					Collections.sort(list, new Comparator<DoctorInfo>() {
						@Override
						public int compare(DoctorInfo a, DoctorInfo b) {
							return Float.compare(average(b), average(a));
						}
					});
					adapter.doctorList = list;
					doctorlist.setAdapter(adapter);
				}
			}
		};
		handler.mContext = mContext;
		handler.defaultShowAlert = false;
		handler.showWaiting = true;
		// Page size comes from DataCenter.psize, together with the fixed argument "1".
		ServerProxy.getInstance().searchDoctor(sid, "", "", "", "", DataCenter.getInstance().psize, String.valueOf(1), handler);
	}

	/**
	 * The zero check also keeps the division from running with no ratings; e.g. score 7 with
	 * scount 2 gives 3.5.
	 */
	private static float average(DoctorInfo doc) {
		return doc.scount == 0 ? 5 : (float) doc.score / doc.scount;
	}
}
