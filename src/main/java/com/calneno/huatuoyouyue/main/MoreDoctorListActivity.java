/*
 * Lists doctors held in DataCenter and opens a doctor's detail page when a row is tapped. The
 * isHistoryDoctor extra picks both the title and whether historyDoctor or recomDoctor backs the
 * list.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorListAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;

public class MoreDoctorListActivity extends AppBaseActivity {

	private Boolean isHistoryDoctor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			isHistoryDoctor = b.getBoolean("isHistoryDoctor");
		}

		// Without extras, or with extras lacking the key, the flag is false, giving the
		// same-department title and the recomDoctor list.
		String strTitle = isHistoryDoctor ? "看过的医生" : "同科医生";
		initView(7, R.layout.activity_moredoctorlist,
				R.layout.titlebar_child, strTitle);
		mContext = this;

		DoctorListAdapter doctorListAdapter = new DoctorListAdapter(isHistoryDoctor ? DataCenter
				.getInstance().historyDoctor : DataCenter.getInstance().recomDoctor, mContext);
		ListView doctorList = (ListView) findViewById(R.id.moreDoctorlist);
		doctorList.setAdapter(doctorListAdapter);
		doctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String strId = ((DoctorListAdapter)parent.getAdapter()).getDoctorId(position);
				// An empty id from the adapter means there is no doctor to open, so the tap is
				// ignored.
				if(strId.length()==0){
					return;
				}
				Intent dinfo = new Intent(mContext,
						DoctorDetailInfoActiviy.class);
				Bundle b = new Bundle();
				// The date extra is passed empty, and did carries the tapped doctor's id.
				b.putString("date", "");
				b.putString("did", strId);
				dinfo.putExtras(b);
				startActivity(dinfo);
			}
		});
	}
}
