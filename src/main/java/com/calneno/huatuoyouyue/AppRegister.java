/*
 * On any broadcast, creates a WeChat API instance and registers the app with `Constants.APP_ID`,
 * then writes a debug log line. The log line is written whatever `registerApp` returns.
 */
package com.calneno.huatuoyouyue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		
		// 将该app注册到微信
		msgApi.registerApp(Constants.APP_ID);
		Log.d("注册成功", "注册成功");
	}
}
