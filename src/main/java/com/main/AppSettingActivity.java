/*
 * Settings screen offering a version check and update, the address page, a dial shortcut and an
 * about page. The about page is the second child of a ViewFlipper: opening it slides the flipper
 * forward and renames the title. While that page shows, the overridden finish slides back to the
 * first child instead of closing, so both the title bar back button and the back key leave the
 * about page first. The version line is refreshed in onResume each time the screen comes to the
 * front.
 */
package com.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.model.DataCenter;
import com.calneno.huatuoyouyue.R;
import com.utils.AppVersionUpdate;

public class AppSettingActivity extends AppBaseActivity{
	
	RelativeLayout versionUpdateCon,aboutUsCon,helpPhoneCon,hospital_address;
	TextView newversionTxt;
	ViewFlipper flipper;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext=this;
		initView(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_appsetting,R.layout.titlebar_child,"更多...");
		versionUpdateCon=(RelativeLayout)findViewById(R.id.versionUpdateCon);
		versionUpdateCon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The update dialog is shown only when the data center reports a newer version;
				// otherwise the click does nothing.
				if(DataCenter.getInstance().checkHasNewVersion()){
					AppVersionUpdate appUpdate=new AppVersionUpdate(mContext);
					appUpdate.showUpdateInfo();
				}
			}
		});
		hospital_address=(RelativeLayout)findViewById(R.id.hospital_address);
		hospital_address.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext,AddressActivity.class);
				startActivity(it);
			}
		});
		aboutUsCon=(RelativeLayout)findViewById(R.id.aboutUsCon);
		aboutUsCon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// flipper is assigned at the end of onCreate, which happens before any click can
				// reach this listener.
				flipper.setInAnimation(getApplicationContext(), R.drawable.push_left_in);
				flipper.setOutAnimation(getApplicationContext(), R.drawable.push_left_out);
				flipper.setDisplayedChild(1);
				title.setText("关于我们");
			}
		});
		newversionTxt =(TextView)findViewById(R.id.newversionTxt);
		helpPhoneCon=(RelativeLayout)findViewById(R.id.helpPhoneCon);
		helpPhoneCon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				call();
			}
		});
		flipper=(ViewFlipper)findViewById(R.id.appSettingFlipper);
	}
	
	private void call(){ 
	    Intent intent = new Intent(); 
	    // The DIAL action opens the dialer with the number filled in but does not place the call,
	    // so no call permission is needed.
	    intent.setAction("android.intent.action.DIAL"); 
	    intent.setData(Uri.parse("tel:000-0000-0000")); 
	    startActivity(intent);
	}  
	
	protected void onResume() {
		super.onResume();
		checkNewVersion(); //每次回到此页面都检查新版本
	}
	
	private void checkNewVersion(){
		try{
			String pkName = mContext.getPackageName();  
		    // getPackageInfo can throw if the package name is not found; the empty catch then
		    // leaves the version text as it was.
		    String versionName =mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
		    if(DataCenter.getInstance().checkHasNewVersion()) {
		    	newversionTxt.setTextColor(getResources().getColor(R.color.red));
		    	newversionTxt.setText("发现新版本,点此处更新(当前:"+versionName+")");
		    }else{
		    	newversionTxt.setTextColor(getResources().getColor(R.color.bluegreen));
		    	newversionTxt.setText("已经是最新版本了("+versionName+")");
		    }
		}catch(Exception e){}
	}
	
	public void finish(){
		// If finish runs before onCreate has looked up the flipper, flipper is null and the screen
		// simply closes.
		if(flipper!=null && flipper.getDisplayedChild()==1){
			flipper.setInAnimation(getApplicationContext(), R.drawable.push_right_in);
			flipper.setOutAnimation(getApplicationContext(), R.drawable.push_right_out);
			// The right-side animations mirror the forward slide used when the about page opened.
			flipper.setDisplayedChild(0);
			title.setText("更多...");
		}else{
			super.finish();
		}
	}
}
