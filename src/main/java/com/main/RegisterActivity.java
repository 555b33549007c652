/*
 * Runs phone-number registration and password reset as pages of one ViewFlipper, plus a login step
 * once a password is set. register() or sendForgotVeriCode() asks the server for a verification
 * code and moves to page 2, where submitRegister() sends code and password; login() then signs in
 * and chains device update, favourite loading and the real-name step. The fields force,
 * forgotPhone and veriCodeIsRequest carry state between these callbacks, so the order of server
 * replies decides which page is shown. A single 60-second TimeCount throttles the resend button
 * and is cancelled in onDestroy.
 */
package com.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.loopj.android.http.PersistentCookieStore;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.HttpUtil;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.TimeCount;
import com.vo.DoctorInfo;

import java.util.ArrayList;

import org.apache.http.client.protocol.ClientContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppBaseActivity {

	private ViewFlipper viewFlipper;
	/**
	 * veriCodeIsRequest is set true just before register() sends a code request and reset to false
	 * in any onSuccess of that request, so it is true only while a request is in flight.
	 * isForgetPwd comes from the starting Intent and picks the forgotten-password pages and title.
	 */
	private Boolean veriCodeIsRequest = false, isForgetPwd = false;
	private EditText nameInput, numberInput, verifyInput, pwdInput,
			pwdAgainInput;
	private Button registerBtn, completeRegisterBtn, verifyAgainBtn,
			registerLoginBtn, continueRegisterBtn;
	private TextView registerPhoneNumTxt;
	/**
	 * force is the mode string sent with both sendVeriCode and submitCode; it starts as "0" and
	 * becomes "1" after the continue button or a successful forgotten-password request.
	 * forgotPhone holds the number typed on the reset page so login() can use it.
	 */
	private String force, forgotPhone;
	private String force1 = "1";
	private String force0 = "0";
	private String force2 = "2";
	/**
	 * time is bound to verifyAgainBtn and is cancelled in onDestroy.
	 */
	private TimeCount time;
	DisplayMetrics metrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(7, R.layout.activity_register, R.layout.titlebar_child, "注册");
		mContext = this;
		Bundle bundle = this.getIntent().getExtras();
		// Without extras isForgetPwd keeps its false default and the registration pages are shown.
		if (bundle != null) {
			isForgetPwd = bundle.getBoolean("isForgetPwd");
		}
		metrics = CommonUtil.getDisplayMetricsByContext(mContext);

		returnBtn.setBackgroundResource(R.drawable.title_main_icon);

		ViewGroup.LayoutParams params = returnBtn.getLayoutParams();
		// The cast applies after multiplying. Density 1.5 gives 45 px, and density 3.0 gives
		// 90 px.
		params.width = (int) (metrics.density * 30);
		params.height = (int) (metrics.density * 30);
		returnBtn.setLayoutParams(params);

		viewFlipper = (ViewFlipper) findViewById(R.id.registerFlipper);
		// setFilpperIndex writes to title, so it must run after initView has set up the title bar.
		if (isForgetPwd) {
			setFilpperIndex(3);
		} else {
			setFilpperIndex(0);
		}

		// Every new screen starts in plain registration mode, force "0".
		force = force0;
		Button fotgotBtn = (Button) findViewById(R.id.fotgotBtn);
		fotgotBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText txt = (EditText) findViewById(R.id.forgotInputTxt);
				String phone = txt.getText().toString();
				// Only emptiness is checked; any non-empty text is sent to the server as the phone
				// number.
				if (phone.length() == 0) {
					CommonUtil.showToask(mContext, "手机号码不能为空！");
				} else {
					// The reset flow asks for its code with force "2", unlike registration, which
					// uses "0" or "1".
					sendForgotVeriCode(phone, force2);
				}
			}
		});

		registerBtn = (Button) findViewById(R.id.registerBtn);
		// nameInput and numberInput are looked up further down; this works because a click can
		// only arrive after onCreate has returned.
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (nameInput.getText().length() == 0) {
					CommonUtil.showToask(mContext, "姓名不能为空！");
				} else if (numberInput.getText().length() == 0) {
					CommonUtil.showToask(mContext, "手机号码不能为空！");
				} else {
					register(force);
				}
			}
		});

		nameInput = (EditText) findViewById(R.id.register_realname);
		numberInput = (EditText) findViewById(R.id.register_phonenumber);
		verifyInput = (EditText) findViewById(R.id.veriCodeInput);
		pwdInput = (EditText) findViewById(R.id.setPwdInput);
		pwdAgainInput = (EditText) findViewById(R.id.ensurePwdInput);
		registerPhoneNumTxt = (TextView) findViewById(R.id.registerPhoneNumTxt);
		completeRegisterBtn = (Button) findViewById(R.id.completeRegisterBtn);
		completeRegisterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pwd1 is the confirmation field. Because the second branch needs both strings
				// equal, a non-empty confirmation also proves the first field non-empty; "abc"
				// against "abd" falls to the mismatch toast.
				String pwd1 = pwdAgainInput.getText().toString();
				String pwd2 = pwdInput.getText().toString();
				if (pwd1.length() == 0) {
					CommonUtil.showToask(mContext, "请输入密码");
				} else if (pwd1.equals(pwd2) && pwd1.length() > 0) {
					submitRegister(verifyInput.getText().toString(), pwd1);
				} else {
					CommonUtil.showToask(mContext, "两次输入的密码不一致，请重新核对密码！");
				}
			}
		});

		verifyAgainBtn = (Button) findViewById(R.id.verifyGetBtn);
		verifyAgainBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resending restarts the countdown only when the server reports success, so a
				// failed resend leaves the button as it is.
				BaseAsyncResponseHandler responseFunc = new BaseAsyncResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (isSuccess()) {
							startCountDown();
						}
					}
				};
				responseFunc.mContext = mContext;
				responseFunc.showWaiting = true;
				// The resend always passes "1" as the mode argument, whatever force currently
				// holds.
				ServerProxy.getInstance().sendVeriCode(
						registerPhoneNumTxt.getText().toString(), "1", "1", "",
						responseFunc);
			}
		});

		registerLoginBtn = (Button) findViewById(R.id.registerLoginBtn);
		registerLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This screen closes first, then LoginActivity opens with singleFinish set to
				// false.
				finishWithoutAnimate();
				Intent intent = new Intent(mContext, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("singleFinish", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		continueRegisterBtn = (Button) findViewById(R.id.continueRegisterBtn);
		continueRegisterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				force = force1;
				register(force);
			}
		});

		// 60000 ms in 1000 ms steps gives 60 ticks before the timer finishes.
		time = new TimeCount(60000, 1000);
		time.btn = verifyAgainBtn;

		Button btn = (Button) findViewById(R.id.backtoLoginBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn1 = (Button) findViewById(R.id.gotoLoginBtn);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		Button btn2 = (Button) findViewById(R.id.backtoRegisterBtn);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the flipper directly instead of through setFilpperIndex, so the title
				// keeps its current text.
				viewFlipper.setDisplayedChild(0);
			}
		});

		TextView registerPhoneCallTxt = (TextView) findViewById(R.id.registerPhoneCallTxt);
		String htmlText = "如果多次未收到验证码，请尝试用注册手机拨号获取验证码。点击立刻拨号";

		// "点击立刻拨号" starts at index 27 and is made clickable
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlText);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// start the call.
				intent.setData(Uri.parse("tel:0000-00000001"));
				startActivity(intent);
			}
		};
		// The span runs from index 27 to the end of the text, so only the trailing phrase reacts
		// to taps.
		strBuilder.setSpan(clickableSpan, 27, htmlText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		registerPhoneCallTxt.setText(strBuilder);
		// LinkMovementMethod is what routes taps on the TextView to the ClickableSpan; without it
		// the text would not react to taps.
		registerPhoneCallTxt.setMovementMethod(LinkMovementMethod
				.getInstance());
	}

	/**
	 * Puts a ClickableSpan over the same start, end and flags as the given URLSpan. Its click
	 * dials a fixed number, whatever address the URLSpan holds.
	 */
	private void setLinkClickable(
			final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
		int start = clickableHtmlBuilder.getSpanStart(urlSpan);
		int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
		int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:0000-00000002"));
				startActivity(intent);
			}

		};
		clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
	}

	/**
	 * Parses the HTML, collects every URLSpan across the whole text and lets setLinkClickable
	 * cover each one.
	 */
	private CharSequence getClickableHtml(String html) {
		Spanned spannedHtml = Html.fromHtml(html);
		SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(
				spannedHtml);
		URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(),
				URLSpan.class);
		for (final URLSpan span : urls) {
			setLinkClickable(clickableHtmlBuilder, span);
		}
		return clickableHtmlBuilder;
	}

	/**
	 * Page 3 is always titled as password reset; any other page uses the title chosen by
	 * isForgetPwd. A null flipper skips the page switch but the title is still set.
	 */
	private void setFilpperIndex(int index) {
		if (viewFlipper != null)
			viewFlipper.setDisplayedChild(index);

		if (index == 3) {
			title.setText("忘记密码");
		} else {
			title.setText(isForgetPwd ? "忘记密码" : "注册");
		}
	}

	/**
	 * On success the reset flow closes the screen and registration moves to page 4. A status of
	 * 300 with message "InvalidPassword" only shows a toast; any other 300 reply, including one
	 * whose message cannot be read (why stays ""), moves to page 1 with the entered number.
	 */
	private void submitRegister(String code, final String pwd) {
		BaseAsyncResponseHandler responseFunc = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (isSuccess()) {
					if (isForgetPwd) {
						finish();
					} else {
						setFilpperIndex(4);
					}
				} else if (getStatu() == 300) {
					String why = "";
					try {
						why = getJOject().getJSONObject("s").getString("m");
					} catch (Exception e) {
					}
					if (why.equals("InvalidPassword")) {
						CommonUtil.showToask(mContext, "密码出错，请重新输入!");
					} else {
						viewFlipper.setInAnimation(getApplicationContext(),
								R.drawable.push_left_in);
						viewFlipper.setOutAnimation(getApplicationContext(),
								R.drawable.push_left_out);
						setFilpperIndex(1);
						TextView txt = (TextView) findViewById(R.id.registerContinueNumTxt);
						txt.setText(numberInput.getText().toString());
						CommonUtil.hideKeyBoard(RegisterActivity.this);
					}
				}
			}
		};
		responseFunc.mContext = mContext;
		// The current force value is sent along, so a submit after the continue button goes out
		// with "1".
		ServerProxy.getInstance().submitCode(code, pwd, "1", force,
				CommonUtil.getDeviceId(mContext), responseFunc);
	}

	/**
	 * A fresh PersistentCookieStore is installed before the request so the login response cookies
	 * land in it; on success the store is read back from the client's HTTP context and handed to
	 * DataCenter.
	 */
	private void login() {
		BaseAsyncResponseHandler responseFunc = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (isSuccess()) {
					// isLogin is set before the follow-up requests are started.
					DataCenter.getInstance().isLogin = true;
					updateDevice();
					getCollection(mContext);

					// registerRealName also decides where the user goes next, so it closes this
					// screen in every path where its request succeeds.
					registerRealName();

					// 把cookie获取到，保存到DataCenter里
					PersistentCookieStore cookies = (PersistentCookieStore) HttpUtil
							.getClient().getHttpContext()
							.getAttribute(ClientContext.COOKIE_STORE);
					DataCenter.getInstance().parseLoginCookie(cookies);
				}
			}
		};
		responseFunc.mContext = mContext;
		responseFunc.showWaiting = true;
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.getClient().setCookieStore(myCookieStore);

		String phone = numberInput.getText().toString();
		// In the reset flow numberInput is empty, so a non-empty forgotPhone takes priority as the
		// account to log in.
		if (forgotPhone != null && forgotPhone.length() > 0) {
			phone = forgotPhone;
		}

		ServerProxy.getInstance().login(phone, pwdInput.getText().toString(),
				CommonUtil.getDeviceId(mContext), responseFunc);
	}

	/**
	 * Runs without a waiting dialog, and nothing is done with the result.
	 */
	private void updateDevice() {
		BaseAsyncResponseHandler onupdateDevice = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (super.isSuccess()) {

				}
			}
		};
		onupdateDevice.mContext = mContext;
		onupdateDevice.showWaiting = false;
		onupdateDevice.requestName = "updateDevice";
		ServerProxy.getInstance().updateDevice(
				CommonUtil.getDeviceId(mContext), onupdateDevice);
	}

	/**
	 * On success data.list is parsed into DoctorInfo objects; if parsing throws, the exception is
	 * dropped and the previous favourites stay as they were. A non-success reply replaces the
	 * favourites with an empty list. Alerts and the waiting dialog are switched off so this
	 * background load does not interrupt the user.
	 */
	private void getCollection(Context mcontext) {
		BaseAsyncResponseHandler onGetCollection = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);

				if (super.isSuccess()) {
					try {
						JSONObject jObject = getJOject().getJSONObject("data");

						ArrayList<DoctorInfo> list = new ArrayList<DoctorInfo>();

						JSONArray arr = jObject.getJSONArray("list");
						int length = arr.length();
						for (int i = 0; i < length; i++) {
							DoctorInfo info = new DoctorInfo();
							info.initWithJson(arr.getJSONObject(i));
							list.add(info);
						}
						// The shared list is assigned once after the loop, so an empty array
						// clears the favourites.
						DataCenter.getInstance().favDoctorList = list;
					} catch (Exception e) {
					}
				} else {
					DataCenter.getInstance().favDoctorList = new ArrayList<DoctorInfo>();
				}
			}
		};

		onGetCollection.defaultShowAlert = false;
		onGetCollection.mContext = mcontext;
		onGetCollection.showWaiting = false;
		onGetCollection.requestName = "getFavDoctor";

		ServerProxy.getInstance().getFavDoctor(onGetCollection);

	}

	// 设置用户的真实姓名
	private void registerRealName() {
		final String realName = nameInput.getText().toString();
		// An empty name means the user came through the reset pages, so the success toast is shown
		// and MainActivity opens with CLEAR_TOP without any server call.
		if (realName.length() == 0) {
			CommonUtil.showToask(mContext, "密码设置成功！");
			finish();
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			BaseAsyncResponseHandler responseFunc = new BaseAsyncResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (isSuccess()) {
						// Both dialog buttons close this screen and open the next one with
						// CLEAR_TOP; the positive choice opens the health-card screen on flipper
						// page 1.
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setTitle("注册成功");
						dialog.setMessage("注册成功！是否继续绑定健康卡？");
						DialogInterface.OnClickListener onSure = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								Intent intent = new Intent(mContext,
										MyHealthCardActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("flipperIndex", 1);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						};
						DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								Intent intent = new Intent(mContext,
										MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						};
						dialog.setPositiveButton("现在绑定健康卡", onSure);
						dialog.setNegativeButton("暂时不绑定", onCancel);
						dialog.show();
					}
				}
			};
			responseFunc.mContext = mContext;
			responseFunc.showWaiting = true;
			ServerProxy.getInstance()
					.modifyUserInfo(realName, "", "", "", "", "", responseFunc);
		}
	}

	/**
	 * The button is disabled and marked selected before the timer starts, so it cannot be pressed
	 * during the countdown.
	 */
	private void startCountDown() {
		if (verifyAgainBtn != null) {
			verifyAgainBtn.setEnabled(false);
			verifyAgainBtn.setSelected(true);
		}
		time.start();
	}

	/**
	 * forgotPhone is stored before the request so the callback and a later login() use this
	 * number. Success switches force to "1", shows page 2 and starts the countdown. A 300 reply
	 * whose message says the number is already registered resends the code; any other 300 message
	 * shows a "not registered" dialog, and a JSON error is dropped.
	 */
	private void sendForgotVeriCode(String phone, String sforce) {
		forgotPhone = phone;
		BaseAsyncResponseHandler responseFunc = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (isSuccess()) {
					force = force1;
					CommonUtil.hideKeyBoard(RegisterActivity.this);
					viewFlipper.setInAnimation(getApplicationContext(),
							R.drawable.push_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(),
							R.drawable.push_left_out);
					setFilpperIndex(2);
					registerPhoneNumTxt.setText(forgotPhone);
					startCountDown();
				} else if (getStatu() == 300) {
					try {
						String why = getJOject().getJSONObject("s")
								.getString("m");
						if (why.equals("手机号码已经注册")
								&& forgotPhone.length() > 0) {
							force = force1;
							// Passing this reuses the same handler, so a successful resend takes
							// the success branch above and sets up page 2 again.
							ServerProxy.getInstance().sendVeriCode(forgotPhone,
									"1", force, "null", this);
							CommonUtil.hideKeyBoard(RegisterActivity.this);
							viewFlipper.setInAnimation(
									getApplicationContext(),
									R.drawable.push_left_in);
							viewFlipper.setOutAnimation(
									getApplicationContext(),
									R.drawable.push_left_out);
							setFilpperIndex(2);
							registerPhoneNumTxt.setText(forgotPhone);
							startCountDown();
						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
							dialog.setTitle("错误");
							dialog.setMessage("该手机号码尚未注册过！");
							dialog.setPositiveButton("确定", null);
							dialog.show();
						}
					} catch (Exception e) {
					}
				}
			}
		};
		responseFunc.mContext = mContext;
		responseFunc.showWaiting = true;
		ServerProxy.getInstance().sendVeriCode(phone, "1", sforce, "null",
				responseFunc);
	}

	private void stopCountDown() {
		time.cancel();
	}

	/**
	 * The force parameter shadows the field; callers pass the field's value. Success moves to page
	 * 2 and starts the countdown, while status 300 moves to page 1, where the number is shown and
	 * the continue button can resend with force "1".
	 */
	private void register(String force) {
		BaseAsyncResponseHandler responseFunc = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				veriCodeIsRequest = false;
				if (isSuccess()) {
					CommonUtil.hideKeyBoard(RegisterActivity.this);
					viewFlipper.setInAnimation(getApplicationContext(),
							R.drawable.push_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(),
							R.drawable.push_left_out);
					setFilpperIndex(2);
					registerPhoneNumTxt.setText(numberInput.getText()
							.toString());
					startCountDown();
				} else if (getStatu() == 300) {
					CommonUtil.hideKeyBoard(RegisterActivity.this);
					viewFlipper.setInAnimation(getApplicationContext(),
							R.drawable.push_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(),
							R.drawable.push_left_out);
					setFilpperIndex(1);
					TextView txt = (TextView) findViewById(R.id.registerContinueNumTxt);
					txt.setText(numberInput.getText().toString());
				}
			}
		};
		responseFunc.mContext = mContext;
		responseFunc.showWaiting = true;
		// A second tap while the first request is still in flight sends nothing and only shows
		// page 2 with the entered number.
		if (veriCodeIsRequest) {
			CommonUtil.hideKeyBoard(this);
			viewFlipper.setInAnimation(getApplicationContext(),
					R.drawable.push_left_in);
			viewFlipper.setOutAnimation(getApplicationContext(),
					R.drawable.push_left_out);
			setFilpperIndex(2);
			registerPhoneNumTxt.setText(numberInput.getText().toString());
		} else {
			veriCodeIsRequest = true;
			ServerProxy.getInstance().sendVeriCode(
					numberInput.getText().toString(), "1", force, "",
					responseFunc);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity and close the soft keyboard.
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
		// The countdown is cancelled first so its ticks do not keep updating the button after the
		// activity is destroyed.
		stopCountDown();
		super.onDestroy();
	}

	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		/**
		 * Whatever URL was passed in, a click opens the dialer with the same fixed number.
		 */
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:0000-00000002"));
			startActivity(intent);
		}
	}
}
