/*
 * Lets a signed-in user view and edit their profile. Each row on the summary page slides a
 * ViewFlipper to an edit page, and each edit goes to ServerProxy with a BaseAsyncResponseHandler.
 * On success the handler shows a toast and calls getUserInfo, which reloads DataCenter, refreshes
 * the views and returns to page 0. A new avatar comes from the camera or the gallery through
 * onActivityResult and is posted by UploadUtils; the reply travels through onUploadDone and the
 * Handler field to modifyUsetInfo as a picture id. The birthday is picked in a three-wheel dialog
 * whose day count follows the chosen year and month, and the overridden finish steps back to page
 * 0 before it really closes.
 */
package com.calneno.huatuoyouyue.main;

import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.controls.AlertDialogUtil;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.TimeCount;
import com.calneno.huatuoyouyue.utils.UploadUtils;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;
import com.calneno.huatuoyouyue.vo.Gender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONObject;

/**
 * Implements UploadUtils.OnUploadProcessListener so upLoad can register it for the upload
 * callbacks; of these, only onUploadDone acts.
 */
public class UserSettingActivity extends AppBaseActivity implements OnClickListener,UploadUtils.OnUploadProcessListener
{

	RelativeLayout usersettingHeadCon;
	RelativeLayout selectImgContainer;
	
	/**
	 * Set by the name and nickname confirm buttons so that getUserInfo can hide the keyboard for
	 * that field after a successful change, then clear it.
	 */
	private EditText lastEditText;
	
	/**
	 * Request codes for startActivityForResult and the Message.what for the upload result;
	 * onActivityResult and handleMessage switch on these values, so they must stay distinct.
	 */
	private static final int TAKE_PICTURE = 0;

	private static final int CHOOSE_PICTURE = 1;
	private static final int UPLOAD_FILE_DONE = 2;
	
	/**
	 * Millisecond timestamp naming the camera output file image<key>.jpg. It is set when the
	 * camera is launched, read back in onActivityResult, and saved in onSaveInstanceState so the
	 * file can still be found if the activity is recreated while the camera app is in front.
	 */
	private String lastImgKey = "";
	
	protected TextView fromCamera;
	protected TextView fromPhone;
	
	
	private ArrayList<Bitmap> bitmaps;
	
	private int uploadW = 600;
	private int uploadH = 600;
	/**
	 * Folder under the external storage root that holds camera photos; the camera click and
	 * onActivityResult both build the path from it and must agree.
	 */
	private String uploadFileName = "htyyUpload"; 

	ProgressDialog dialog;
	ImageLoader mLoader;

	Button logoutBtn;
	Button titleBarOpBtn;
	
	private RelativeLayout editName,editPhone,editAddress,editPwd,editbirthDay;
	
	private ViewFlipper flipper;
	
	private ImageView maleBtn;
	private ImageView femaleBtn;

	/**
	 * Month lengths from January to December, for common years (days1) and leap years (days2),
	 * indexed by month minus one in getDayByMonthAndYear.
	 */
	private int[] days1 = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private int[] days2 = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// Restores the photo key that onSaveInstanceState stored, so a pending TAKE_PICTURE result
		// rebuilds the same file name.
		if(savedInstanceState != null)
		{
			lastImgKey = savedInstanceState.getString("lastImgKey", "");
		}
		initView(7,R.layout.activity_usersetting, R.layout.titlebar_child_rightbtn, "个人信息");

		mLoader = new ImageLoader(mContext);
		ImageView headIcon = (ImageView) findViewById(R.id.usersettingHeadicon);
		mLoader.DisplayImage(DataCenter.getInstance().mylogo, headIcon, false);
		

		titleBarOpBtn = (Button) mWindow.findViewById(R.id.titleBarOpBtn);
		titleBarOpBtn.setText("修改");
		// Hidden until the address page opens; showViewByIndex hides it again on every page
		// change.
		titleBarOpBtn.setVisibility(View.GONE);
		titleBarOpBtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				String adress = ((EditText)findViewById(R.id.useradressInputTxt)).getText().toString();
				// An empty address only shows a toast; otherwise the address alone is sent, and
				// every other field is passed empty.
				if(adress.length() == 0)
				{
					CommonUtil.showToask(mContext, "请输入您的地址");
				}
				else
					modifyUsetInfo("", "", "", adress, "","");
			}
		});
		
		flipper = (ViewFlipper)findViewById(R.id.usersettingFlipper);
		
		editName = (RelativeLayout)findViewById(R.id.usersettingNameCon);
		editName.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showViewByIndex(1);
			}
		});
		editPhone = (RelativeLayout)findViewById(R.id.usersettingPhoneCon);
		editPhone.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showViewByIndex(2);
			}
		});
		RelativeLayout nickCon = (RelativeLayout)findViewById(R.id.usersettingNickNameCon);
		nickCon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showViewByIndex(6);
			}
		});
		editAddress = (RelativeLayout)findViewById(R.id.usersettingAddCon);
		editAddress.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((EditText)findViewById(R.id.useradressInputTxt)).setText(DataCenter.getInstance().myAdress);
				showViewByIndex(5);
				titleBarOpBtn.setVisibility(View.VISIBLE);
			}
		});
		usersettingHeadCon = (RelativeLayout) findViewById(R.id.usersettingHeadCon);
		// Tapping the avatar row shows the camera/gallery overlay, and tapping the overlay itself
		// hides it again.
		usersettingHeadCon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				selectImgContainer.setVisibility(View.VISIBLE);
			}
		});

		selectImgContainer = (RelativeLayout) findViewById(R.id.userSelectImgContainer);
		selectImgContainer.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				selectImgContainer.setVisibility(View.GONE);
			}
		});

		// 拍照 上传
		fromCamera = (TextView) findViewById(R.id.userTakePhoto);
		fromCamera.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				String status = Environment.getExternalStorageState();
				// A fresh key on each launch gives each photo its own file. The key is set even
				// when storage is not mounted, and in that case the click does nothing more.
				lastImgKey = String.valueOf(System.currentTimeMillis());
				if (status.equals(Environment.MEDIA_MOUNTED))
				{// check sd card!
					try
					{
						File f = new File(Environment.getExternalStorageDirectory() + "/" + uploadFileName);
						if (!f.exists())
						{// make new file path!
							f.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File imgf = new File(f, "image" + lastImgKey + ".jpg");
						// CommonUtil.cameraOutput turns the file into the Uri the camera writes
						// to. The result returns to onActivityResult as TAKE_PICTURE, which
						// rebuilds this path from the same lastImgKey.
						Uri imgUri = CommonUtil.cameraOutput(mContext, imgf);
						intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
						startActivityForResult(intent, TAKE_PICTURE);

					} catch (ActivityNotFoundException e)
					{
						CommonUtil.showToask(mContext, "未找到相机应用");
					}
				}

			}
		});

		// 从相册 上传
		fromPhone = (TextView) findViewById(R.id.userSelectFromPhone);
		fromPhone.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				
				// Below API 19 a generic image content picker is used, and from 19 on the media
				// store picker. Either result is resolved to a file path in onActivityResult
				// through the MediaStore DATA column.
				if (Build.VERSION.SDK_INT < 19)
				{
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
				} 
				else
				{
					//打开相册
					intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				}
				startActivityForResult(intent, CHOOSE_PICTURE);
			}
		});

		editPwd = (RelativeLayout)findViewById(R.id.usersettingPwdCon);
		editPwd.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showViewByIndex(4);
			}
		});
		
		editbirthDay = (RelativeLayout)findViewById(R.id.usersettingBDayCon);
		editbirthDay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog dialog = AlertDialogUtil.showUserBirthday(mContext);
				// AlertDialogUtil builds and shows the dialog; setupBirthdayDialog then sizes it
				// and fills its wheels.
				setupBirthdayDialog(dialog);
			}
		});
		
		Button editNameBtn = (Button)findViewById(R.id.settingNameOkBtn);
		editNameBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText edit = (EditText)findViewById(R.id.usersettingNameInputTxt);
				lastEditText = edit;
				String uName = edit.getText().toString();
				// Empty input is ignored without a message. On success, getUserInfo hides the
				// keyboard for lastEditText and returns to page 0.
				if(uName.length() > 0)modifyUsetInfo(uName, "", "", "", "", "");
			}
		});
		Button editNNickNameBtn = (Button)findViewById(R.id.settingNickNameOkBtn);
		editNNickNameBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText edit = (EditText)findViewById(R.id.usersettingNickNameInputTxt);
				lastEditText = edit;
				String nickName = edit.getText().toString();
				if(nickName.length() > 0)modifyUsetInfo("", "", "", "", "", nickName);
			}
		});
		
		Button editPwdBtn = (Button)findViewById(R.id.settingPwdOkBtn);
		editPwdBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//修改密码
				String oPwd = ((EditText)findViewById(R.id.usersettingOPwdInputTxt)).getText().toString();
				String nPwd = ((EditText)findViewById(R.id.usersettingNPwdInputTxt)).getText().toString();
				String ok = ((EditText)findViewById(R.id.usersettingNPwdInputAgainTxt)).getText().toString();
				// If any field is empty, nothing happens. The repeat must equal the new password
				// before updatePwd runs, and on success it returns to page 0 without re-fetching
				// the profile.
				if(oPwd.length() > 0 && nPwd.length() > 0 && ok.length() > 0)
				{
					if(nPwd.equals(ok))
					{
						updatePwd(oPwd,nPwd);
					}
					else
					{
						CommonUtil.showToask(mContext, "两次输入的密码不一致，请重新核对密码！");
					}
				}
			}
		});
		
		getVerifyBtn = (Button) findViewById(R.id.usersettingverifyGetBtn);
		getVerifyBtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				String oPhone = ((EditText)findViewById(R.id.usersettingOPhoneInputTxt)).getText().toString();
				String nPhone = ((EditText)findViewById(R.id.usersettingNPhoneInputTxt)).getText().toString();
				if(oPhone.length() > 0 && nPhone.length() > 0)
				{
					// The countdown starts as soon as the request is sent, not when the server
					// confirms.
					getUpdatePhoneVeriCode(oPhone, nPhone);
					startCountDown();
				}
				else
					CommonUtil.showToask(mContext, "请输入手机号码");

			}
		});
		// A 60 s countdown (60000 ms) that ticks every 1000 ms and gets the verify button through
		// its btn field.
		time = new TimeCount(1000 * 60, 1000);
		time.btn = getVerifyBtn;
		
		Button editPhoneBtn = (Button)findViewById(R.id.settingPhoneOkBtn);
		editPhoneBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//修改手机号码
				String oPhone = ((EditText)findViewById(R.id.usersettingOPhoneInputTxt)).getText().toString();
				String nPhone = ((EditText)findViewById(R.id.usersettingNPhoneInputTxt)).getText().toString();
				String veriCode = ((EditText)findViewById(R.id.usersettingVeriCodeInputTxt)).getText().toString();
				// The old number must be filled in, but only the new number and the code are sent.
				if(oPhone.length() > 0 && nPhone.length() > 0 && veriCode.length() > 0)
				{
					updatePhone(nPhone, veriCode);
				}
			}
		});
		
		logoutBtn = (Button) findViewById(R.id.btnLogout);
		logoutBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				logout();
			}
		});
		
		maleBtn = (ImageView)findViewById(R.id.usersettingMaleBtn);
		femaleBtn = (ImageView)findViewById(R.id.usersettingFemaleBtn);
		maleBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the gender that is already selected sends nothing.
				if(maleBtn.isSelected())return;
				//修改为男
				setGender(Gender.MALE);
			}
		});
		femaleBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(femaleBtn.isSelected())return;
				setGender(Gender.FEMALE);
			}
		});
		
		// Fills the summary page from DataCenter's cached profile before any server call.
		updateUserInfo();
		
	}
	//修改性别
	private void setGender(int gender)
	{
		// Selects the button at once, before the server replies, then sends the gender as its
		// decimal text in the gender field.
		updateGenderBtn(gender);
		modifyUsetInfo("", "", gender + "", "", "","");
	}
	//更新性别控件选中状态
	private void updateGenderBtn(int gender)
	{
		// Values other than MALE and FEMALE leave both buttons as they were.
		if(gender == Gender.MALE)
		{
			maleBtn.setSelected(true);
			femaleBtn.setSelected(false);
		}
		else if(gender == Gender.FEMALE)
		{
			maleBtn.setSelected(false);
			femaleBtn.setSelected(true);
		}
	}
	private void logout()
	{
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler()
		{
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				// On success, clears the login flag, the profile, the favourites and the saved
				// account, password and login style, then calls finish. That finish is overridden
				// below and only closes on page 0, which is the only page where showViewByIndex
				// makes the logout button visible. Any exception here is swallowed.
				if(super.isSuccess())
				{
					try
					{
						DataCenter.getInstance().isLogin = false;
						DataCenter.getInstance().clearMyInfo();
						DataCenter.getInstance().favDoctorList.clear();
						DataCenter.getInstance().saveLoginACC(mContext, "");
						DataCenter.getInstance().saveLoginPWD(mContext, "");
						DataCenter.getInstance().saveLoginStyle(mContext, 0);
						UserSettingActivity.this.finish();
					}catch(Exception ex){}
				}
			}
		};
		handler.mContext = mContext;
		ServerProxy.getInstance().logout(handler);
	}
	//刷新用户信息
	private void updateUserView()
	{
		((TextView)findViewById(R.id.usersetttingNameTxt)).setText(DataCenter.getInstance().myRealName);
		((TextView)findViewById(R.id.usersetttingPhoneTxt)).setText(DataCenter.getInstance().myPhone);
		((TextView)findViewById(R.id.usersetttingbirthDayTxt)).setText(DataCenter.getInstance().myBirthday);
		((TextView)findViewById(R.id.usersetttingAddTxt)).setText(DataCenter.getInstance().myAdress);
		((TextView)findViewById(R.id.usersetttingNickNameTxt)).setText(DataCenter.getInstance().myName);
		// Reloads the avatar so that a new picture id saved by modifyUsetInfo appears after
		// getUserInfo.
		mLoader.DisplayImage(DataCenter.getInstance().mylogo, (ImageView) findViewById(R.id.usersettingHeadicon), false);
	}
	//修改手机号
	private void updatePhone(String phone,String code)
	{
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler()
		{
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				if(super.isSuccess())
				{
					try
					{
						// The toast and the profile reload happen only when data holds an object;
						// otherwise the exception is caught and nothing is shown.
						if(this.getJOject().getJSONObject("data") != null)
						{
							CommonUtil.showToask(mContext, "修改成功");
							getUserInfo();
						}
					}catch(Exception ex){}
				}
			}
		};
		handler.mContext = mContext;
		ServerProxy.getInstance().updatePhone(phone, code, handler);
	}
	//获取验证码
	private void getUpdatePhoneVeriCode(String oPhone,String nPhone)
	{
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler()
		{
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				if(super.isSuccess())
				{
					try
					{
						if(this.getJOject().getJSONObject("data") != null)
						{
							CommonUtil.showToask(mContext, "验证码已发送");
						}
					}catch(Exception ex){}
				}
			}
		};
		handler.mContext = mContext;
		ServerProxy.getInstance().getPhoneVcode(oPhone, nPhone, handler);
	}
	/************************************ 验证码 *******************************************/
	Button getVerifyBtn;
	private TimeCount time;

	private void startCountDown()
	{
		// The button is disabled before the timer starts, so it cannot fire a second code request
		// while the countdown runs.
		if(getVerifyBtn != null) getVerifyBtn.setEnabled(false);
		time.start();
	}

	private void stopCountDown()
	{
		time.cancel();
	}
	//退
	@Override
	public void finish()
	{
		// Every call to finish arrives here, including the one from the logout callback. On any
		// edit page it slides back to page 0, and only on page 0 does the activity close.
		if(flipper != null && flipper.getDisplayedChild() > 0)
		{
			showViewByIndex(0);
		}
		else
			super.finish();
	}
	
	//百度定位
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener;
		
	public class MyLocationListener implements BDLocationListener
	{
		  @Override
		  public void onReceiveLocation(BDLocation location)
		  {
			  // A null fix shows a toast and leaves loc unchanged.
			  if (location == null)
		      {
		    	  CommonUtil.showToask(mContext, "gps定位失败");
		          return;
		      }
			  
			  StringBuffer sb = new StringBuffer(128);
			  sb.append(location.getCity());
			  
			  // Only the city name is kept, trimmed, in loc.
			  loc = sb.toString().trim();
		  }
    }
	private String loc = null;
	
	/**
	 * The listener and client are created once, and options are set only when a new client is
	 * built. start and requestLocation run on every call.
	 */
	private void startGps(){
		if(myListener == null)
		{
			myListener = new MyLocationListener();
		}
		if(mLocationClient == null)
		{
		mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
		mLocationClient.registerLocationListener( myListener ); //注册监听函数
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//设置坐标类型
        
        option.setScanSpan(3000);//设置发起定位请求的间隔时间为3000ms
        
        option.disableCache(false);//不禁用缓存定位
        option.setPriority(2);
        
        mLocationClient.setLocOption(option);}
        mLocationClient.start();
		mLocationClient.requestLocation();
	}
	public void stopListener() {
		// The client is dropped only after a started one is stopped, so the next startGps builds
		// and configures a new one; myListener is kept.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
    public void onDestroy()
    {
        stopListener();
        super.onDestroy();
    }
	
	private void showViewByIndex(int index)
	{
		CommonUtil.hideKeyBoard(UserSettingActivity.this);
		titleBarOpBtn.setVisibility(View.GONE);
		// Indexes past the flipper's child count leave the displayed page unchanged, but still
		// toggle the logout button below.
		if(flipper != null && flipper.getChildCount() > index)
		{
			// This return leaves the whole method, so the page-0 refresh below is skipped when
			// page 0 is already shown. getUserInfo refreshes the views itself before calling here.
			if(flipper.getDisplayedChild() == index)return;
			// Moving to a higher index slides in from the right with the push_left animations, and
			// going back uses push_right. For example, going from page 0 to page 4 slides left,
			// and finish from page 4 to 0 slides right.
			if(index > flipper.getDisplayedChild())
			{
				flipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
				flipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
			}
			else
			{
				flipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
				flipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
			}
			flipper.setDisplayedChild(index);
		}
		
		// Returning to the summary redraws it from DataCenter and shows logout; any edit page
		// stops location updates and hides logout.
		if(index == 0)
		{
			updateUserInfo();
			logoutBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			stopListener();
			logoutBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateUserInfo()
	{
		updateGenderBtn(DataCenter.getInstance().myGender);
		updateUserView();
	}
	
	void getUserInfo()
	{
		// Without a login there is nothing to fetch, so callers on the success path simply stay on
		// their page.
		if (!DataCenter.getInstance().isLogin)
		{
			return ;
		}
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler()
		{
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				if (super.isSuccess())
				{
					try
					{
						JSONObject jData = getJOject().getJSONObject("data");
						if (jData != null)
						{
							// initMyInfo replaces DataCenter's cached profile, and updateUserInfo
							// redraws the summary and gender buttons from it.
							DataCenter.getInstance().initMyInfo(jData, mContext);
							updateUserInfo();
							
							if(lastEditText != null)
							{
								CommonUtil.hideInputMethod(mContext, lastEditText);
								lastEditText = null;
							}
							
							// Called after the refresh, so the early return in showViewByIndex
							// when already on page 0 loses nothing.
							showViewByIndex(0);
						}
					}
					catch (Exception ex)
					{}
				}
			}
		};
		handler.requestName = "getUserInfo";
		// No waiting indicator, because this runs right after another request has already
		// succeeded.
		handler.showWaiting = false;
		handler.mContext = mContext;
		ServerProxy.getInstance().getUserInfo(handler);
	}
	
	/**
	 * Callers fill only the field being edited and pass empty strings for the rest. The success
	 * path always re-fetches the profile through getUserInfo.
	 */
	private void modifyUsetInfo(String name,String birth,String gender,String adress,String pictures,String nickname)
	{
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler()
		{
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				if (super.isSuccess())
				{
					try
					{
						CommonUtil.showToask(mContext, "修改成功");
						UserSettingActivity.this.getUserInfo();
					}
					catch (Exception ex)
					{}
				}
			}
		};
		handler.mContext = mContext;
		// ServerProxy takes the fields in a different order (pictures and nickname before
		// address), so the arguments are reordered here.
		ServerProxy.getInstance().modifyUserInfo(name, birth, gender, pictures, nickname, adress, handler);
	}
	
	private void updatePwd(String oldPwd,String newPwd)
	{
		BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler()
		{
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				if (super.isSuccess())
				{
					try
					{
						CommonUtil.showToask(mContext, "修改成功");
						showViewByIndex(0);
					}
					catch (Exception ex)
					{}
				}
			}
		};
		handler.mContext = mContext;
		ServerProxy.getInstance().updatePwd(oldPwd, newPwd, handler);
	}
	
	private void setupBirthdayDialog(final AlertDialog dialog)
	{
		Window window = dialog.getWindow();
		
		// Anchors the dialog to the bottom of the screen at full display width; each wheel below
		// is set to a third of that width.
		window.setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		
		DisplayMetrics dm = CommonUtil.getDisplayMetrics(this);
		lp.width = dm.widthPixels;
		
		window.setAttributes(lp);
		
		int year;
		int month;
		int day;
		String userBirth = DataCenter.getInstance().myBirthday;
		
		Time t = CommonUtil.getNow();
		year = t.year;
		month = t.month;
		day = t.monthDay;
		
		// A stored birthday such as "1990-5-12" overrides today's date: year 1990, month index 4,
		// and day 12. Any other shape keeps today.
		if(userBirth.length() > 3)
		{
			String[] tt = userBirth.split("-");
			if(tt.length == 3)
			{
				year = Integer.valueOf(tt[0]);
				// Month is kept 0-based because it is used directly as the month wheel index,
				// matching Time.month.
				month = Integer.valueOf(tt[1]) - 1;
				day = Integer.valueOf(tt[2]);
			}
		}
		
		Button screentBtn = (Button) window.findViewById(R.id.setUserBirthDayBtn);
		final WheelView yearView = (WheelView) window.findViewById(R.id.birthdayYear);
		// The upper bound is the current year plus one, so the last selectable year is this year.
		final birthDayAdapter yearAda = new birthDayAdapter(mContext, 1900, Calendar.getInstance().get(Calendar.YEAR) + 1, "年",0,Gravity.RIGHT);
		ViewGroup.LayoutParams llp = yearView.getLayoutParams();
		llp.width = dm.widthPixels / 3;
		yearView.setLayoutParams(llp);
		
		final WheelView monthView = (WheelView) window.findViewById(R.id.birthdayMonth);
		final birthDayAdapter monthAdapter = new birthDayAdapter(mContext, 1, 13, "月",0,Gravity.CENTER);
		ViewGroup.LayoutParams llp2 = monthView.getLayoutParams();
		llp2.width = dm.widthPixels / 3;
		monthView.setLayoutParams(llp2);
		
		final WheelView dayView = (WheelView) window.findViewById(R.id.birthdayDay);
		final birthDayAdapter dayAdapter = new birthDayAdapter(mContext, 1, 30, "日",0,Gravity.LEFT);
		ViewGroup.LayoutParams llp3 = dayView.getLayoutParams();
		llp3.width = dm.widthPixels / 3;
		dayView.setLayoutParams(llp3);
		
		yearAda.setItemResource(R.layout.wheel_text_day);
		yearAda.setItemTextResource(R.id.appointmentDayTxt);
		
		monthAdapter.setItemResource(R.layout.wheel_text_day);
		monthAdapter.setItemTextResource(R.id.appointmentDayTxt);
		
		dayAdapter.setItemResource(R.layout.wheel_text_day);
		dayAdapter.setItemTextResource(R.id.appointmentDayTxt);
		
		yearView.setViewAdapter(yearAda);
		monthView.setViewAdapter(monthAdapter);
		// The wheel index is the offset from 1900, so 1990 selects item 90, which displays
		// "1990年".
		yearView.setCurrentItem(year - yearAda.start);
		monthView.setCurrentItem(month);
		// The day count follows the selected year and month; for month index 4,
		// getDayByMonthAndYear gets month 5 and returns 30, so the day wheel shows 1 + 30 = 31
		// items.
		dayAdapter.cnt = getDayByMonthAndYear(yearView.getCurrentItem()
				+ yearAda.start, monthAdapter.start + monthView.getCurrentItem());
		dayView.setViewAdapter(dayAdapter);
		// Day 12 is item 11, because the day wheel starts at 1.
		dayView.setCurrentItem(day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// While scrolling is true, changes are ignored; otherwise the day wheel is rebuilt
				// for the new year or month.
				if (!scrolling)
				{
					
					if (monthView != null && yearView != null)
					{
						dayAdapter.cnt = getDayByMonthAndYear(yearView
								.getCurrentItem() + yearAda.start, monthAdapter.start
								+ monthView.getCurrentItem());
						dayView.setViewAdapter(dayAdapter);
						// The day resets to the first item (1日), so a day that no longer exists in
						// the new month cannot stay selected.
						dayView.setCurrentItem(0);
					}
				}
			}
		};
		
		// The same listener serves both wheels, because either one can change the month length.
		monthView.addChangingListener(listener);
		yearView.addChangingListener(listener);
		
		screentBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Adding each adapter's start turns indexes back into values without zero padding:
				// items 90, 4 and 11 give "1990-5-12".
				String by = yearView.getCurrentItem()+yearAda.start+"";
				String bm = monthView.getCurrentItem()+monthAdapter.start+"";
				String bd = dayView.getCurrentItem()+dayAdapter.start+"";
				String bb = by + "-" + bm + "-" + bd;
				modifyUsetInfo("", bb, "", "", "","");
				dialog.cancel();
			}
		});
		
	}

	// 返回当月天数减一，与日适配器的 start 相加即为条目数
	private int getDayByMonthAndYear(int year, int month)
	{
		// For a year divisible by 100 but not by 400, such as 1900, days1 is used: month 2 gives
		// 28 - 1 = 27, so the day wheel shows 1 + 27 = 28 items.
		int days;
		// Leap years are those divisible by 4 but not by 100, or divisible by 400, and days2 is
		// used for them. month is 1-based here, so it must be 1..12.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
			days = days2[month - 1];
		else
			days = days1[month - 1];
		days--;
		return days;
	}
	
	private boolean scrolling = false; // 滚动是否在进行中
	
	/**
	 * Wheel text adapter that shows the consecutive integers from start, each followed by the unit
	 * text, with item count chosen by cnt or by the start/end range.
	 */
	private class birthDayAdapter extends AbstractWheelTextAdapter
	{
		/**
		 * start is the value of item 0, end is the exclusive upper bound used when cnt is 0,
		 * bdUint is the unit suffix, cnt is the override count, and gravity is the text alignment.
		 */
		public int start;
		public int end;
		public String bdUint;
		public int cnt;
		public int gravity;
		
		public birthDayAdapter(Context context, int start, int end, String bbbb,int c,int g)
		{
			super(context);
			cnt = 0;
			gravity = Gravity.CENTER;
			this.start = start;
			this.end = end;
			this.bdUint = bbbb;
			this.cnt = c;
			this.gravity = g;
		}


		@Override
		public String getItemText(int index)
		{
			// Item text is the value plus the unit, so index 0 of the year wheel reads "1900年".
			return (start + index) + bdUint;
		}


		@Override
		public int getItemsCount()
		{
			// With cnt set, the count is start + cnt, as the day wheel uses it: 1 + 30 = 31 for a
			// 31-day month. Otherwise it is end - start, so end is exclusive: months give 13 - 1 =
			// 12 items.
			return  cnt >0? start + cnt:end - start;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			
			// Applies the per-wheel alignment, so the three wheels read right, centre and left
			// across the dialog.
			view.setGravity(gravity);
		}
	}
	
	/**
	 * Picture id from the last upload reply, passed to modifyUsetInfo as the pictures field.
	 */
	private String uploadedImages = "";
	
	/**
	 * Created when the activity is constructed, so it runs on the main thread's looper, and the
	 * upload reply is handled there whatever thread onUploadDone was called on.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UPLOAD_FILE_DONE:
				// a failed upload must not send the picture of the one before
				uploadedImages = "";
				try
				{
					// The reply must be JSON with data.pictureId. Any parse error leaves
					// uploadedImages empty, which leads to the failure branch below.
					JSONObject json = new JSONObject(msg.obj.toString());
					
					JSONObject data = json.getJSONObject("data");
					uploadedImages = data.getString("pictureId");
					
				}
				catch (Exception e)
				{
				}
				
				if(uploadedImages.length() > 0)
				{
					
					modifyUsetInfo("", "", "", "", uploadedImages,"");
				}
				else
				{
					if (dialog != null) dialog.dismiss();
					CommonUtil.showToask(mContext, "图片上传失败");
				}
				

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private static int getPowerOfTwoForSampleRatio(double ratio)
	{
		// Rounds the floored ratio down to a power of two: 5.0 gives 4, 3.0 gives 2, and anything
		// below 1 gives 0, which is mapped to 1 so that inSampleSize is never 0.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException,
			IOException
	{
		// Decodes in two passes. The first reads only the bounds, and the second decodes with a
		// sample size that brings the longer side near size.
		InputStream input = this.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// A bounds decode that cannot read the image leaves -1 in outWidth or outHeight, and null
		// is returned.
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		// The division is integer: a 2500-pixel side with size 600 gives 4, so the sample size is
		// 4, while 1000 gives 1 and no downsampling.
		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		// The stream is reopened because the bounds pass has already consumed and closed the first
		// one.
		input = this.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the pending camera key so onCreate can restore it.
		outState.putString("lastImgKey", lastImgKey);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return here, so no upload starts.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		ContentResolver resolver = getContentResolver();
		switch (requestCode)
		{
		case TAKE_PICTURE:
			try
			{
				// Rebuilds the same path the camera click passed to the camera, from
				// uploadFileName and the restored lastImgKey.
				String imgPath = "image" + lastImgKey + ".jpg";
				File imageppath = new File(Environment.getExternalStorageDirectory()
										+ "/"
										+ uploadFileName + "/" + imgPath);
				
				BitmapFactory.Options bitoption = new BitmapFactory.Options();
				bitoption.inPreferredConfig = Bitmap.Config.RGB_565;
				upLoad(imageppath.getAbsolutePath());
			}
			catch (Exception e)
			{
			}

			break;
		case CHOOSE_PICTURE:
			if (data != null)// 调用系统图库后没选照片后退 data为null
			{
				Uri uri = data.getData();// 获取数据
				String[] column =
				{ MediaStore.Images.Media.DATA };// 表格获取数据
				// Asks the content provider for the DATA column to get a file path, because upLoad
				// takes a path rather than a Uri.
				Cursor cursor = getContentResolver().query(uri, column, null,
						null, null);// 与媒体数据库交换
				final String boardImg;
				try
				{
					// Reads the first row only; the cursor is closed in finally even if reading
					// fails.
					cursor.moveToFirst();// 将游标移到开头
					int columnindex = cursor.getColumnIndex(column[0]);// 获取列索引
					boardImg = cursor.getString(columnindex);
				}
				finally
				{
					cursor.close();
				}
				upLoad(boardImg);
				
			}
		default:
			break;
			
		}
	}

	private void upLoad(String url)
	{
		Log.d("测试返回地址", url+"=====");
		UploadUtils utils = UploadUtils.getInstance();
		// Registers this activity for the callbacks before the upload starts, so onUploadDone
		// reaches this instance.
		utils.setOnUploadProcessListener(this);
		Map<String,String> postParams = ServerProxy.getInstance().getUploadParams();
		// Posts the file under the field name "pic", with ServerProxy's upload URL and parameters.
		utils.uploadFile2(this, url,"pic",ServerProxy.getInstance().getUploadUrl(),postParams);
	}
	
	

	@Override
	public void onClick(View v)
	{
		
	}

	@Override
	public void initUpload(int fileSize) 
	{
		
		
	}

	@Override
	public void onUploadProcess(int uploadSize) 
	{
		
		
	}

	@Override
	public void onUploadDone(int responseCode, String responseMsg) 
	{
		// Wraps the response code and body in a Message for the main-thread handler, which parses
		// the picture id and saves it to the profile.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = responseMsg;
		
		handler.sendMessage(msg);
		
	}
}
