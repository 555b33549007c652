/*
 * Progress screen for one order: it reads the order id from the intent's oid extra, builds the
 * layout and requests that order's tracking status from the server.
 */
package com.calneno.huatuoyouyue.main;

import android.os.Bundle;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;

import org.json.JSONObject;

/**
 * 功能：挂号进度界面；
 **/
public class OrderTrackingActivity extends AppBaseActivity {
    private String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // oid stays null when no extras are passed, and that value is sent as it is.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            oid = bundle.getString("oid");
        }

        initView(7, R.layout.activity_ordertracking, R.layout.titlebar_child, "就诊进度");

        mContext = this;



        getOrderTracking();
    }
    /**
     * Sends oid to ServerProxy.orderTracking; on a success status the callback reads the
     * response's data object, and any JSON error is caught.
     */
    void getOrderTracking() {
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (isSuccess() == true) {
                    try {
                        JSONObject jO = this.getJOject();
                        JSONObject dataObj = jO.getJSONObject("data");

                    } catch (Exception e) {

                    }

                }

            }
        };
        handler.defaultShowAlert = false;
        handler.mContext = mContext;
        ServerProxy.getInstance().orderTracking(oid, handler);
    }
}
