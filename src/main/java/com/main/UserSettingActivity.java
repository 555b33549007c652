/*
 * Shows and edits the logged-in user's profile. A ViewFlipper holds a summary page at index 0 and
 * edit pages for name, phone, password, address and nickname, and a bottom dialog with three
 * wheels picks the birthday. Every edit goes through ServerProxy with a BaseAsyncResponseHandler;
 * a successful change refetches the profile into DataCenter, redraws the summary from it and flips
 * back to page 0. A new avatar comes from the camera or the gallery and is uploaded with
 * UploadUtils. The returned picture id is posted through a Handler and saved as the user's logo
 * with the same profile call.
 */
package com.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melmenix.AlertDialogUtil;
import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.TimeCount;
import com.utils.UploadUtils;
import com.utils.UploadUtils.OnUploadProcessListener;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.Gender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONObject;

/**
 * Implements OnUploadProcessListener so UploadUtils reports back here; of its callbacks only
 * upload completion does any work.
 */
public class UserSettingActivity extends AppBaseActivity implements OnClickListener, OnUploadProcessListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		// Restores the camera file key before any view is built, so a photo taken while the
		// activity was destroyed and recreated can still be found by onActivityResult.
		if (savedInstanceState != null) {
			lastImgKey = savedInstanceState.getString("lastImgKey", "");
		}
		initView(7, R.layout.activity_usersetting,
				R.layout.titlebar_child_rightbtn, "个人信息");

		mLoader = new ImageLoader(mContext);
		ImageView usersettingHeadicon = (ImageView) findViewById(R.id.usersettingHeadicon); 
		// Shows the cached logo at once; updateUserView draws it again after every profile
		// refresh.
		mLoader.DisplayImage(DataCenter.getInstance().mylogo,usersettingHeadicon,false);

		titleBarOpBtn = (Button) mWindow
				.findViewById(R.id.titleBarOpBtn);
		titleBarOpBtn.setText("修改");
		// The title-bar button serves only the address page and stays hidden until that page is
		// opened.
		titleBarOpBtn.setVisibility(View.GONE);
		titleBarOpBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText txt = (EditText) (UserSettingActivity.this.findViewById(R.id.useradressInputTxt));
				String ad = txt.getText().toString();
				// An empty address is rejected with a toast; any other text is sent as the place
				// field, with every other field empty.
				if (ad.length() == 0) {
					CommonUtil.showToask(mContext, "请输入您的地址");
				} else {
					modifyUsetInfo("", "", "", ad,"","");
				}
			}
		});

		// Child indices used in this class: 0 summary, 1 real name, 2 phone, 4 password, 5
		// address, 6 nickname.
		flipper = (ViewFlipper) this.findViewById(R.id.usersettingFlipper);

		editName = (RelativeLayout) this
				.findViewById(R.id.usersettingNameCon);
		editName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showViewByIndex(1);
			}
		});
		editPhone = (RelativeLayout) this
				.findViewById(R.id.usersettingPhoneCon);
		editPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showViewByIndex(2);
			}
		});
		
		RelativeLayout usersettingNickNameCon= (RelativeLayout) this
				.findViewById(R.id.usersettingNickNameCon);
		usersettingNickNameCon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showViewByIndex(6);
			}
		});
		
		editAddress = (RelativeLayout) this
				.findViewById(R.id.usersettingAddCon);
		editAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText txt = (EditText) (UserSettingActivity.this.findViewById(R.id.useradressInputTxt));
				// Prefills the field with the stored address. The button is made visible after
				// showViewByIndex because that method always hides it; swapping these two steps
				// would leave it hidden.
				txt.setText(DataCenter.getInstance().myAdress);
				showViewByIndex(5);
				titleBarOpBtn.setVisibility(View.VISIBLE);
			}
		});
		usersettingHeadCon = (RelativeLayout) this
				.findViewById(R.id.usersettingHeadCon);
		usersettingHeadCon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the camera-or-gallery chooser overlay; tapping the overlay background
				// hides it again.
				selectImgContainer.setVisibility(View.VISIBLE);
			}
		});
		
		
		selectImgContainer = (RelativeLayout)this.findViewById(R.id.userSelectImgContainer);
		selectImgContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectImgContainer.setVisibility(View.GONE);
			}
		});
		
		
		fromCamera = (TextView)this.findViewById(R.id.userTakePhoto);
		fromCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String status = Environment.getExternalStorageState();

	            // A fresh millisecond key names each capture, so key 123 gives image123.jpg. It is
	            // kept in a field and in saved state because the camera app writes the file and
	            // onActivityResult must rebuild the same name.
	            lastImgKey = String.valueOf(System.currentTimeMillis());
	            
	            // Without mounted external storage nothing is launched and the tap has no visible
	            // effect.
	            if (status.equals(Environment.MEDIA_MOUNTED)) {
	               try {

	                  // Directory named by uploadFileName under the external storage root; mkdirs
	                  // also creates any missing parents.
	                  File dir = new File(Environment.getExternalStorageDirectory() + "/"+uploadFileName);
	                  if (!dir.exists()) {
	                     dir.mkdirs();
	                  }

	                  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                  File f = new File(dir, "image"+lastImgKey+".jpg");
	                  Uri u = com.calneno.huatuoyouyue.utils.CommonUtil.cameraOutput(mContext, f);
	                  intent.putExtra("orientation", 0);
	                  intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
	                  // The camera writes the full image to the given URI instead of returning it
	                  // in the result intent; the TAKE_PICTURE branch reads it back by path.
	                  startActivityForResult(intent,TAKE_PICTURE);

	               } catch (ActivityNotFoundException e) { }
	            
	            }
	               
			}
		});
		
		fromPhone = (TextView)this.findViewById(R.id.userSelectFromPhone);
		fromPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any app that returns content of an image MIME type may answer; the
				// CHOOSE_PICTURE branch resolves the returned content URI to a file path.
				Intent openAlbumIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			}
		});
		
		
		
		editPwd = (RelativeLayout) this
				.findViewById(R.id.usersettingPwdCon);
		editPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showViewByIndex(4);
			}
		});

		editbirthDay = (RelativeLayout) this
				.findViewById(R.id.usersettingBDayCon);
		editbirthDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog dialog = AlertDialogUtil.showUserBirthday(mContext);
				// setupBirthdayDialog sizes the dialog's window and wires the three wheels found
				// inside it.
				setupBirthdayDialog(dialog);
			}
		});

		Button settingNameOkBtn = (Button)this.findViewById(R.id.settingNameOkBtn);
		settingNameOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText txt = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingNameInputTxt);
				// Remembered so that getUserInfo can close the keyboard for this field once the
				// new profile arrives.
				lastEditText = txt;
				String n = txt.getText().toString();
				// An empty name is ignored without any message.
				if (n.length() > 0) {
					modifyUsetInfo(n, "", "", "","","");
				}
			}
		});
		
		Button settingNickNameOkBtn = (Button)this.findViewById(R.id.settingNickNameOkBtn);
		settingNickNameOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText txt = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingNickNameInputTxt);
				lastEditText = txt;
				String n = txt.getText().toString();
				if (n.length() > 0) {
					// Nickname goes in the last parameter, which modifyUsetInfo forwards as the
					// nick field.
					modifyUsetInfo("", "", "", "",	"", n);
				}
			}
		});
		
		
		Button settingPwdOkBtn = (Button)this.findViewById(R.id.settingPwdOkBtn);
		settingPwdOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText txt = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingOPwdInputTxt);
				String op = txt.getText().toString();
				EditText txt1 = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingNPwdInputTxt);
				String np = txt1.getText().toString();
				EditText txt2 = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingNPwdInputAgainTxt);
				String npa = txt2.getText().toString();
				// All three fields must be filled, otherwise the tap does nothing; only a mismatch
				// between the two new entries produces a toast.
				if (op.length() > 0 && np.length() > 0 && npa.length() > 0) {
					if (np.equals(npa)) {
						updatePwd(op, np);
					} else {
						CommonUtil.showToask(mContext, "两次输入的密码不一致，请重新核对密码！");
					}
				}
			}
		});

		getVerifyBtn = (Button) this.findViewById(R.id.usersettingverifyGetBtn);
		getVerifyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText txt = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingOPhoneInputTxt);
				String op = txt.getText().toString();
				EditText txt1 = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingNPhoneInputTxt);
				String np = txt1.getText().toString();
				if (op.length() > 0 && np.length() > 0) {
					// The countdown starts as soon as the request is issued, not when the server
					// replies, so the button is disabled even if sending the code fails.
					getUpdatePhoneVeriCode(op, np);
					startCountDown();
				} else {
					CommonUtil.showToask(mContext, "请输入手机号码");
				}

			}
		});
		
		// 60000 ms in total with 1000 ms ticks, giving 60 ticks; the TimeCount keeps a reference
		// to the code button.
		time = new TimeCount(60000, 1000);
		time.btn = getVerifyBtn;
		Button settingPhoneOkBtn = (Button)this.findViewById(R.id.settingPhoneOkBtn);
		settingPhoneOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText txt = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingOPhoneInputTxt);
				String op = txt.getText().toString();
				EditText txt1 = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingNPhoneInputTxt);
				String np = txt1.getText().toString();
				EditText txt2 = (EditText) UserSettingActivity.this
						.findViewById(R.id.usersettingVeriCodeInputTxt);
				String veriCode = txt2.getText().toString();
		
				// The old number must be filled in to pass this check, but only the new number and
				// the code are sent to updatePhone.
				if (op.length() > 0 && np.length() > 0 && veriCode.length() > 0) {					
					updatePhone(np, veriCode);
				} 
			}
		});
		
		logoutBtn = (Button)this.findViewById(R.id.btnLogout);
		logoutBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		maleBtn = (ImageView)this.findViewById(R.id.usersettingMaleBtn);
		femaleBtn = (ImageView)this.findViewById(R.id.usersettingFemaleBtn);
		
		maleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the gender that is already selected does nothing, so no redundant
				// request is sent.
				if( maleBtn.isSelected() == false )
				{
					setGender(Gender.MALE);
				}
			}
		});
		
		femaleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( femaleBtn.isSelected() == false )
				{
					setGender(Gender.FEMALE);
				}
			}
		});
		
		// Fills the summary page from the DataCenter cache; no network request is made here.
		updateUserInfo();
	}

	//更新性别
	private void setGender(int gender) {
		// The buttons switch at once, ahead of the server reply; DataCenter's stored gender is
		// reloaded only after a successful change.
		updateGenderBtn(gender);
		// Gender is sent as its integer value in string form, in the third parameter.
		modifyUsetInfo("", "", String.valueOf(gender), "", "","");
	}
	
	//根据传入的性别值更新相关按钮的选中状态
	private void updateGenderBtn( int gender )
	{
		// Any value other than Gender.MALE or Gender.FEMALE leaves both buttons as they were.
		if( gender == Gender.MALE )
		{
			maleBtn.setSelected(true);
			femaleBtn.setSelected(false);
		} else if( gender == Gender.FEMALE )
		{
			maleBtn.setSelected(false);
			femaleBtn.setSelected(true);
		}		
	}
	
	//注销当前登陆的用户,清空用户帐号密码记录,结束当前Activity
	private void logout()
	{
		BaseAsyncResponseHandler onlogout = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// Local state is cleared only when the server reports success; the saved account
				// and password are overwritten with empty strings.
				if(super.isSuccess())
				{					
					try
					{
						DataCenter.getInstance().isLogin = false;
						
						DataCenter.getInstance().clearMyInfo();
						
						//清空帐号、密码记录
						DataCenter.getInstance().saveLoginACC(mContext, "");
						DataCenter.getInstance().saveLoginPWD(mContext, "");
						
						// The logout button is visible only on page 0, so the overridden finish()
						// closes the activity here instead of flipping back.
						UserSettingActivity.this.finish();						
					} catch (Exception ex) {
					}
				}
			}
		};
		onlogout.mContext = mContext;			
		ServerProxy.getInstance().logout(onlogout);
		
	}
	
	//更新界面显示
	private void updateUserView()
	{
		// Every value is read from the DataCenter singleton, so this shows whatever the last
		// initMyInfo stored.
		TextView txt = (TextView) this.findViewById(R.id.usersetttingNameTxt);
		txt.setText(DataCenter.getInstance().myRealName);
		TextView txt1 = (TextView) this.findViewById(R.id.usersetttingPhoneTxt);
		txt1.setText(DataCenter.getInstance().myPhone);
		TextView txt2 = (TextView) this
				.findViewById(R.id.usersetttingbirthDayTxt);
		txt2.setText(DataCenter.getInstance().myBirthday);
		TextView txt3 = (TextView) this.findViewById(R.id.usersetttingAddTxt);
		txt3.setText(DataCenter.getInstance().myAdress);
		TextView txt4 = (TextView) this.findViewById(R.id.usersetttingNickNameTxt);
		txt4.setText(DataCenter.getInstance().myName);
		mLoader.DisplayImage(DataCenter.getInstance().mylogo, (ImageView) this.findViewById(R.id.usersettingHeadicon), false);
	}

	//更新用户绑定的手机号
	private void updatePhone(String np,String veriCode) {
		BaseAsyncResponseHandler onUpdatePhone = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(super.isSuccess())
				{
					try {
						// The toast and refetch happen only when the reply has a data object;
						// org.json's getJSONObject throws when the key is missing, and the catch
						// drops the reply without a message.
						JSONObject jObject = this.getJOject().getJSONObject("data");
						if (jObject != null) {
							CommonUtil.showToask(mContext, "修改成功");
							getUserInfo();
						}
					} catch (Exception ex) {
					}
				}
			}
		};
		onUpdatePhone.mContext = mContext;			
		ServerProxy.getInstance().updatePhone(np,veriCode,onUpdatePhone);
	}

	//获取更新用户绑定的手机号的短信验证码
	private void getUpdatePhoneVeriCode(String op, String np) {
		BaseAsyncResponseHandler onGetUpdatePhoneVeriCode = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(super.isSuccess())
				{
					try {
						JSONObject jObject = this.getJOject().getJSONObject("data");
						if (jObject != null) {
							CommonUtil.showToask(mContext, "验证码已发送");
						}
					} catch (Exception ex) {
					}
				}
			}
		};
		onGetUpdatePhoneVeriCode.mContext = mContext;
		// Both the old and the new number are sent when requesting the SMS code.
		ServerProxy.getInstance().getPhoneVcode(op, np, onGetUpdatePhoneVeriCode);
	}

	//发送获取验证码请求后的UI图标计时
	private void startCountDown() {
		// Disables the button before starting the 60-second timer.
		if (getVerifyBtn != null)
			getVerifyBtn.setEnabled(false);
		time.start();
	}

	private void stopCountDown() {
		time.cancel();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera file key so a recreated activity can still locate the captured photo.
		outState.putString("lastImgKey", lastImgKey);
	}

	@Override
	public void finish() {
		// While an edit page is shown, finishing, including the back key, which calls finish by
		// default, flips back to the summary instead of closing.
		if ( flipper != null && flipper.getDisplayedChild() > 0 ) {
			showViewByIndex(0);
		} else {
			super.finish();
		}
	}

	private void startGps() {
		// The listener and the client are created once and reused. The options request GPS, full
		// address info, bd09ll coordinates and a scan every 3000 ms, then the client starts and
		// asks for an immediate fix.
		if( myListener == null )
		{
			myListener = new MyLocationListener();
		}		
		if (mLocationClient == null) {		
			
			mLocationClient = new LocationClient(getApplicationContext());	
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all");
			option.setCoorType("bd09ll");// 设置坐标类型
			option.setScanSpan(3000);
			option.disableCache(false);
			option.setPriority(2);		
			mLocationClient.setLocOption(option);		
		}
		mLocationClient.start();		
		mLocationClient.requestLocation();
	}

	public void stopListener() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();		
			// Nulling the client after stopping it means the next startGps builds a new client and
			// sets its options again.
			mLocationClient = null;
			
		}
	}

	@Override
	public void onDestroy() {
		// Stops location updates before the activity is torn down.
		stopListener();
		super.onDestroy();

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(128);

				// Only the city is kept, trimmed, in loc; a null location produces a toast
				// instead.
				sb.append(location.getCity());

				loc = sb.toString().trim();
			} else {
				CommonUtil.showToask(mContext, "gps定位失败");
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void showViewByIndex(int index) {
		// The keyboard and the title-bar button are hidden on every switch; a caller that needs
		// the button shows it afterwards.
		CommonUtil.hideKeyBoard(this);
		titleBarOpBtn.setVisibility(View.GONE);
		if (flipper != null && flipper.getChildCount() > index) {
			// Returns from the whole method, so asking for the page already shown also skips the
			// refresh and logout-button update below.
			if ( flipper.getDisplayedChild() == index ) return;
			
			// Moving to a higher index uses the push_left animation pair and a lower index the
			// push_right pair, so going from 5 back to 0 uses push_right.
			if (index > flipper.getDisplayedChild()) {
				flipper.setInAnimation(getApplicationContext(),
						R.drawable.push_left_in);
				flipper.setOutAnimation(getApplicationContext(),
						R.drawable.push_left_out);
			} else {
				flipper.setInAnimation(getApplicationContext(),
						R.drawable.push_right_in);
				flipper.setOutAnimation(getApplicationContext(),
						R.drawable.push_right_out);
			}
			flipper.setDisplayedChild(index);
		}

		// This part runs even when the index was too large to flip. Page 0 redraws from DataCenter
		// and shows logout; any other index stops the location client and hides logout.
		if (index == 0) {
			updateUserInfo();
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			stopListener();
			logoutBtn.setVisibility(View.INVISIBLE);
		}
	}

	//更新界面
	private void updateUserInfo() {
		updateGenderBtn(DataCenter.getInstance().myGender);
		updateUserView();
	}

	//更新个人信息
	void getUserInfo() {
		// Does nothing when not logged in. On success the data object replaces DataCenter's
		// profile, the summary is redrawn, the last edited field loses the keyboard, and page 0 is
		// shown.
		if ( DataCenter.getInstance().isLogin ) {
			BaseAsyncResponseHandler onGetUserInfo = new BaseAsyncResponseHandler() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if(super.isSuccess())
					{
						try {
							JSONObject jObject = this.getJOject().getJSONObject("data");
							if (jObject != null) {
								DataCenter.getInstance().initMyInfo(jObject,mContext);
								updateUserInfo();
								if (lastEditText != null) {
									CommonUtil.hideInputMethod(mContext,
											lastEditText);
									lastEditText = null;
								}

								showViewByIndex(0);
							}
						} catch (Exception ex) {
						}
					}
					
				}

			};
			onGetUserInfo.requestName = "getUserInfo";
			onGetUserInfo.showWaiting = false;
			onGetUserInfo.mContext = mContext;			
			ServerProxy.getInstance().getUserInfo(onGetUserInfo);
		}
	}

	//更新用户信息
	private void modifyUsetInfo(String realName,String birthday,String gender,String place,String logoId,String nick) {
		// Callers fill only the field they change and pass empty strings for the rest. On success
		// a toast is shown and getUserInfo reloads the profile, which also returns to page 0.
		BaseAsyncResponseHandler onModifyUsetInfo = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(super.isSuccess())
				{
					try {
						CommonUtil.showToask(mContext, "修改成功");
						getUserInfo();

					} catch (Exception ex) {
					}
				}
			}
		};
		onModifyUsetInfo.mContext = mContext;		
		// ServerProxy takes the fields in another order: this method's (realName, birthday,
		// gender, place, logoId, nick) is passed as (realName, birthday, gender, logoId, nick,
		// place).
		ServerProxy.getInstance().modifyUserInfo(realName, birthday, gender, logoId, nick, place, onModifyUsetInfo);
		
	}

	//修改用户密码
	private void updatePwd(String op, String np) {
		BaseAsyncResponseHandler onUpdatePwd = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				
				if(super.isSuccess())
				{
					try {
						CommonUtil.showToask(mContext, "修改成功");
						// No profile refetch follows a password change; page 0 is redrawn from the
						// cached DataCenter values.
						showViewByIndex(0);

					} catch (Exception ex) {
					}
				}
			}
		};
		onUpdatePwd.mContext = mContext;
		ServerProxy.getInstance().updatePwd(op, np, onUpdatePwd);
	}

	private void setupBirthdayDialog(AlertDialog dialog) {
		

		// Docks the dialog at the bottom of the screen and stretches it to the full screen width
		// in pixels.
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = win.getAttributes();
		DisplayMetrics metrics = CommonUtil.getDisplayMetrics(this);
		params.width = metrics.widthPixels;
		
		win.setAttributes(params);
		String bDay = DataCenter.getInstance().myBirthday;
		Time now = CommonUtil.getNow();
		int y = now.year;
		int m = now.month;
		int d = now.monthDay;
		// A stored value in the form year-month-day with parts 1990, 05 and 17 gives y=1990, m=4,
		// d=17, since months are zero-based here as in Time.month. Anything of length 3 or less,
		// or without exactly three dash-separated parts, keeps today's values.
		if (bDay.length() > 3) {
			String[] arr = bDay.split("-");
			int length = arr.length;
			if (length == 3) {
				y = Integer.valueOf(arr[0]);
				m = Integer.valueOf(arr[1]) - 1;
				d = Integer.valueOf(arr[2]);
			}
		}
		final Button btn = (Button) win.findViewById(R.id.setUserBirthDayBtn);

		final WheelView yearView = (WheelView) win.findViewById(R.id.birthdayYear);
		// end is exclusive, so the years run from 1900 through the current year.
		final birthDayAdapter yearAda = new birthDayAdapter(mContext, 1900, now.year + 1,
				"年",0,Gravity.RIGHT);
		ViewGroup.LayoutParams params2 = yearView.getLayoutParams();
		// Each of the three wheels takes a third of the screen width.
		params2.width = metrics.widthPixels / 3;
		yearView.setLayoutParams(params2);

		final WheelView monthView = (WheelView) win.findViewById(R.id.birthdayMonth);
		// Months 1 through 12: end 13 is exclusive, giving 12 items while cnt is 0.
		final birthDayAdapter monthAda = new birthDayAdapter(mContext, 1, 13, "月",0,Gravity.CENTER);
		params2 = monthView.getLayoutParams();
		params2.width = metrics.widthPixels / 3;
		monthView.setLayoutParams(params2);

		final WheelView dayView = (WheelView) win.findViewById(R.id.birthdayDay);
		// end 30 matters only while cnt is 0; cnt is assigned below before this adapter is
		// attached, so getItemsCount uses start+cnt instead.
		final birthDayAdapter dayAda = new birthDayAdapter(mContext, 1, 30, "日",0,Gravity.LEFT);
		params2 = dayView.getLayoutParams();
		params2.width = metrics.widthPixels / 3;
		dayView.setLayoutParams(params2);

		yearAda.setItemResource(R.layout.wheel_text_day);
		yearAda.setItemTextResource(R.id.appointmentDayTxt);
		monthAda.setItemResource(R.layout.wheel_text_day);
		monthAda.setItemTextResource(R.id.appointmentDayTxt);
		dayAda.setItemResource(R.layout.wheel_text_day);
		dayAda.setItemTextResource(R.id.appointmentDayTxt);

		yearView.setViewAdapter(yearAda);
		monthView.setViewAdapter(monthAda);
		// Wheel positions are offsets from each adapter's start: year 1990 is item 90 and
		// zero-based month 4 is item 4. For 1990 and month 5, getDayByMonthAndYear gives 30, so
		// the day wheel holds 1+30 = 31 items, and day 17 is item 16.
		yearView.setCurrentItem(y - 1900);
		monthView.setCurrentItem(m);
		dayAda.cnt = this.getDayByMonthAndYear(
				yearView.getCurrentItem() + yearAda.start,
				monthAda.start + monthView.getCurrentItem());
		dayView.setViewAdapter(dayAda);
		dayView.setCurrentItem(d - 1);

		// A change of year or month rebuilds the day wheel with the new month length and resets it
		// to day 1, so the selected day never exceeds the month. For February of 1901 the count is
		// 27, giving 28 items.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					if (monthView != null && yearView != null) {
						dayAda.cnt = getDayByMonthAndYear(
								yearView.getCurrentItem()
										+ yearAda.start,
								monthAda.start
										+ monthView.getCurrentItem());
						dayView.setViewAdapter(dayAda);
						dayView.setCurrentItem(0);
						
					}
				}
			}
		};

		monthView.addChangingListener(listener);
		yearView.addChangingListener(listener);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Builds year-month-day without zero padding, so items 90, 4 and 16 give
				// 1990-5-17. The dialog is cancelled as soon as the request is sent, not when it
				// succeeds.
				String birthday = String.valueOf(yearView.getCurrentItem()
						+ yearAda.start)
						+ "-"
						+ String.valueOf(monthView.getCurrentItem()
								+ monthAda.start)
						+ "-"
						+ String.valueOf(dayView.getCurrentItem()
								+ dayAda.start);

				modifyUsetInfo("", birthday, "", "","","");
				dialog.cancel();
			}
		});

	}

	/**
	 * Wheel text adapter for consecutive integers from start, each followed by the unit suffix
	 * bdUint. With cnt of 0 it has end-start items. A positive cnt gives start+cnt items, which
	 * for the day wheel (start 1) and cnt of days-1 equals the month length.
	 */
	private class birthDayAdapter extends AbstractWheelTextAdapter {

		public int start, end;
		public int cnt = 0;
		public String bdUint;
		public int gravity = Gravity.CENTER;
		public birthDayAdapter(Context context, int start, int end,String bdUint,int cnt,int gra) {
			super(context);
			this.start = start;
			this.end = end;
			this.bdUint = bdUint;
			this.cnt = cnt;
			this.gravity = gra;
		}

		@Override
		public String getItemText(int index) {
			return String.valueOf(start + index) + bdUint;
		}

		@Override
		public int getItemsCount() {
			// Day wheel with start 1 and cnt 30 has 31 items; month wheel with cnt 0 and end 13
			// has 12.
			return cnt > 0 ? start + cnt : end - start;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Runs after the base class has set up the text view, so each wheel aligns its text as
			// given: right for years, center for months, left for days.
			view.setGravity(gravity);
		}

	}

	private int getDayByMonthAndYear(int year, int month) {
		int result;
		// Uses the 29-day February table when the year is divisible by 4 and the 28-day table
		// otherwise, then subtracts 1 to give the cnt that the day adapter adds to its start of 1.
		// Month is 1-based: month 2 of 1904 gives 29-1 = 28.
		if ((double) (year % 4) == 0) {
			result = this.days2[month - 1];
		} else {
			result = this.days1[month - 1];
		}
		return result - 1;
	}

	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Rounds the ratio down and keeps only its highest set bit, so BitmapFactory gets a power
		// of two: 3.0 gives 2, 5.0 gives 4, and below 1 the result 0 becomes 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	public Bitmap getThumbnail(Uri uri, int size)
			throws FileNotFoundException, IOException {
		InputStream input = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		// The first pass reads only the image size without allocating pixels; -1 in either
		// dimension means the stream could not be decoded, and null is returned.
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;
		// originalSize / size is integer division, so 2000 and 600 give 3 and a sample size of 2;
		// an image no larger than size is decoded at full scale.
		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		// The stream is opened again because the first decode consumed it.
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();

			String path = "";

			switch (requestCode) {
			case TAKE_PICTURE: {

				try {

					// Rebuilds, from lastImgKey, the file path the camera was told to write to,
					// and uploads that file directly; any exception is swallowed.
					String imgName = "image"+lastImgKey+".jpg";

					File f =new File(Environment.getExternalStorageDirectory() + "/"+uploadFileName+"/" + imgName);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;	
					upLoad(f.getAbsolutePath());
				} catch (Exception e) {
				}
				break;
			}
			case CHOOSE_PICTURE: {

				try {

					// Any exception here or below is caught, and the pick is dropped with a
					// toast.
					Uri originalUri = data.getData();
					// The thumbnail decode checks that the picked content is a readable image and
					// is recycled before the upload; the upload itself uses the file path from the
					// MediaStore DATA column.
					Bitmap photo = getThumbnail(originalUri, uploadW);

					if (photo != null) {
						String[] proj = { MediaStore.Images.Media.DATA };

						Cursor cursor = resolver.query(originalUri, proj,
								null, null, null);
						if (cursor != null) {
							try {
								int column_index = cursor
										.getColumnIndexOrThrow(proj[0]);
								cursor.moveToFirst();
								path = cursor.getString(column_index);
							} finally {
								cursor.close();
							}
						}

						photo.recycle();

						upLoad(path);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					CommonUtil.showToask(mContext, "图片上传失败");
				} catch (IOException e) {
					e.printStackTrace();
					CommonUtil.showToask(mContext, "图片上传失败");
				} catch (Exception e) {
					CommonUtil.showToask(mContext, "图片上传失败");
				}

				break;
			}
			default: {
				break;
			}

			}
		}
	}

	private void upLoad(String path) {
		String fileKey = "pic";
		
		// Registers this activity as the listener on the shared UploadUtils instance, then posts
		// the file under form key pic to ServerProxy's upload URL with its upload parameters.
		UploadUtils uploadUtil = UploadUtils.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = ServerProxy.getInstance().getUploadParams();
		uploadUtil.uploadFile(path, fileKey, ServerProxy.getInstance().getUploadUrl(), params);
	}

	@Override
	public void onClick(View v) {

	}

	RelativeLayout usersettingHeadCon;
	
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int UPLOAD_FILE_DONE = 2; 
	/**
	 * Key that names the pending camera file; kept in saved instance state.
	 */
	private String lastImgKey="";
	/**
	 * Longest side, in pixels, passed to getThumbnail for gallery picks.
	 */
	private int uploadW = 600;
	private int uploadH = 600;
	private String uploadFileName = "htyyUpload";
	
	RelativeLayout selectImgContainer;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> uploadUrls;
	private String loc = null;
	public BDLocationListener myListener;
	public LocationClient mLocationClient = null;

	private EditText lastEditText;
	private boolean scrolling = false;
	/**
	 * Month lengths by zero-based month; days2 differs only in February, with 29.
	 */
	private int[] days1 = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private int[] days2 = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private TimeCount time;

	Button getVerifyBtn;

	private ViewFlipper flipper;
	private RelativeLayout editName;
	private RelativeLayout editPhone;
	private RelativeLayout editAddress;
	private RelativeLayout editPwd;
	private RelativeLayout editbirthDay;

	protected TextView fromCamera;
	protected TextView fromPhone;
	Button titleBarOpBtn;
	Button logoutBtn;
	
	private ImageView maleBtn;
	private ImageView femaleBtn;

	ImageLoader mLoader;
	@Override
	public void initUpload(int fileSize) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The response code goes in arg1 and the reply text in obj; sending through handler runs
		// the handling on the main thread, where the Handler was created with the activity.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	private String uploadedImages = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:

				// The reply must contain data.pictureId; a parse failure leaves the empty string
				// and counts as a failed upload.
				uploadedImages = "";
				try {
					JSONObject jObject = new JSONObject(msg.obj.toString());
					uploadedImages = jObject.getJSONObject("data").getString("pictureId");					
				} catch (Exception e) {

				}
				if (uploadedImages.length() > 0)
				{
					// A non-empty id is saved as the user's logo through the logoId field, and the
					// normal profile refetch then redraws the avatar.
					modifyUsetInfo("", "", "", "",uploadedImages,"");
				} else {
					
					if (dialog != null) {
						dialog.dismiss();
					}
					CommonUtil.showToask(mContext, "图片上传失败");
					
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	ProgressDialog dialog;	
}
