/*
 * Shows a first-run splash. If the private "info" preferences already hold HTYY_GUIDE, it forwards
 * straight to MainActivity. Otherwise it fills a banner with image URLs from the server init call
 * and asks for storage, phone state, camera and coarse location permissions. Tapping the last
 * banner image opens an agreement dialog: agreeing stores the flag and opens MainActivity, and
 * declining closes the screen. bannerList is shared, filled by the server callback and read by the
 * view factory. A denied permission leads to a dialog that opens app settings or closes the
 * screen.
 */
package com.calneno.huatuoyouyue.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ezy.ui.view.BannerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SplashActivity extends FragmentActivity {

	/**
	 * Request code used when the permission-denied dialog opens the app settings page.
	 */
	public static final int REQUEST_PERMISSION = 111;
	private RxPermissions mRxPermissions;
	private ServerProxy serverProxy;
	private BannerView banner1;
	/**
	 * Image URLs from the init response, appended in getProgressInit and read by the view factory
	 * to find the last page.
	 */
	List<String> bannerList = new ArrayList<>();
	private static final String HTYY_GUIDE = "HTYY_GUIDE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		// Mode 0 is private mode; the agree button writes the same file and key, so agreeing once
		// skips this screen on later launches.
		SharedPreferences guide = getSharedPreferences("info", 0);
		boolean guid = guide.getBoolean(HTYY_GUIDE, false);
		// finish() does not return from onCreate, so this branch returns to skip the banner,
		// permission request and init call below.
		if (guid) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		banner1 = (BannerView) findViewById(R.id.banner1);
		banner1.setViewFactory(new BannerView.ViewFactory<String>() {
			@Override
			public View create(String item, int position, ViewGroup container) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(container.getContext().getApplicationContext())
						.load(item).into(imageView);
				// 最后一页点击后弹出服务协议
				if (bannerList.size() > 0
						&& position == (bannerList.size() - 1)) {
					// Only the last page gets a listener: with three URLs, position 2 opens the
					// dialog and positions 0 and 1 do nothing. The size check relies on bannerList
					// being filled before setDataList hands it to the banner.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View agreement = LayoutInflater.from(
									SplashActivity.this).inflate(
									R.layout.layout_agreement, null);
							// 不同意
							TextView cancel = (TextView) agreement
									.findViewById(R.id.cancel);
							cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							// 同意
							TextView agree = (TextView) agreement
									.findViewById(R.id.agree);
							agree.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SharedPreferences guide = getSharedPreferences(
											"info", 0);
									SharedPreferences.Editor edit = guide.edit();
									edit.putBoolean(HTYY_GUIDE, true);
									// commit writes synchronously, so the flag is stored before
									// MainActivity starts and this activity finishes.
									edit.commit();
									Intent intent = new Intent(
											SplashActivity.this,
											MainActivity.class);
									startActivity(intent);
									finish();
								}
							});
							// 富文本
							TextView content = (TextView) agreement
									.findViewById(R.id.content);
							// Both spans share one range from 《 to 》 inclusive; for "请阅读《协议》", 《
							// is at 3 and 》 at 6, so the range is 3 to 7.
							SpannableStringBuilder span = new SpannableStringBuilder(
									content.getText().toString());
							// 设置颜色
							span.setSpan(new ForegroundColorSpan(
									getResources()
											.getColor(R.color.bluegreen)),
									content.getText().toString().indexOf("《"),
									content.getText().toString().indexOf("》") + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// 设置不可编辑的文字可点击
							span.setSpan(
									new ClickableSpan() {
										@Override
										public void onClick(View widget) {
											Intent intent = new Intent(
													SplashActivity.this,
													MyProgressActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("title", " 服务协议及隐私政策");
											bundle.putString("url",
													"https://clinic.example/app/privacy.html");
											intent.putExtras(bundle);
											// MyProgressActivity receives the title and url extras
											// so it can show the full agreement page.
											startActivity(intent);
										}

										@Override
										public void updateDrawState(TextPaint ds) {
											// Keeps the link color but drops the default
											// underline.
											ds.setColor(ds.linkColor);
											ds.setUnderlineText(false);
										}
									},
									content.getText().toString().indexOf("《"),
									content.getText().toString().indexOf("》") + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							content.setText(span);
							// LinkMovementMethod routes taps on the text to the ClickableSpan;
							// without it the span would not respond.
							content.setMovementMethod(LinkMovementMethod
									.getInstance());
							AlertDialog alertDialog = new AlertDialog.Builder(
									SplashActivity.this).setView(agreement)
									.show();
							alertDialog.getWindow();
							Display d = getWindowManager()
									.getDefaultDisplay(); // 获取屏幕宽、高用
							android.view.WindowManager.LayoutParams p = alertDialog
									.getWindow().getAttributes(); // 获取对话框当前的参数值
							// Sets the dialog width to 80% of the screen width, so a 1080 px wide
							// screen gives 864 px; the change is applied to the already shown
							// dialog window.
							p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
							p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度自适应
							alertDialog.getWindow().setAttributes(
									p); // 设置生效
							// Clears the window background so only the inflated layout's own
							// drawing is visible.
							alertDialog.getWindow().setBackgroundDrawableResource(
									android.R.color.transparent);
						}
					});
				}
				return imageView;
			}
		});

		// Runs alongside the init request below; loading the banner does not wait for the
		// permission result.
		requestPermission(
				1,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION
		);
		serverProxy = ServerProxy.getInstance();
		getProgressInit();

	}

	/**
	 * Fetches the init data and, on success, reads data.HomePicList as an array of URL strings. It
	 * appends each URL to bannerList, hands the list to the banner, starts it and sets
	 * DataCenter's Guided flag. If reading the JSON throws, the later steps are skipped.
	 */
	private void getProgressInit() {
		BaseAsyncResponseHandler handler;
		handler = new BaseAsyncResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (isSuccess()) {
					try {
						Log.d("轮播图请求结果", response);
						JSONArray url = getJOject().getJSONObject("data").getJSONArray("HomePicList");
						for (int i = 0; i < url.length(); i++) {
							bannerList.add(url.getString(i));
						}
						banner1.setDataList(bannerList);
						banner1.start();
						DataCenter.getInstance().Guided=true;
					} catch (Exception e) {
					}
				}
			}
		};
		handler.defaultShowAlert = true;
		handler.waitingCancelable = false;
		// The handler gets this activity as its context, along with the alert and cancel settings
		// set just above.
		handler.mContext = this;
		serverProxy.getInit(handler);
	}

	/**
	 * Requests all given permissions at once; RxPermissions emits a single true only when every
	 * one is granted, otherwise the denial dialog is shown. permissionTag is passed through
	 * unchanged to getPermissionSuccess.
	 */
	public void requestPermission(final int permissionTag, String... strings) {
		getRxPermissions().request(strings).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (aBoolean) {
					getPermissionSuccess(permissionTag);
				} else {
					showPermissionDialog();
				}
			}
		});
	}

	/**
	 * Created on first use and reused for later requests.
	 */
	private RxPermissions getRxPermissions() {
		if (mRxPermissions == null) {
			mRxPermissions = new RxPermissions(this);
		}
		return mRxPermissions;
	}

	public void getPermissionSuccess(int permissionTag) {

	}

	public void showPermissionDialog() {
		Log.d("授权失败","11111111");
		AlertView alertView = new AlertView("", "为了确保安全地使用示例诊所预约，需要您允许我们获取相关权限。", "取消", new String[]{"确定"}, null, this, AlertView
				.Style.Alert, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o, int position) {
				// 拒绝后的操作
				// position 0 为确定，打开权限设置界面；其他为取消，关闭页面
				if (position == 0) {
					Uri uri = Uri.parse("package:" + getPackageName());
					Intent intent = new Intent(Settings
							.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
					// Opens this app's details page in system settings, with the result returned
					// under REQUEST_PERMISSION.
					startActivityForResult(intent, REQUEST_PERMISSION);
				} else {
					finish();
				}
			}
		});
		alertView.show();
	}
}
