/*
 * Shared names for the reward and permission code: the preference file and its keys, the action,
 * extra key and event values of a broadcast under the app package, and time spans in milliseconds.
 * Classes that implement this interface use the names without qualifying them.
 */
package com.jalsario.premiumwallpapers.rvpn;

public interface Constants {

    String TAG = "{TAG}";
    String PREFERENCES_NAME = "pwhd" + "_" + "cHdoZF8";

    String TAPCORE_ACTION = "com.jalsario.premiumwallpapers" + ".REWARD_MESSAGE";
    String TAPCORE_EXTRA_KEY = "event";
    String TAPCORE_EVENT_CLOSE = "on_close";
    String TAPCORE_EVENT_REWARD = "on_reward";

    String KEY_LAST_PERMISSION_REQUEST_TIME = "lrprt" + "_" + "bHJwcnRf";

    String KEY_REWARDED_WALLS_COUNT = "krwc" + "_" + "a3J3Y18";

    long ONE_HOUR = 60 * 60 * 1000L;
    long ONE_MINUTE = 60 * 1000L;
    /**
     * 7 × 24 × 3,600,000 ms gives 604,800,000 ms.
     */
    long DELAY_BETWEEN_REQUEST_PERMISSION = 7 * 24 * ONE_HOUR;


    String KEY_SHOULD_DISPLAY_ERROR_DIALOG = "ksded" + "_" + "a3NkZWRf";
    String KEY_SHOULD_REWARD = "ksr" + "_" + "a3NyXw";

    String KEY_SHOULD_DISPLAY_PRIVACY_POLICIES_DIALOG = "ksdppd" + "_" + "a3NkcHBkXw";


}
