/*
 * Static facade over one shared AsyncHttpClient. Every get and post overload forwards its URL,
 * optional RequestParams and handler to that same client. Settings made in the static block or
 * through getClient therefore apply to all requests sent from here.
 */
package com.calneno.huatuoyouyue.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
    //创建AsyncHttpClient对象
    private static AsyncHttpClient client = new AsyncHttpClient();


    //静态代码块
    static {
        client.setTimeout(1);   //设置链接超时，如果不设置，默认为10s
    }

    //用一个完整url获取一个string对象
    public static void get(String urlString, AsyncHttpResponseHandler res) {
        client.get(urlString, res);
    }

    //url里面带参数
    public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
        client.get(urlString, params, res);
    }



    public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
        client.post(urlString, params, res);
    }

    //不带参数，获取json对象或者数组
    public static void get(String urlString, JsonHttpResponseHandler res) {
        client.get(urlString, res);
    }

    //带参数，获取json对象或者数组
    public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) {
        client.get(urlString, params, res);
    }

    //下载数据使用，会返回byte数据
    public static void get(String uString, BinaryHttpResponseHandler bHandler) {
        client.get(uString, bHandler);
    }

    /**
     * Hands out the shared client itself, so any setting changed on it affects every later request
     * made through this class.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }



}
