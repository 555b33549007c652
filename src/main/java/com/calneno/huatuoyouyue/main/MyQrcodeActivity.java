/*
 * Shows the user's health cards in a list through MyQrCodeListAdapter: onCreate builds the layout
 * and then requests the card list from the server. The success callback turns each element of the
 * response's data array into a HealthCardVO and stores the whole list in the shared DataCenter
 * cardList. It then binds the list to the list view, or shows the empty-state text when the list
 * is empty or the request fails.
 */
package com.calneno.huatuoyouyue.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.MyQrCodeListAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.HealthCardVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：我的二维码界面；
 **/
public class MyQrcodeActivity extends AppBaseActivity {
    /**
     * Empty-state text. It is shown when there are no cards or the status is not a success, and
     * hidden once cards are bound.
     */
    TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(7, R.layout.activity_myqrcode, R.layout.titlebar_child, "我的二维码");

        mContext = this;

        // Must be looked up before getBalance runs, since the response callback toggles its
        // visibility.
        txt = (TextView) this.findViewById(R.id.myQrcodenothingTxt);
        getBalance();
    }

    //获取卡列表
    void getBalance() {

        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (isSuccess() == true) {
                    try {
                        JSONObject jO = this.getJOject();
                        JSONArray dataArray = jO.getJSONArray("data");
                        if (dataArray != null) {
                            ArrayList<HealthCardVO> tempArray = new ArrayList<HealthCardVO>();
                            int iTotal = dataArray.length();
                            for (int i = 0; i < iTotal; i++) {
                                JSONObject jO1 = dataArray.getJSONObject(i);
                                HealthCardVO card = new HealthCardVO();
                                card.initWithJson(jO1);
                                tempArray.add(card);
                            }
                            // Replaces the shared card list even when it is empty, so anything
                            // reading DataCenter sees this fetch's result.
                            DataCenter.getInstance().cardList = tempArray;
                            if (tempArray.size() > 0) {
                                MyQrCodeListAdapter adapter = new MyQrCodeListAdapter(mContext, tempArray);
                                ListView cardList = (ListView) findViewById(R.id.myqrcodelist);
                                cardList.setAdapter(adapter);
                                txt.setVisibility(View.GONE);
                            } else {
                                txt.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    txt.setVisibility(View.VISIBLE);
                }

            }
        };
        // The handler gets this screen's context; a failed status goes to the else branch below,
        // which shows the empty text.
        handler.mContext = mContext;
        handler.defaultShowAlert = false;
        ServerProxy.getInstance().getBalance(handler);
    }
}
