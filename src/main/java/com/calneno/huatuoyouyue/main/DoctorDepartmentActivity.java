/*
 * Shows the departments in DataCenter.departmentList as a grid, which stays empty when that list
 * is null. A tap stores the department's sid in DataCenter.departmentIdSelected, sets
 * showDepartment, and opens the doctor list for that department.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.DoctorTypeGridAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;

public class DoctorDepartmentActivity extends AppBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		initView(7,R.layout.activity_departmentlist,R.layout.titlebar_child,"");
		mContext = this;
		GridView o = (GridView)this.findViewById(R.id.departmentList);
		o.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				DoctorTypeGridAdapter obj = (DoctorTypeGridAdapter)parent.getAdapter();
				DataCenter.getInstance().departmentIdSelected = obj.getSid(position);
				DataCenter.getInstance().showDepartment = true;
				callDoctorList(obj.getSid(position),"");
			}
		});
		
		if(DataCenter.getInstance().departmentList != null){
			o.setAdapter(new DoctorTypeGridAdapter(mContext, DataCenter.getInstance().departmentList,o));
			
		}
	}
	/**
	 * Passes the department sid and search key, with onlyToday false so the list is not limited to
	 * today.
	 */
	private void callDoctorList(String sid,String key){
		Intent intent = new Intent(mContext,DoctorListAcitivy.class);
		Bundle bData  = new Bundle();
        bData.putString("sid", sid);
        bData.putString("key", key);
        bData.putBoolean("onlyToday", false);
        intent.putExtras(bData);
        startActivity(intent);
	}

}
