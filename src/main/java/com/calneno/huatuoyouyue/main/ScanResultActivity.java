/*
 * Shows the string from the scanResult extra in one TextView, under a child title bar with an
 * empty title.
 */
package com.calneno.huatuoyouyue.main;

import android.os.Bundle;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;

public class ScanResultActivity extends AppBaseActivity{
	String scanResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// Stays null when the intent carries no extras.
			scanResult = bundle.getString("scanResult");
		}
		this.initView(7, R.layout.activity_scanresult, R.layout.titlebar_child, "");
		TextView scanResultTxt = (TextView) findViewById(R.id.scanResultTxt);
		scanResultTxt.setText(scanResult);
	}
	
}
