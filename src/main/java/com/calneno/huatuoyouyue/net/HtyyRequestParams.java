/*
 * Request parameters that start with the api entry already set to ServerProxy.api.
 */
package com.calneno.huatuoyouyue.net;

import com.loopj.android.http.RequestParams;

public class HtyyRequestParams extends RequestParams {
	public HtyyRequestParams(){
		// 接口名称
		put("api", ServerProxy.api);
	}
}
