/*
 * Stand-in for YandexMetrica: the served library refuses the app's placeholder key, and no key may
 * be made for it. A plain stand-in with the members the app calls; nothing is sent.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class YandexMetrica {

    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void onResumeActivity(Activity activity) {
    }

    public static void onPauseActivity(Activity activity) {
    }
}
