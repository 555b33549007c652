package com.calneno.huatuoyouyue.utils;

import android.graphics.Bitmap;

public class ImageTools {

    /**
     * 缩放到 width x height
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
