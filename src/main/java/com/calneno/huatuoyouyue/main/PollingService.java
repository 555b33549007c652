/*
 * Asks the server for new messages when the service is started and posts a notification when there
 * are any. Each onStart runs one PollingThread, which sends a request on every fifth run and only
 * while DataCenter reports a login, passing the stored pull time. A reply whose s.c is 1 saves its
 * updateTime as the next pull time and, when PullVO counts at least one message, saves the data
 * and calls showNotification, which fills cBuilder through setCompatBuilder and then posts it
 * through sent. Tapping the notification opens MainActivity with the pullMsg extra set.
 */
package com.calneno.huatuoyouyue.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.PullVO;

import org.json.JSONObject;

public class PollingService extends Service {

	private NotificationManager mManager;
	private Notification mNotification;

	private AsyncHttpResponseHandler response;
	
	public static final String ACTION = "com.calneno.huatuoyouyue.main.PollingService";
	private Notification notification;
	private NotificationManager nm;
	private NotificationCompat.Builder cBuilder;
	/**
	 * Set to 1 on every call, so each new notification replaces the previous one instead of adding
	 * another.
	 */
	private int NOTIFICATION_ID;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	/**
	 * Counts thread runs across all starts, not per start: the first and sixth starts see 0 and 5
	 * and send a request, the others do not.
	 */
	int count = 0;
	
	@Override
	public void onCreate() {
		initNotifiManager();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("助手=====", "轮训服务调用");
		// Each start runs the check once on a new thread; there is no loop inside the thread.
		new PollingThread().start();
	}

	class PollingThread extends Thread {

		@Override
		public void run() {
			Log.d("助手=====", "轮训服务正在执行" + count);
			
			//每执行五次，向服务器取一次信息
			if (count % 5 == 0 && DataCenter.getInstance().isLogin) {	//已经登陆
				final Context mContext = getApplicationContext();
				
				// The stored pull time marks the point from which the server is asked for
				// messages.
				ServerProxy.getInstance().updateMsg(DataCenter.getInstance().getPullTime(mContext),new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jData = new JSONObject(content);
							Log.d("助手=====", jData.toString());
							JSONObject s = jData.getJSONObject("s");
							// Any other value of s.c leaves both the pull time and the saved
							// messages unchanged.
							if (s.getInt("c") == 1) {
								jData = jData.getJSONObject("data");
								
								//update pull signature
								String signature = jData.getString("updateTime");
								// Saved before the message count is checked, so a reply with no
								// messages still moves the pull time forward.
								DataCenter.getInstance().savePullTime(mContext,signature);
								
								PullVO pull = new PullVO();
								pull.initWithJson(jData);
								
								if (pull.getLength() > 0) {
									DataCenter.getInstance().savePullMsg(mContext,jData.toString());
									showNotification(pull.getLength());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error) {
					}
				});
				
			}
			count++;
		}
	}

	private void initNotifiManager() {
		mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8.0 and later post a notification only to a channel that exists
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mManager.createNotificationChannel(new NotificationChannel("chat", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		}
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = "新消息";
		// 设置声音提示
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	// * 显示新通知
	private void showNotification(int length) {

		mNotification.when = System.currentTimeMillis();

		Intent intent = new Intent(PollingService.this, MainActivity.class);
		Bundle binBundle = new Bundle();
		binBundle.putBoolean("pullMsg", true);
		intent.putExtras(binBundle);
		
		// NEW_TASK is required to start an activity from a Service context, which has no task of
		// its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the new
		// extras take effect.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		NOTIFICATION_ID = 1;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel "chat" is made in initNotifiManager.
		cBuilder = new NotificationCompat.Builder(this,"chat");
		// Turns sound and vibration on and lights off.
		setCompatBuilder(contentIntent, R.drawable.ic_launcher,
				"您有一条新" + "通知", getResources().getString(R.string.app_name),
				"您有" + String.valueOf(length) + "条新消息", true, true, false);
		sent();
	}
	
	// * 配置通知的内容、优先级和提示方式
	private void setCompatBuilder(PendingIntent gcontentIntent, int gsmallIcon,
			CharSequence gtickerText, CharSequence gcontentTitle,
			CharSequence gcontentText, boolean soundflag, boolean shockflag,
			boolean lightflag) {

		{
			cBuilder.setContentIntent(gcontentIntent);
			cBuilder.setSmallIcon(gsmallIcon);
			cBuilder.setTicker(gtickerText);
			cBuilder.setContentTitle(gcontentTitle);
			cBuilder.setContentText(gcontentText);
			cBuilder.setWhen(System.currentTimeMillis());
			cBuilder.setAutoCancel(true);
			// Priority matters only below Android 8.0; from 8.0 on, the channel's IMPORTANCE_HIGH
			// decides instead.
			cBuilder.setPriority(Notification.PRIORITY_MAX);
			// Builds a bitmask from the flags; the call above yields DEFAULT_SOUND |
			// DEFAULT_VIBRATE.
			int defaults = 0;
			if (soundflag == true)
				defaults = defaults | Notification.DEFAULT_SOUND;
			if (shockflag == true)
				defaults = defaults | Notification.DEFAULT_VIBRATE;
			if (lightflag == true)
				defaults = defaults | Notification.DEFAULT_LIGHTS;
			cBuilder.setDefaults(defaults);

		}

	}

	private void sent() {
		// cBuilder and nm must already be set up by showNotification, or this throws a
		// NullPointerException.
		notification = cBuilder.build();
		
		nm.notify(NOTIFICATION_ID, notification);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}

}
