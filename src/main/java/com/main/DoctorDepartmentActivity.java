/*
 * Lists departments from DataCenter.departmentList in a grid. Tapping one records its id in
 * DataCenter.departmentIdSelected, sets showDepartment and opens the doctor list for that id. When
 * the list is null, no adapter is set and the grid stays empty.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.DoctorTypeGridAdapter;
import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;

public class DoctorDepartmentActivity extends AppBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(7, R.layout.activity_departmentlist, R.layout.titlebar_child, "");
		mContext=this;

		GridView gridView=(GridView)findViewById(R.id.departmentList);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter is read back from the clicked parent, and its getSid maps the grid
				// position to the department id.
				DoctorTypeGridAdapter adapter=(DoctorTypeGridAdapter)parent.getAdapter();
				DataCenter.getInstance().departmentIdSelected=adapter.getSid(position);
				DataCenter.getInstance().showDepartment=true;
				callDoctorList(adapter.getSid(position),"");
			}
		});
		
		if(null!=DataCenter.getInstance().departmentList){
			DoctorTypeGridAdapter gridAdapter=new DoctorTypeGridAdapter(mContext, DataCenter.getInstance().departmentList,gridView);
			gridView.setAdapter(gridAdapter);
		}
		
		
	}

	/**
	 * Starts DoctorListAcitivy with the department id, an empty search key and onlyToday false.
	 */
	private void callDoctorList(String sid,String key){
		Intent intent=new Intent(mContext,DoctorListAcitivy.class);
		Bundle bundle=new Bundle();
		bundle.putString("sid", sid);
		bundle.putString("key", key);
		bundle.putBoolean("onlyToday", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
