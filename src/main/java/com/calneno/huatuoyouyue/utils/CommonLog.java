/*
 * Wraps android.util.Log so any object can be printed through String.valueOf, with null printed as
 * "null", under the current tag.
 */
package com.calneno.huatuoyouyue.utils;

import android.util.Log;

/**
 * 日志，tag 由 LogFactory 设置
 */
public class CommonLog {
    private String tag = "CommonLog";

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void d(Object str) {
        Log.d(tag, String.valueOf(str));
    }

    public void e(Object str) {
        Log.e(tag, String.valueOf(str));
    }
}
