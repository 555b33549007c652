/*
 * Base handler for the async HTTP client. It parses each successful body as JSON and keeps it, so
 * callers can then check the status code under s.c against ServerProxy.RESULT_OK through isSuccess
 * or getStatu, or read the whole object through getJOject. A failed request shows a toast prefixed
 * with requestName. Each instance adds itself to a static set when constructed, and onFinish
 * removes it and dismisses the dialog when both dialog and context are set.
 */
package com.calneno.huatuoyouyue.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calneno.huatuoyouyue.utils.CommonUtil;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BaseAsyncResponseHandler extends AsyncHttpResponseHandler {


    /**
     * 是否显示加载动画
     */
    public Boolean showWaiting = true;

    /**
     * 加载时显示的文字
     */
    public String waitingInfo = "正在加载数据...";

    public Context mContext;
    /**
     * 错误时提示
     */
    public Boolean defaultShowAlert = true;

    public String requestName = "";

    /**
     * 是否能取消
     */
    public Boolean waitingCancelable = true;


    protected ProgressDialog dialog;

    /**
     * The client hands each reply to its handler through a weak reference, so a handler nothing
     * else holds could be collected before its reply arrives; it is held here until it finishes.
     */
    private static final Set<BaseAsyncResponseHandler> PENDING =
            Collections.synchronizedSet(new HashSet<BaseAsyncResponseHandler>());

    public BaseAsyncResponseHandler() {
        PENDING.add(this);
    }


    /**
     * Stays null until a body parses as JSON; a parse error is swallowed and leaves the previous
     * value.
     */
    private JSONObject jObject;

    @Override
    public void onSuccess(String arg0) {
        try {
            Log.d("", arg0);
            Log.d("请求返回结果", arg0);
            jObject = new JSONObject(arg0);

            if (jObject.getJSONObject("s").getInt("c") != ServerProxy.RESULT_OK && defaultShowAlert) {
                Log.d("请求返回结果", "======");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when no body was parsed or when s or c is absent; otherwise the server's code.
     */
    public int getStatu() {
        int statu = 0;
        if (jObject != null) {
            try {
                statu = jObject.getJSONObject("s").getInt("c");
            } catch (Exception e) {
                return 0;
            }
        }
        return statu;
    }

    public void showToask() {
        try {
            Log.d("登陆失败", jObject.getJSONObject("s").getString("m"));

            CommonUtil.showToask(mContext, jObject.getJSONObject("s").getString("m"));
        } catch (Exception e) {
        }


    }

    public JSONObject getJOject() {
        return jObject;
    }

    /**
     * Besides answering, shows the server message from s.m as a toast when the code differs from
     * RESULT_OK and defaultShowAlert is true. A missing s or c returns false without any toast.
     */
    public Boolean isSuccess() {
        if (jObject == null) {
            return false;
        }
        try {
            int statu = jObject.getJSONObject("s").getInt("c");
            if (statu == ServerProxy.RESULT_OK) {
                Log.d("登陆成功", jObject.getJSONObject("s").getInt("c") + "");
                return true;
            } else if (defaultShowAlert) {
                showToask();

            }
            return false;


        } catch (Exception e) {
            return false;
        }


    }

    public void onStart() {
        Log.d("数据加载开始", "111");
        if (showWaiting) {

        }
    }

    public void onFailure(Throwable e) {
        Log.d("数据加载失败", "111");

        try {
            CommonUtil.showToask(mContext, requestName + "连接失败，请检查您的网络连接是否正常");

        } catch (Exception f) {

        }
    }

    ;

    public void onFinish() {
        Log.d("数据加载完成", "111");
        // Ends the strong hold taken in the constructor, making the handler collectable again.
        PENDING.remove(this);
        if(dialog!=null&&mContext!=null){
            dialog.dismiss();
        }

    }

    ;


}
