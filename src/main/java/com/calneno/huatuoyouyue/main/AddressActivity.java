/*
 * Shows a map search page in a WebView under the shared custom title bar, and keeps every link the
 * page follows inside that same WebView.
 */
package com.calneno.huatuoyouyue.main;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calneno.huatuoyouyue.R;

public class AddressActivity extends AppBaseActivity{

	private WebView webview;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext=this;
		initView(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_historyarticle,R.layout.titlebar_child,"医馆地址");
		webview=(WebView)findViewById(R.id.addwebView);
		// If the layout has no view with this id, the screen shows only its title bar.
		if(webview==null){
			return;
		}
		WebSettings settings=webview.getSettings();
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {
		        // Loading the link here and returning true keeps navigation in this WebView
		        // instead of handing it to an outside browser.
		        view.loadUrl(url);
		        return true;
		    }
		});
		webview.loadUrl("http://map.baidu.com/?newmap=1&ie=utf-8&s=s%26wd%3DExampleClinic");
	}
}
