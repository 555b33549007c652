/*
 * Settings screen: it shows the version status with an update prompt, links to the address page
 * and the agreement page, dials a help number, and shows an in-place about page through a
 * ViewFlipper. onResume first paints the version label from the values DataCenter already holds,
 * then fetches the newest version, stores it in DataCenter and repaints. finish is overridden so
 * that leaving the about page flips back to the main page instead of closing the activity.
 */
package com.calneno.huatuoyouyue.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.AppVersionUpdate;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingActivity extends AppBaseActivity {

    RelativeLayout versionUpdateCon;
    RelativeLayout aboutUsCon;
    RelativeLayout helpPhoneCon;
    RelativeLayout hospital_address;
    TextView newversionTxt;
    ViewFlipper flipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView and the handlers, because the base class and the version
        // code read mContext.
        mContext = this;
        initView(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_appsetting, R.layout.titlebar_child, "更多...");

        versionUpdateCon = (RelativeLayout) findViewById(R.id.versionUpdateCon);
        versionUpdateCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap does nothing when DataCenter reports no newer version.
                if (DataCenter.getInstance().checkNewHasNewVersion()) {
                    AppVersionUpdate appVersionUpdate=  new AppVersionUpdate(mContext);
                    appVersionUpdate.showUpdateInfo();
                }

            }
        });
        hospital_address=(RelativeLayout)findViewById(R.id.hospital_address);
        hospital_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,AddressActivity.class);
                AppSettingActivity.this.startActivity(intent);
            }
        });
        aboutUsCon = (RelativeLayout) findViewById(R.id.aboutUsCon);
        aboutUsCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flipper is assigned at the end of onCreate, and clicks arrive only after
                // onCreate returns. Child 1 is the about page.
                flipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
                flipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
                flipper.setDisplayedChild(1);
                title.setText("关于我们");
            }
        });
        findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppSettingActivity.this, MyProgressActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("title"," 服务协议及隐私政策");
                bundle.putString("url","https://www.clinic.example/app/privacy.html");
                intent.putExtras(bundle);
                AppSettingActivity.this.startActivity(intent);
            }
        });
        newversionTxt = (TextView) findViewById(R.id.newversionTxt);
        helpPhoneCon = (RelativeLayout) findViewById(R.id.helpPhoneCon);
        helpPhoneCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        flipper = (ViewFlipper) findViewById(R.id.appSettingFlipper);
    }

    private void call() {
        Intent phoneIntent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in and places no call. It also
        // passes through the base startActivity transition.
        phoneIntent.setAction(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:0000-12345678"));
        startActivity(phoneIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paints from the cached DataCenter values first, then refreshes them asynchronously.
        checkNewVersion();
        getVersion();
    }

    /**
     * Loads the newest version from the server into DataCenter, then refreshes the label.
     */
    private void getVersion() {
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (isSuccess()) {
                    try {
                        // getString throws on a missing key. Fields stored before the failure keep
                        // their new values, and the label is not repainted.
                        JSONObject data = getJOject().getJSONObject("data");
                        DataCenter.getInstance().newVersion = data.getString("newVersion");
                        DataCenter.getInstance().downLoadUrl = data.getString("downLoadUrl");
                        DataCenter.getInstance().msg = data.getString("msg");
                        checkNewVersion();
                    } catch (JSONException e) {
                    }
                }
            }
        };
        handler.mContext = mContext;
        ServerProxy.getInstance().getVersion(handler);
    }

    /**
     * Any failure, such as a missing package entry, is swallowed and leaves the label unchanged.
     */
    private void checkNewVersion() {
        try {

            String pkName = mContext.getPackageName();
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(pkName, 0);
            String currentVersion = pinfo.versionName;

            if (DataCenter.getInstance().checkNewHasNewVersion()) {
                newversionTxt.setTextColor(getResources().getColor(R.color.red));
                newversionTxt.setText("有新版本(当前:" + currentVersion + ")");
            } else {
                newversionTxt.setTextColor(getResources().getColor(R.color.bluegreen));
                newversionTxt.setText("已经是最新版本了(" + currentVersion + ")");
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void finish() {
        // On the about page (child 1), both the title-bar back button and the back key flip to
        // child 0 and restore the title, and the activity stays open.
        if (flipper != null && flipper.getDisplayedChild() == 1) {
            flipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
            flipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
            flipper.setDisplayedChild(0);
            title.setText("更多...");
            return;
        } else
            super.finish();
    }

}
