/*
 * Registers an Application subclass whose only startup work is calling FIR.init with itself.
 */
package com.calneno.huatuoyouyue.main;

import android.app.Application;

import im.fir.sdk.FIR;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FIR.init(this);
    }
}
