// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Replacement for the unavailable com.xiaotian utility library: renders a view into a bitmap,
 * written from its callers.
 */
public class UtilBitmap {

    /**
     * Draws the view into a bitmap of (width * scaleX / sampleSize) x (height * scaleY / sampleSize)
     * pixels, at least 1 x 1. With scales and sample size of 1 the bitmap is width x height.
     */
    public static Bitmap drawViewToBitmap(View view, int width, int height, float scaleX, float scaleY, int sampleSize) {
        float sx = scaleX / sampleSize;
        float sy = scaleY / sampleSize;
        int w = Math.max(1, Math.round(width * sx));
        int h = Math.max(1, Math.round(height * sy));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(sx, sy);
        view.draw(canvas);
        return bitmap;
    }
}
