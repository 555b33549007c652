/*
 * Shows a web page named by the url and title extras in a WebView, with scripts, DOM storage and
 * zoom enabled. For a logged-in user, getToken first fetches an encrypted token, builds a signed
 * URL and copies the login cookies into the WebView before loading; otherwise the URL loads
 * directly. finish() steps back through the WebView history while it can, and the close button
 * bypasses that.
 */
package com.calneno.huatuoyouyue.main;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.DES;

import org.json.JSONObject;

public class MyProgressActivity extends AppBaseActivity {

	private WebView webview;
	TextView close;

	private String url;
	private String titleStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b=getIntent().getExtras();
		if(b!=null){
			url=b.getString("url");
			// The title defaults to an empty string, which tells onPageFinished to use the loaded
			// page's own title.
			titleStr=b.getString("title","");
		}
		initView(7, R.layout.activity_myprogress, R.layout.titlebar_child,titleStr);
		mContext=this;

		close=(TextView) findViewById(R.id.webViewCloseBtn);
		close.setVisibility(View.GONE);
		webview=(WebView) findViewById(R.id.myProgresswebView);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);  //设置使用够执行JS脚本
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
        // TEXT_AUTOSIZING exists only from KitKat on, so older devices fall back to NORMAL.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true); //加载图片。
        settings.setBlockNetworkImage(false);
   
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //设置允许HTTPS和http混合模式
		}
 
        WebViewClient wvc = new WebViewClient(){
        	
        	@Override
        	public void onReceivedSslError(WebView view,
        			SslErrorHandler handler, SslError error) {
        		// Any certificate error cancels that load; no error is shown here.
        		handler.cancel();
			}
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url2) {
            	// Keeps every link inside this WebView; returning true marks the navigation as
            	// handled here.
            	view.loadUrl(url2);
                return true;
            }
            @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);
                if(titleStr.length()==0){
                	title.setText(view.getTitle());  
                }
                
				// The close button appears only when there is history to go back through.
				close.setVisibility(view.canGoBack()?View.VISIBLE:View.GONE);
                
            }  
        };
        webview.setWebViewClient(wvc);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing webview makes finish() skip its goBack branch, so the activity closes
				// even with history.
				webview=null;
				finish();
			}
		});
        if(DataCenter.getInstance().isLogin){
        	getToken();
        }else{
        	webview.loadUrl(url);
        }
	}

	@Override
	public void finish() {
		if(webview!=null&&webview.canGoBack()){
			webview.goBack();
		}else{
			super.finish();
		}
		
	}
	
	protected String TimeStamp;
	protected String Token;
	/**
	 * Decrypts Token and TimeStamp with ServerProxy.desKey and encrypts userid followed by Token
	 * as t. getWebviewParams is told whether url already has a query string, and its result is
	 * appended to url; any exception here leaves the page unloaded.
	 */
	protected void getToken(){
		BaseAsyncResponseHandler resFun = new BaseAsyncResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if(isSuccess()){
					
					try {
						JSONObject json =getJOject();
						JSONObject d=json.getJSONObject("data");
						Token= d.getString("Token");
						TimeStamp=d.getString("TimeStamp");
						
						Token=DES.decryptDES(Token,ServerProxy.desKey);
						TimeStamp=DES.decryptDES(TimeStamp,ServerProxy.desKey);
						
						String userid = DataCenter.getInstance().getUserId(mContext);
						String t=DES.encryptDES(userid+Token, ServerProxy.desKey);
						String params=ServerProxy.getInstance().getWebviewParams(url.indexOf("?")>-1, TimeStamp, t);
						String fullUrl=url+params;
						
		                // token与页面同步
		                CookieSyncManager.createInstance(mContext);
		                CookieManager cookieManager = CookieManager.getInstance();
		                cookieManager.setAcceptCookie(true);
		                // Existing cookies are removed first; then each ";"-separated piece of
		                // loginCookie is set for fullUrl, so "a=1;b=2" makes two setCookie calls,
		                // and a string of one character or less sets none.
		                cookieManager.removeAllCookie();
		                String cookieStr=DataCenter.getInstance().loginCookie;
		                if(cookieStr.length()>1){
			                String[] cookies=cookieStr.split(";");
			                for(int i=0;i<cookies.length;i++){
				                String cookiestr = cookies[i];
				                cookieManager.setCookie(fullUrl,cookiestr);
			                }
		                }

		                // The sync comes before loadUrl so the first request already carries the
		                // login cookies.
		                CookieSyncManager.getInstance().sync();
						webview.loadUrl(fullUrl);
					} catch (Exception e) {
					}
				}
			}
		};
		resFun.mContext=mContext;
		resFun.defaultShowAlert=true;
		resFun.showWaiting=true;
		ServerProxy.getInstance().getToken(resFun);
	}
}
