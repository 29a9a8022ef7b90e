package com.airpush.injector.internal.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

public class ViewUtils {

    /**
     * Scales an image made for 160 dpi to the screen's density.
     */
    public static Bitmap resizeBitmapForDpi(Context ctx, Bitmap bitmap) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * density),
                Math.round(bitmap.getHeight() * density), true);
    }

    public static int dpToPx(Context ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Whether Color.parseColor accepts the text; it throws for "#FFF" or "", for example.
     */
    public static boolean isColor(String color) {
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return false;
        }
    }
}
