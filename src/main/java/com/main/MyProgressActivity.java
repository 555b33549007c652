/*
 * Shows a web page in a WebView, with the URL and title taken from the launching intent's extras.
 * A logged-out user gets the URL as given; for a logged-in user getToken first fetches a token,
 * decodes it with DES, builds signed query parameters and copies the login cookies into the
 * WebView before loading the final URL. The close label appears only when the page has history,
 * and finish() walks back through that history before closing.
 */
package com.main;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.model.DataCenter;
import com.net.BaseAsyncResponseHandler;
import com.net.ServerProxy;
import com.calneno.huatuoyouyue.R;
import com.utils.DES;

import org.json.JSONObject;

public class MyProgressActivity extends AppBaseActivity {
	private WebView webview;
	TextView close;
	private String url;
    protected String Token;
    protected String TimeStamp;
	private String titleStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			titleStr = bundle.getString("title");			
		}
		// titleStr may be null here; onPageFinished then fills the title from the page.
		initView(7, R.layout.activity_myprogress, R.layout.titlebar_child, titleStr);
		mContext = this;
		close = (TextView) findViewById(R.id.webViewCloseBtn);
		close.setVisibility(View.GONE);
		webview = (WebView) findViewById(R.id.myProgresswebView);
		WebSettings setting = webview.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(false);
		WebViewClient mWebviewclient = new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
	            // Any SSL certificate error cancels the load rather than continuing.
	            handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (titleStr == null || titleStr.length() == 0) {
				title.setText(view.getTitle());
				}
				// Recomputed after each page, so close shows only once there is a page to go back
				// from.
				close.setVisibility(webview.canGoBack() ? View.VISIBLE : View.GONE);
			}
		};
		webview.setWebViewClient(mWebviewclient);
		
		// Only logged-in users get the token and cookie handling; otherwise the raw URL loads
		// directly.
		if (!DataCenter.getInstance().isLogin) {
			webview.loadUrl(url);
		} else {
			getToken();
		}
	
			close.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Clearing webview makes finish() skip its goBack branch, so the close label
					// exits even with history left.
					webview = null;
					finish();					
				}
			});	
	}
	@Override
	public void finish() {
		// Back goes to the previous web page while one exists and closes the screen only at the
		// first page.
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
			return;
		}
		super.finish();
	}

	/**
	 * Both fields of the reply's "data" are decrypted with ServerProxy.desKey, the user id plus
	 * the token is encrypted again as the signing token, and getWebviewParams appends it with the
	 * timestamp, told whether url already contains a "?".
	 */
	protected void getToken() {
		BaseAsyncResponseHandler onGetToken = new BaseAsyncResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean sucess = super.isSuccess();
				try {
					if (sucess == true) {
						JSONObject jo = getJOject().getJSONObject("data");
						Token = jo.getString("Token");
						TimeStamp = jo.getString("TimeStamp");
						Token = DES.decryptDES(Token, ServerProxy.desKey);
						TimeStamp = DES.decryptDES(TimeStamp, ServerProxy.desKey);

						String token = DES.encryptDES(DataCenter.getInstance()
								.getUserId(mContext) + Token, ServerProxy.desKey);
						String params = ServerProxy.getInstance().getWebviewParams(
								url.indexOf("?") > -1, TimeStamp, token);
						String finalurl = url + params;

						CookieSyncManager.createInstance(mContext);
						CookieManager cookieManager = CookieManager
								.getInstance();
						cookieManager.setAcceptCookie(true);
						// Old cookies are cleared first, then each ";"-separated part of the
						// stored login cookie is set for the final URL; a cookie string of length
						// 0 or 1 is skipped.
						cookieManager.removeAllCookie();
						String cookie = DataCenter.getInstance().loginCookie;
						if (cookie.length() > 1) {
							String c[] = cookie.split(";");
							for (int i = 0; i < c.length; i++) {
								cookieManager.setCookie(finalurl, c[i]);
							}
						}
						CookieSyncManager.getInstance().sync();

						webview.loadUrl(finalurl);
					}
				} catch (Exception e) {
					;
				}
			}
		};
		onGetToken.mContext = mContext;
		onGetToken.showWaiting = true;
		onGetToken.defaultShowAlert = true;
		ServerProxy.getInstance().getToken(onGetToken);
	}

}
