/*
 * Decides whether to ask the user to turn notifications on, records when it last asked, and opens
 * the system page where they can be turned on. The check returns true only while notifications are
 * off and at least DELAY_BETWEEN_REQUEST_PERMISSION milliseconds have passed since the time stored
 * under KEY_LAST_PERMISSION_REQUEST_TIME. Callers store that time with
 * setLastPermissionRequestTime once they ask.
 */
package com.jalsario.premiumwallpapers.rvpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Asks for notifications at most once per DELAY_BETWEEN_REQUEST_PERMISSION while they are off.
 * Holds the shared preference file that RewardedInfo and PrivacyPoliciesInfo also use.
 */
public class NotificationPermissionHelper implements Constants {

    /**
     * Opened on first use, then reused by every later call whatever Context that call passes.
     */
    static SharedPreferences preferences;

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    public static boolean shouldRequestNotificationPermission(Context context) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled())
            return false;
        // With no stored time, the default 0 makes the difference the whole current epoch time, so
        // the first check passes.
        long lastRequest = getPreferences(context).getLong(KEY_LAST_PERMISSION_REQUEST_TIME, 0);
        return System.currentTimeMillis() - lastRequest >= DELAY_BETWEEN_REQUEST_PERMISSION;
    }

    public static void setLastPermissionRequestTime(Context context, long time) {
        // commit writes synchronously, so the new time is stored before the method returns.
        getPreferences(context).edit().putLong(KEY_LAST_PERMISSION_REQUEST_TIME, time).commit();
    }

    public static void openNotificationSettingsPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE makes the settings page open on this app's entry.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }
}
