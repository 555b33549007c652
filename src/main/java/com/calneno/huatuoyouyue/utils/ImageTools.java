/*
 * Scales bitmaps: zoomBitmap stretches to an exact size with filtering, and zoomBitmapToFit works
 * out a single factor from both limits and passes the result to zoomBitmap.
 */
package com.calneno.huatuoyouyue.utils;

import android.graphics.Bitmap;

public class ImageTools {

    /**
     * 缩放到 width x height
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 等比缩小到 maxWidth x maxHeight 以内
     */
    public static Bitmap zoomBitmapToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The factor is capped at 1, so images are never enlarged. Example: 4000x3000 into 800x800
        // takes min(0.2, 0.267) = 0.2, giving 800x600. Math.max keeps each side at least 1 pixel.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        return zoomBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }
}
