/*
 * Static logging front for Android Log under the shared TAG. Each level has a plain overload and a
 * Throwable overload, and every call is dropped unless isDebug is true.
 */
package com.jalsario.premiumwallpapers.rvpn;

import android.util.Log;

public class Logger implements Constants {

    /**
     * This field is private and nothing in this class assigns it, so it stays false and each
     * method writes nothing.
     */
    private static boolean isDebug = false;

    public static void d(String text) {
        if (isDebug)
            Log.d(TAG, text);
    }

    public static void d(String text, Throwable throwable) {
        if (isDebug)
            Log.d(TAG, text, throwable);
    }

    public static void i(String text) {
        if (isDebug)
            Log.i(TAG, text);
    }

    public static void i(String text, Throwable throwable) {
        if (isDebug)
            Log.i(TAG, text, throwable);
    }

    public static void e(String text) {
        if (isDebug)
            Log.e(TAG, text);
    }

    public static void e(String text, Throwable throwable) {
        if (isDebug)
            Log.e(TAG, text, throwable);
    }

    public static void w(String text) {
        if (isDebug)
            Log.w(TAG, text);
    }

    public static void w(String text, Throwable throwable) {
        if (isDebug)
            Log.w(TAG, text, throwable);
    }
}
