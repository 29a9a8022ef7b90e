/*
 * Keeps three reward values in the shared preference file: a flag for showing the rewarded error
 * message, a flag for whether the user should be rewarded, and a running count of rewarded
 * wallpapers. Each method first fills the static NotificationPermissionHelper.preferences from
 * PREFERENCES_NAME if it is null, so any of them may be called first. Every write uses commit,
 * which finishes before the method returns.
 */
package com.jalsario.premiumwallpapers.rvpn;

import android.content.Context;

public class RewardedInfo implements Constants {

    public static void setErrorRewardedMessageState(Context context, boolean isEnable) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        NotificationPermissionHelper.preferences.edit().putBoolean(KEY_SHOULD_DISPLAY_ERROR_DIALOG, isEnable)
                .commit();
    }

    public static boolean shouldDisplayerrorRewardedMessage(Context context) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns false until setErrorRewardedMessageState stores true.
        return NotificationPermissionHelper.preferences.getBoolean(KEY_SHOULD_DISPLAY_ERROR_DIALOG, false);
    }


    public static void setRewardedState(Context context, boolean isEnable) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        NotificationPermissionHelper.preferences.edit().putBoolean(KEY_SHOULD_REWARD, isEnable)
                .commit();
    }

    public static boolean shouldRewardUser(Context context) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns false until setRewardedState stores true.
        return NotificationPermissionHelper.preferences.getBoolean(KEY_SHOULD_REWARD, false);
    }

    public static void addRewardedWallsCount(Context context, int count) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Read, add, then write: a stored 3 plus a count of 2 saves 5. A missing value counts as
        // 0, and a negative count lowers the total.
        int availableWalls = NotificationPermissionHelper.preferences.getInt(KEY_REWARDED_WALLS_COUNT, 0);
        NotificationPermissionHelper.preferences.edit().putInt(KEY_REWARDED_WALLS_COUNT, availableWalls + count)
                .commit();
    }

    public static int getAvailableRewardedWallsCount(Context context) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been added yet.
        return NotificationPermissionHelper.preferences.getInt(KEY_REWARDED_WALLS_COUNT, 0);
    }
}
