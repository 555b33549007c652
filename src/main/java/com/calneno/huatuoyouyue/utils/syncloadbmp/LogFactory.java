/*
 * Hands out one shared CommonLog instance, created on first call, and sets its tag on every call,
 * so a later call changes the tag seen by every earlier caller.
 */
package com.calneno.huatuoyouyue.utils.syncloadbmp;

import com.calneno.huatuoyouyue.utils.CommonLog;

public class LogFactory {
	private static final String TAG = "CommonLog";
	private static CommonLog log;
	
	public static CommonLog createLog(){
		if (log == null) {
			log = new CommonLog();
		}
		log.setTag(TAG);
		return log;
	}
	public static CommonLog createLog(String tag){
		if (log == null) {
			log = new CommonLog();
		}
		// A null or empty tag falls back to TAG, so the shared log always ends up with a non-empty
		// tag.
		if(tag != null && tag.length() >= 1){
			log.setTag(tag);
		}else{
			log.setTag(TAG);
		}
		return log;
	}

}
