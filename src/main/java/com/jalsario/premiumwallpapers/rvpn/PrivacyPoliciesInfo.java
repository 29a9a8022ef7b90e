/*
 * Reads and writes whether the privacy policies dialog should be shown, kept as a boolean in the
 * shared preference file. Both methods fill the static NotificationPermissionHelper.preferences on
 * first use if it is still null.
 */
package com.jalsario.premiumwallpapers.rvpn;

import android.content.Context;

public class PrivacyPoliciesInfo implements Constants {

    public static boolean shouldDisplayPrivacyPoliciesDialog(Context context) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default is true, so the dialog is due until a choice has been stored.
        return NotificationPermissionHelper.preferences.getBoolean(KEY_SHOULD_DISPLAY_PRIVACY_POLICIES_DIALOG, true);
    }

    public static void setPrivacyPoliciesUserChoice(Context context, boolean isAccepted) {
        if (NotificationPermissionHelper.preferences == null)
            NotificationPermissionHelper.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Stores the inverse of the choice: accepting hides the dialog from then on, and declining
        // keeps it due. commit writes synchronously.
        NotificationPermissionHelper.preferences.edit().putBoolean(KEY_SHOULD_DISPLAY_PRIVACY_POLICIES_DIALOG, !isAccepted)
                .commit();
    }
}
