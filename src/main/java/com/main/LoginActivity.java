/*
 * Signs the user in and then loads their data step by step before closing. A tap on login installs
 * a new persistent cookie store and sends the account, the password and the device id. On success,
 * the credentials are saved, the user is marked as logged in, and the device update and profile
 * requests are sent; the cookie store is also read. The profile response fills DataCenter and then
 * asks for the favourite doctors, and that response closes the screen. When the screen is opened
 * with singleFinish set to false, MainActivity is also brought forward. If the user is already
 * logged in, the screen closes at once.
 */
package com.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.HttpUtil;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.vo.DoctorInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppBaseActivity {

	private Button opBtn;
	private Button loginBtn;
	private TextView forgotPwdBtn;
	private Button registerBtn;
	private EditText accInput;
	private EditText pwdInput;
	/**
	 * Defaults to true. An extras bundle without this key reads as false, because
	 * Bundle.getBoolean falls back to false.
	 */
	private Boolean singleFinish=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(7,R.layout.activity_login,R.layout.titlebar_child_rightbtn,"登录");
		mContext=this;
		if(DataCenter.getInstance().isLogin){
			finish();
		}
		else{
			Bundle bundle=this.getIntent().getExtras();
			if(bundle!=null){
				singleFinish=bundle.getBoolean("singleFinish");
			}
			opBtn=(Button) mWindow.findViewById(R.id.titleBarOpBtn);
			opBtn.setText("注册");
			opBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title-bar button and the register button both open registration with no
					// extras, while the forgot-password link passes isForgetPwd.
					Intent intent=new Intent(mContext,RegisterActivity.class);
			    	startActivity(intent);
				}
			});
			loginBtn=(Button) this.findViewById(R.id.loginBtn);
			loginBtn.setOnClickListener(loginClick);
			forgotPwdBtn=(TextView) this.findViewById(R.id.forgotPwdBtn);
			forgotPwdBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,RegisterActivity.class);
					Bundle bundle=new Bundle();
					bundle.putBoolean("isForgetPwd", true);
					intent.putExtras(bundle);
			    	startActivity(intent);
				}
			});
			registerBtn=(Button) this.findViewById(R.id.loginRegisterBtn);
			registerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,RegisterActivity.class);
			    	startActivity(intent);
				}
			});
			accInput=(EditText) this.findViewById(R.id.login_accountInput);
			pwdInput=(EditText) this.findViewById(R.id.login_pwdInput);
			returnBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving through the return button or the back key both set resumeTag to 0
					// before closing.
					DataCenter.getInstance().resumeTag=0;
					finish();
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Only the first back event is handled here; repeated key events while the key is held go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			DataCenter.getInstance().resumeTag=0;
	        finish();
	        return true;  
	    }
		else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		accInput.clearFocus();
		accInput.requestFocus();
		// Each time the screen resumes, the account field is filled again from the stored login
		// account.
		accInput.setText(DataCenter.getInstance().getLoginAcc(mContext));
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		// toggleSoftInput switches the keyboard's shown state rather than forcing it open.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	View.OnClickListener loginClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseAsyncResponseHandler responseFunc = new BaseAsyncResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					boolean loginStatus = super.isSuccess();
					if (loginStatus) {
						DataCenter.getInstance().saveLoginACC(mContext, accInput.getText().toString());
						DataCenter.getInstance().saveLoginPWD(mContext, pwdInput.getText().toString());
						DataCenter.getInstance().isLogin=true;
						// The device update and the profile request are both sent without waiting
						// for each other; only the profile request leads on to closing the screen.
						updateDevice();
						getUserInfo();
						// Reads back the cookie store kept in the shared client's HTTP context and
						// hands it to DataCenter to parse the login cookies.
						PersistentCookieStore cookies = (PersistentCookieStore) HttpUtil.getClient().getHttpContext().getAttribute("http.cookie-store");
						DataCenter.getInstance().parseLoginCookie(cookies);
					}
				}
			};
			responseFunc.mContext = mContext;
			responseFunc.showWaiting = true;
			responseFunc.requestName="login";
			responseFunc.defaultShowAlert = true;
			// A new cookie store is attached to the shared HTTP client before each login request,
			// so the session cookies from this login are the ones saved.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(LoginActivity.this);  
			HttpUtil.getClient().setCookieStore(myCookieStore);
			ServerProxy.getInstance().login(accInput.getText().toString(), pwdInput.getText().toString(),
					CommonUtil.getDeviceId(mContext), responseFunc);
		}
	};
	/**
	 * Registers this device's id with the server; the response is not acted on.
	 */
	private void updateDevice(){
		BaseAsyncResponseHandler onupdateDevice=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean isSuccess = super.isSuccess();
				if(isSuccess){
				}
			}
		};
		onupdateDevice.mContext=mContext;
		onupdateDevice.showWaiting=false;
		onupdateDevice.requestName="updateDevice";
		ServerProxy.getInstance().updateDevice(CommonUtil.getDeviceId(mContext),onupdateDevice);
	}
	/**
	 * Fetches the profile into DataCenter and then asks for the favourite doctors. If parsing
	 * throws, that request is skipped and the screen stays open.
	 */
	void getUserInfo(){
		BaseAsyncResponseHandler responesFunc=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				boolean ret=super.isSuccess();
				if(ret){
					try{
						DataCenter dt=DataCenter.getInstance();
						JSONObject jAll=super.getJOject();
						JSONObject jItem=jAll.getJSONObject("data");
						if(jItem!=null){
							dt.initMyInfo(jItem,mContext);
							dt.myName=jItem.getString("nick");
							dt.myPhone=jItem.getString("phone");
							dt.myArea=jItem.getString("area");
							dt.myAdress=jItem.getString("place");
							dt.myBirthday=jItem.getString("birthday");
							dt.mylogo=jItem.getString("logoUrl");
						}
						getCollection(mContext);
					}
					catch(Exception e){
					}
				}
				else{
					// Status 100 on a failed profile request closes the screen without loading the
					// favourites.
					if(getStatu()==100){
						finish();
					}
				}
			}
		};
		responesFunc.requestName="getUserInfo";
		responesFunc.showWaiting=true;
		responesFunc.mContext=mContext;
		ServerProxy.getInstance().getUserInfo(responesFunc);
	}
	/**
	 * Loads the favourite doctors into DataCenter and closes the screen. A failed status leaves an
	 * empty favourites list and never opens MainActivity.
	 */
	private void getCollection(Context mcontext){
		BaseAsyncResponseHandler OnAck=new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				boolean ret=super.isSuccess();
				if(ret){
					try{
						JSONObject jAll=super.getJOject();
						JSONObject jItem=jAll.getJSONObject("data");
						ArrayList<DoctorInfo> list=new ArrayList<DoctorInfo>();
						JSONArray jarray=jItem.getJSONArray("list");
						int len=jarray.length();
						for(int i=0;i<len;i++){
							DoctorInfo vo=new DoctorInfo();
							vo.initWithJson(jarray.getJSONObject(i));
							list.add(vo);
						}
						DataCenter.getInstance().favDoctorList=list;
						finish();
						if(!singleFinish){
							Intent it=new Intent(mContext,MainActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front
							// and clears the screens above it.
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	startActivity(it);
						}
					}
					catch(Exception e){
						
					}
				}
				else{
					DataCenter.getInstance().favDoctorList=new ArrayList<DoctorInfo>();
					finish();
				}
			}
		};
		OnAck.defaultShowAlert=false;
		OnAck.mContext=mcontext;
		OnAck.showWaiting=false;
		OnAck.requestName="getFavDoctor";
		ServerProxy.getInstance().getFavDoctor(OnAck);
	}
}
