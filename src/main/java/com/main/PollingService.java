/*
 * Runs one check for new messages each time the service is started and posts a status-bar
 * notification when some arrive. Every start spawns a PollingThread. The shared count lets only
 * every fifth start send updateMsg with the saved pull time, and only while logged in. A
 * successful reply stores the new pull time; if it carries messages, it stores them too and
 * notifies with their number. The notification object is built once in onCreate and reused.
 */
package com.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.model.DataCenter;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.vo.PullVO;

import org.json.JSONObject;

public class PollingService extends Service {

	public static final String ACTION = "com.main.PollingService";

	private NotificationManager mManager;
	private Notification mNotification;
	/**
	 * Start counter shared by all threads. Starts 1 through 6 see the values 0 through 5, so
	 * requests go out on the 1st and 6th starts.
	 */
	int count=0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() 
	{
		this.initNotifiManager();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		new PollingThread().start();

	}


	private void initNotifiManager() {

		mManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "新消息";
		mNotification.defaults |= Notification.DEFAULT_SOUND;// 声音
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动取消
	}

	private void showNotification(int msgCnt) {
		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(PollingService.this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("pullMsg", true);
		i.putExtras(bundle);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0, so a tap
		// delivers this intent with its pullMsg extra.
		PendingIntent intent = PendingIntent.getActivity(
				PollingService.this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(PollingService.this, getResources()
				.getString(R.string.app_name), "您有"+ String.valueOf(msgCnt) + "条新消息", intent);
		// Every post uses id 0, so a new count replaces the previous notification instead of
		// adding another one.
		mManager.notify(0, mNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();// 调试用，用于监测服务的运行状态是否终止
		System.out.println("Service:onDestroy");
	}

	private AsyncHttpResponseHandler response;

	class PollingThread extends Thread 
	{
		
		@Override
		public void run() 
		{
			if(count%5==0 && DataCenter.getInstance().isLogin)
			{
			
				final Context mContext=getApplicationContext();
				response = new AsyncHttpResponseHandler() {
	
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jObject = new JSONObject(content);
							JSONObject j1 = jObject.getJSONObject("s");
							int code = j1.getInt("c");
							// The reply's s.c equals 1 on success. The pull time is saved before
							// the message count is checked, so an empty batch still advances it.
							if (code == 1) {
								jObject = jObject.getJSONObject("data");
	
								DataCenter.getInstance().savePullTime(mContext,
										jObject.getString("updateTime"));
	
								PullVO vo = new PullVO();
								vo.initWithJson(jObject);
								if (vo.getLength() > 0) {
									DataCenter.getInstance().savePullMsg(mContext,
											jObject.toString());
									showNotification(vo.getLength());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	
					@Override
					public void onFailure(Throwable error) {
	
					}
				};
	
				ServerProxy.getInstance().updateMsg(
						DataCenter.getInstance().getPullTime(mContext), response);
			
			}
			count++;
		}
	}
	
}
