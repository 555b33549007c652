package com.calneno.huatuoyouyue;

/**
 * AppRegister registers with WeChat using APP_ID, so it must hold the real id.
 */
public class Constants {
    // WeChat open platform app id
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
