/*
 * Runs sign-up and password reset on one ViewFlipper. Child 0 takes the name and phone, and child
 * 1 appears when a code request or a submit returns status 300. Child 2 takes the SMS code and the
 * new password, child 3 takes the phone for a reset, and child 4 follows a completed sign-up. Each
 * step calls ServerProxy with a BaseAsyncResponseHandler whose onSuccess picks the next child. The
 * shared force field carries the mode from the code request into submitCode. After sign-up, login
 * chains a device update, the favourites load and saving the real name.
 */
package com.calneno.huatuoyouyue.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.loopj.android.http.PersistentCookieStore;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.HttpUtil;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.TimeCount;
import com.calneno.huatuoyouyue.vo.DoctorInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppBaseActivity {

	/**
	 * Screen metrics, used to turn the 30 dp return-button size into pixels.
	 */
	DisplayMetrics metrics;
	/**
	 * Read from the isForgetPwd extra; it sets the starting child and the title, and decides
	 * whether a successful submit finishes the screen or shows child 4.
	 */
	private Boolean isForgetPwd = false;
	/**
	 * True from the moment register sends a code request until that request's onSuccess runs;
	 * while it is true, register skips the network and jumps straight to child 2.
	 */
	private Boolean veriCodeIsRequest = false;
	/**
	 * Phone typed on the reset page; login prefers it over numberInput when it is non-empty.
	 */
	private String forgotPhone;
	private EditText nameInput, numberInput, verifyInput, pwdInput, pwdAgainInput;
	private ViewFlipper viewFlipper;
	private String force; //0-正常注册（默认），1-强刷，2-忘记密码
	/**
	 * Values compared with and assigned to force; onCreate starts force at force0.
	 */
	private String force1 = "1";
	private String force0 = "0";
	private String force2 = "2";
	private Button registerBtn, completeRegisterBtn,registerLoginBtn,
			continueRegisterBtn,verifyAgainBtn;
	/**
	 * Shared 60 s countdown that drives verifyAgainBtn; startCountDown starts it and onDestroy
	 * cancels it.
	 */
	private TimeCount time;
	/**
	 * Holds the number the code was sent to; the resend button reads its text, so each path sets
	 * it before showing child 2.
	 */
	private TextView registerPhoneNumTxt;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView(7, R.layout.activity_register,
				R.layout.titlebar_child, "注册");
		mContext = this;
		// Extras are optional; with no bundle, isForgetPwd stays false and the screen starts as a
		// normal sign-up.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.isForgetPwd = bundle.getBoolean("isForgetPwd");
		}
		metrics = CommonUtil.getDisplayMetricsByContext(this.mContext);
		this.returnBtn.setBackgroundResource(R.drawable.title_main_icon);
		ViewGroup.LayoutParams params = this.returnBtn.getLayoutParams();
		// Converts 30 dp to pixels by density, so at density 2.0 the button becomes 60 x 60 px.
		params.width = (int) (metrics.density * 30);
		params.height = (int) (metrics.density * 30);
		this.returnBtn.setLayoutParams(params);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.registerFlipper);
		if (this.isForgetPwd) {
			this.setFilpperIndex(3);
		} else {
			this.setFilpperIndex(0);
		}
		// Every visit starts in normal-registration mode; the continue and reset paths switch to
		// force1 later.
		force = force0;
		Button fotgotBtn = (Button) this.findViewById(R.id.fotgotBtn);
		fotgotBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText phoneNumberInput = (EditText) findViewById(R.id.forgotInputTxt);
				String phone = phoneNumberInput.getText().toString();
				if (phone.length() == 0) {
					CommonUtil.showToask(mContext, "手机号码不能为空！");
				} else {
					// Reset code requests start with force2; the handler may switch the field to
					// force1.
					sendForgotVeriCode(phone, force2);
				}
			}
		});
		this.registerBtn = (Button) this
				.findViewById(R.id.registerBtn);
		// The listener reads nameInput and numberInput only at click time, and both are assigned
		// below before onCreate returns.
		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (nameInput.getText().length() == 0) {
					CommonUtil.showToask(mContext, "姓名不能为空！");
				}else if (numberInput.getText().length() == 0){
					CommonUtil.showToask(mContext, "手机号码不能为空！");
				}else {
					register(force);
				}
			}
		});
		nameInput = (EditText)findViewById(R.id.register_realname);
		numberInput = (EditText) this
				.findViewById(R.id.register_phonenumber);

		verifyInput = (EditText) this
				.findViewById(R.id.veriCodeInput);

		pwdInput = (EditText) this
				.findViewById(R.id.setPwdInput);

		pwdAgainInput = (EditText) this
				.findViewById(R.id.ensurePwdInput);
			
		registerPhoneNumTxt = (TextView) this.findViewById(R.id.registerPhoneNumTxt);

		completeRegisterBtn = (Button) this.findViewById(R.id.completeRegisterBtn);
		completeRegisterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwdAgain =  pwdAgainInput.getText().toString();
				String password = pwdInput.getText().toString();
				if (pwdAgain.length() == 0) {
					CommonUtil.showToask(mContext, "请输入密码");
				} else if (pwdAgain.equals(password)
						&& pwdAgain.length() > 0) {
					// Sends the code and the confirmed password; submitRegister takes force from
					// the field.
					submitRegister(verifyInput.getText().toString(), pwdAgain);
				} else {
					CommonUtil.showToask(mContext, "两次输入的密码不一致，请重新核对密码！");
				}
			}
		});
		
		verifyAgainBtn = (Button) this.findViewById(R.id.verifyGetBtn);
		verifyAgainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {				
				BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (this.isSuccess()) {
							startCountDown();
						}
					}
				};
				handler.mContext = mContext;
				handler.showWaiting = true;
				// Resends to the number shown on child 2 rather than numberInput, so it also
				// serves the reset path, and always passes "1" as force; the countdown restarts
				// only when the server reports success.
				ServerProxy.getInstance().sendVeriCode(
						registerPhoneNumTxt.getText().toString(), "1","1","", handler);
				
			}
		});
		
		registerLoginBtn = (Button) this.findViewById(R.id.registerLoginBtn);
		registerLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes this screen without animation before opening LoginActivity with
				// singleFinish false.
				finishWithoutAnimate();
				Intent intent = new Intent(mContext, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("singleFinish", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		continueRegisterBtn = (Button) this.findViewById(R.id.continueRegisterBtn);
		continueRegisterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Confirming on child 1 retries the code request with force1; the status-300 reply
				// has already reset veriCodeIsRequest, so the request is really sent.
				force  = force1;
				register(force);
			}
		});
		
		// 60000 ms in total with 1000 ms ticks, which is 60 ticks; the timer is handed the resend
		// button to drive.
		time = new TimeCount(60000, 1000);
		time.btn = this.verifyAgainBtn;
		Button backtoLoginBtn = (Button) this.findViewById(R.id.backtoLoginBtn);
		backtoLoginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button gotoLoginBtn = (Button) this.findViewById(R.id.gotoLoginBtn);
		gotoLoginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				login();
			}
		});
		
		Button backtoRegisterBtn = (Button) this.findViewById(R.id.backtoRegisterBtn);
		backtoRegisterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switches the flipper directly, so the title that setFilpperIndex would set is
				// not refreshed.
				viewFlipper.setDisplayedChild(0);
			}
		});
		
		TextView telTxt = (TextView)this.findViewById(R.id.registerPhoneCallTxt);
		String tel = "如果多次未收到验证码，请尝试用注册手机拨号获取验证码。点击立刻拨号";
		SpannableStringBuilder htmlSpannable= new SpannableStringBuilder(tel);
		// Makes characters 27 to 33 of tel (end exclusive) a link that opens the dialer with a
		// fixed number; these offsets must change whenever the text does.
		htmlSpannable.setSpan(new ClickableSpan() {			
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
	             intent.setAction(Intent.ACTION_DIAL);	            
	             intent.setData(Uri.parse("tel:555-0100"));   
	             startActivity(intent);
			}
		}, 27, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		telTxt.setText(htmlSpannable);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		telTxt.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	
	
	/**
	 * Clickable span that opens the dialer pre-filled with a fixed tel: URI.
	 */
	private class MyURLSpan extends ClickableSpan {
	    private String mUrl;
	    MyURLSpan(String url) {
	        mUrl = url;
	    }
	 
	    @Override
	    public void onClick(View widget) {
	    	Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);	            
            intent.setData(Uri.parse("tel:555-0101"));   
            startActivity(intent);
	    }
	}
	 
	/**
	 * Lays a ClickableSpan over the same range, with the same flags, as urlSpan so that a tap
	 * dials a fixed number; the URLSpan itself stays in the builder.
	 */
	private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
	                                final URLSpan urlSpan)
	{
	    int start = clickableHtmlBuilder.getSpanStart(urlSpan);
	    int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
	    int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
	    ClickableSpan clickableSpan = new ClickableSpan() {            
	        public void onClick(View view) {
	        	Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_DIAL);	            
	            intent.setData(Uri.parse("tel:555-0101"));   
	            startActivity(intent);
	        }
	    };
	    clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
	}
	
	/**
	 * Parses tel as HTML and passes every URLSpan it finds to setLinkClickable; it returns the
	 * builder so the added spans come with it.
	 */
	private CharSequence getClickableHtml(String tel) {  
		Spanned spannedHtml = Html.fromHtml(tel);
		SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
	    URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
	    for(final URLSpan span : urls) {
	        setLinkClickable(clickableHtmlBuilder, span);
	    }
	    return clickableHtmlBuilder;
	}
	/**
	 * Shows the child at index if the flipper is bound, then sets the title: index 3 always reads
	 * as password reset, and the other indexes follow isForgetPwd.
	 */
	private void setFilpperIndex(int index){
		if(viewFlipper != null){
			viewFlipper.setDisplayedChild(index);
		}
		if(index == 3){
			title.setText("忘记密码");
		}else{
			title.setText(isForgetPwd ? "忘记密码" : "注册");
		}
	}
	
	/**
	 * Submits the code and password under the current force; success finishes the reset path or
	 * shows child 4 after a sign-up.
	 */
	private void submitRegister(String code,String password){
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (this.isSuccess()) {
					if (isForgetPwd) {
						finish();
					} else {						
						setFilpperIndex(4);
					}
				} else if(this.getStatu() == 300){
					// Starts empty so that a reply without s.m falls through to the child-1 branch
					// instead of stopping here.
					String msg = "";
					try {
						msg = getJOject().getJSONObject("s").getString("m");
					} catch (Exception e) {
					}
					// A wrong password keeps the user on the current page with only a toast.
					if(msg.equals("InvalidPassword")){
						CommonUtil.showToask(mContext, "密码出错，请重新输入!");
						return;
					}
					// Any other 300 reply is handled like an already-registered number: slide back
					// to child 1 and show the number from numberInput.
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					setFilpperIndex(1);
					TextView registerContinueNumTxt = (TextView)findViewById(R.id.registerContinueNumTxt);
					registerContinueNumTxt.setText(numberInput.getText().toString());
					CommonUtil.hideKeyBoard(RegisterActivity.this);
				}

			}

		};
		handler.mContext = this.mContext;
		// force holds what the last code request left: force0 for a new account, or force1 after
		// continuing or a reset.
		ServerProxy.getInstance().submitCode(code, password, "1", force, CommonUtil.getDeviceId(mContext),handler);
	}	
	
	private void login(){
    	BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			
			public void onSuccess(String content) {
				super.onSuccess(content);				
				if (this.isSuccess()) {
					// Marks the session as logged in before the follow-up requests start, then
					// parses the cookies the login reply stored.
					DataCenter.getInstance().isLogin = true;
					updateDevice();
					getCollection(mContext);
					registerRealName();
					PersistentCookieStore cookieStore = (PersistentCookieStore) HttpUtil.getClient().getHttpContext().getAttribute("http.cookie-store");
					DataCenter.getInstance().parseLoginCookie(cookieStore);
				}
			}
		};
		
		handler.mContext = this.mContext;
		handler.showWaiting = true;
		// Installs a fresh PersistentCookieStore before the request so the login cookies land in
		// it; the success handler reads the same store back from the client's HTTP context.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		HttpUtil.getClient().setCookieStore(cookieStore);
		String phone = this.numberInput.getText().toString();
		// On the reset path numberInput may be empty, so the phone saved by sendForgotVeriCode
		// takes priority.
		if(forgotPhone!= null && forgotPhone.length() > 0 ){
			phone = forgotPhone;
		}
		String pwd = this.pwdInput.getText().toString();
		ServerProxy.getInstance().login(phone,pwd,CommonUtil.getDeviceId(mContext),
				handler);
	
    }
	
//提交个人信息
	private void registerRealName(){				
		// An empty name means child 0 was never filled, as on the reset path, so it only confirms
		// the password change and goes to MainActivity.
		String name = nameInput.getText().toString();
		if(name.length() == 0 ){
			CommonUtil.showToask(mContext, "密码设置成功！");
			this.finish();
			Intent intent = new Intent(mContext,MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity so the sign-up
			// screens do not stay on the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		}
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (this.isSuccess()) {	
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("注册成功");
					alert.setMessage("注册成功！是否继续绑定健康卡？");
					DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							Intent intent = new Intent(mContext,MyHealthCardActivity.class);
							Bundle bundle = new Bundle();
							// Opens MyHealthCardActivity on its flipper child 1.
							bundle.putInt("flipperIndex", 1);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					};
					
					DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							Intent intent = new Intent(mContext,MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					};
					alert.setPositiveButton("现在绑定健康卡", listener1);
					alert.setNegativeButton("暂时不绑定", listener2);
					alert.show();
				}

			}
		};
		handler.mContext = this.mContext;
		handler.showWaiting = true;

		// Sends only the name; the other profile fields go out as empty strings.
		ServerProxy.getInstance().modifyUserInfo(name,"","","","","",handler);		
	}
	
	/**
	 * Device registration with no waiting dialog; its reply is checked but nothing acts on the
	 * result.
	 */
	private void updateDevice(){
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				this.isSuccess();
			}
		};
		handler.mContext = this.mContext;
		handler.showWaiting = false;
		handler.requestName = "updateDevice";
		ServerProxy.getInstance().updateDevice(CommonUtil.getDeviceId(mContext),handler);
	}
	
	//获取收藏
	private void getCollection(final Context context){
		// Loads favourite doctors into DataCenter without alerts or a waiting dialog.
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){
			public void onSuccess(String content){
				super.onSuccess(content);
				if(this.isSuccess()){
					try{
						JSONObject jData = this.getJOject().getJSONObject("data");
						ArrayList<DoctorInfo> docList = new ArrayList<DoctorInfo>();
						JSONArray jArry = jData.getJSONArray("list");
						int length = jArry.length();
						for(int i = 0; i < length;i++){
							DoctorInfo info = new DoctorInfo();
							info.initWithJson(jArry.getJSONObject(i));
							docList.add(info);
						}
						// Assigned after the loop, so an empty list also replaces the previous
						// favDoctorList, and a parse error part-way keeps the previous list.
						DataCenter.getInstance().favDoctorList = docList;
						
						
					}catch(Exception e){
					}
				}else{					
					// A failed reply clears the favourites to an empty list.
					DataCenter.getInstance().favDoctorList = new ArrayList<DoctorInfo>();
				}
			}
		};
		handler.defaultShowAlert = false;
		handler.mContext = context;
		handler.showWaiting = false;
		handler.requestName = "getFavDoctor";
		ServerProxy.getInstance().getFavDoctor(handler);
	}
	
	/**
	 * Disables and selects the resend button, then starts the 60 s timer.
	 */
	private void startCountDown(){
		if(verifyAgainBtn != null){
			verifyAgainBtn.setEnabled(false);
			verifyAgainBtn.setSelected(true);
		}
		time.start();
	}
	
	/**
	 * Saves the phone for login, then asks for a reset code with the given force.
	 */
	private void sendForgotVeriCode(String phone,String force){
		this.forgotPhone = phone;
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(){
			public void onSuccess(String content){
				super.onSuccess(content);
				if(this.isSuccess()){
					RegisterActivity.this.force = force1;
					CommonUtil.hideKeyBoard(RegisterActivity.this);
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					setFilpperIndex(2);
					registerPhoneNumTxt.setText(forgotPhone);
					startCountDown();
				}		
				else if(this.getStatu() == 300){
					try{
						JSONObject sData = this.getJOject().getJSONObject("s");
						String msg = sData.getString("m");
						// This 300 message means the number already has an account, which a reset
						// needs. It switches to force1 and resends with this same handler, so the
						// second reply runs this onSuccess again. It also moves to child 2 at
						// once.
						if(msg.equals("手机号码已经注册") && forgotPhone.length()>0){
							RegisterActivity.this.force = force1;
							ServerProxy.getInstance().sendVeriCode(forgotPhone, "1", RegisterActivity.this.force, "null", this);
							CommonUtil.hideKeyBoard(RegisterActivity.this);
							viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
							viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
							setFilpperIndex(2);
							registerPhoneNumTxt.setText(forgotPhone);
							startCountDown();
						}else{
							// Any other 300 message is reported as a number that has never been
							// registered.
							AlertDialog.Builder binder = new AlertDialog.Builder(mContext);
							binder.setTitle("错误");
							binder.setMessage("该手机号码尚未注册过！");
							binder.setPositiveButton("确定", null);
							binder.show();
						}
					}catch(Exception e){}
				}
			}
		};
		handler.mContext = this.mContext;
		handler.showWaiting = true;
		ServerProxy.getInstance().sendVeriCode(phone, "1",force, "null", handler);
	}
	
	private void stopCountDown(){
		time.cancel();
	}
	
	/**
	 * Requests a code for numberInput under the given force. Success moves to child 2 and starts
	 * the countdown, and status 300 moves to child 1.
	 */
	private void register(String force){
		
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Cleared on every reply so the next register call sends a fresh request.
				veriCodeIsRequest = false;
				if (this.isSuccess()) {
					CommonUtil.hideKeyBoard(RegisterActivity.this);
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					setFilpperIndex(2);
					registerPhoneNumTxt.setText(numberInput.getText().toString());
					startCountDown();
				} else if(this.getStatu() == 300){
					CommonUtil.hideKeyBoard(RegisterActivity.this);
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					setFilpperIndex(1);
					TextView registerContinueNumTxt = (TextView)findViewById(R.id.registerContinueNumTxt);
					registerContinueNumTxt.setText(numberInput.getText().toString());
				}
			}
		};

		handler.mContext = this.mContext;
		handler.showWaiting = true;

		// A request is still open, so it just shows child 2 again without sending another code.
		if (veriCodeIsRequest) {
			CommonUtil.hideKeyBoard(RegisterActivity.this);
			viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
			viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
			setFilpperIndex(2);
			registerPhoneNumTxt.setText(numberInput.getText().toString());
		} else {
			veriCodeIsRequest = true;
			ServerProxy.getInstance().sendVeriCode(
					numberInput.getText().toString(), "1", force, "", handler);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space hides the keyboard.
		CommonUtil.hideKeyBoard(this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so the timer stops ticking once the screen is destroyed.
		stopCountDown();
		super.onDestroy();
	}
}
