/*
 * Lists doctors from a list already held in DataCenter: with isHistoryDoctor set it shows the
 * viewed doctors, otherwise the doctors from the same department. A tap opens the detail screen
 * for that doctor.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.DoctorListAdapter;
import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;

public class MoreDoctorListActivity extends AppBaseActivity{
	private Boolean isHistoryDoctor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isHistoryDoctor=bundle.getBoolean("isHistoryDoctor");
		}
		initView(7,R.layout.activity_moredoctorlist, R.layout.titlebar_child, isHistoryDoctor?"看过的医生":"同科医生");
		mContext=this;
		DoctorListAdapter adapter=new DoctorListAdapter(isHistoryDoctor?DataCenter.getInstance().historyDoctor:DataCenter.getInstance().recomDoctor, mContext);
		ListView list=(ListView) this.findViewById(R.id.moreDoctorlist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int index,
					long id) {
				DoctorListAdapter adapter=(DoctorListAdapter) parent.getAdapter();
				String did=adapter.getDoctorId(index);
				// Rows with an empty doctor id do nothing when tapped.
				if(did.length()!=0){
					Intent intent=new Intent(mContext,DoctorDetailInfoActiviy.class);
					Bundle bundle=new Bundle();
					bundle.putString("date", "");
					bundle.putString("did", did);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
}
