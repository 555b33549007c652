/*
 * Shows the new-version dialog from the shared DataCenter: newVersion goes in the title and msg in
 * the body. The positive button opens downLoadUrl with a VIEW intent, which lets a browser or
 * other app handle it. The negative button only closes the dialog.
 */
package com.calneno.huatuoyouyue.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calneno.huatuoyouyue.model.DataCenter;

/**
 * 新版本提示：显示新版本号和说明，"立即下载" 用浏览器打开下载地址
 */
public class AppVersionUpdate {

    private Context mContext;

    public AppVersionUpdate(Context context) {
        this.mContext = context;
    }

    public void showUpdateInfo() {
        final DataCenter dc = DataCenter.getInstance();
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + dc.newVersion)
                .setMessage(dc.msg)
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is read from the DataCenter instance when the button is clicked,
                        // not when the dialog is built.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dc.downLoadUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
