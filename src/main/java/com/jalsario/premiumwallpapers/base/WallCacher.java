/*
 * Keeps JSON pages of the feeds in a private "wall_cache" preferences file, one entry per page.
 * Keys are mixed_<page> and cat_<cat>_<page>, each with a timestamp under the same key prefixed by
 * "time_". save writes a page and its timestamp in one commit. The getters return null and 0 for a
 * page never saved. Clearing a prefix removes its pages and their timestamps together, and the
 * stored version lets callers tell whether the file was written under CURRENT_VERSION.
 */
package com.jalsario.premiumwallpapers.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the JSON pages of the category feeds with the time they were saved, per page: the mixed
 * (all categories) feed and each single category.
 */
public class WallCacher {
    private static final String PREFS = "wall_cache";
    private static final String KEY_VERSION = "cache_pref_version";
    /**
     * This value is written by setCurrentCachePrefVersion, and an absent key reads as 0.
     */
    private static final int CURRENT_VERSION = 400;
    private static final String MIXED = "mixed_";
    private static final String CATEGORY = "cat_";
    private static final String TIME = "time_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getVersionClearPreferences(Context context) {
        return prefs(context).getInt(KEY_VERSION, 0);
    }

    public static void setCurrentCachePrefVersion(Context context) {
        prefs(context).edit().putInt(KEY_VERSION, CURRENT_VERSION).commit();
    }

    public static void clearCatCache(Context context, long time) {
        clear(context, CATEGORY);
    }

    public static void clearMixedCache(Context context, long time) {
        clear(context, MIXED);
    }

    private static void clear(Context context, String prefix) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Removals go through the single editor and land in one commit. For example, prefix "cat_"
        // removes "cat_3_1" and "time_cat_3_1" but leaves "mixed_1".
        for (String key : prefs(context).getAll().keySet()) {
            if (key.startsWith(prefix) || key.startsWith(TIME + prefix))
                editor.remove(key);
        }
        editor.commit();
    }

    public static long getLastGetMixedUpdate(Context context, int page) {
        return prefs(context).getLong(TIME + MIXED + page, 0);
    }

    public static long getLastGetCatUpdate(Context context, int cat, int page) {
        return prefs(context).getLong(TIME + CATEGORY + cat + "_" + page, 0);
    }

    public static String getGetMixedCache(Context context, int page) {
        return prefs(context).getString(MIXED + page, null);
    }

    public static String getGetCategoryCache(Context context, int cat, int page) {
        return prefs(context).getString(CATEGORY + cat + "_" + page, null);
    }

    public static void saveGetMixed(Context context, String json, int page) {
        save(context, MIXED + page, json);
    }

    public static void saveGetCategory(Context context, String json, int cat, int page) {
        save(context, CATEGORY + cat + "_" + page, json);
    }

    private static void save(Context context, String key, String json) {
        // commit writes synchronously, so the page and its time are stored before the method
        // returns.
        prefs(context).edit().putString(key, json).putLong(TIME + key, System.currentTimeMillis()).commit();
    }
}
