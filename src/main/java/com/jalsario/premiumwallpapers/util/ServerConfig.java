/*
 * Builds the app's API URLs from string resource templates and records the chosen server. Each
 * public URL getter passes a resource id and its arguments to one of the private getUrl overloads,
 * which format the template with a fixed host as the first argument. getInstance keeps one
 * instance per process, and that instance holds the Context given on the first call. A nested
 * class holds fixed promotion and store page addresses.
 */
package com.jalsario.premiumwallpapers.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalsario.premiumwallpapers.R;

import java.util.Locale;

/**
 * Server configuration
 */
public final class ServerConfig {
    private static final String APP_PREFS = "app_prefs";
    private static final String SERVER_PREF = "server_pref";
    private static ServerConfig instance;

    private Context context;
    private String server;

    private ServerConfig(Context context) {
        this.context = context;
        // Assigning here makes getInstance return this object on every later call, and the Context
        // passed on those calls is ignored.
        instance = this;
    }

    public static synchronized ServerConfig getInstance(Context context) {
        if (instance == null) {
            return new ServerConfig(context);
        } else {
            return instance;
        }
    }

    public String getAllCategoriesUrl(int pageNum) {
        // With a single int argument, overload resolution widens it to long and picks getUrl(int,
        // long). The id getters below, such as getAddTagsUrl and getImageInfoUrl, use the same
        // overload.
        return getUrl(R.string.url_allCat, pageNum);
    }

    public String getOneCategoryUrl(int category, int pageNum) {
        return getUrl(R.string.url_oneCat, category, pageNum);
    }

    public String getLikeUrl() {
        return getUrl(R.string.url_like);
    }

    public String getFavoritesUrl() {
        return getUrl(R.string.url_favorites);
    }

    public String getWallpaperUrl() {
        return getUrl(R.string.url_wallById);
    }

    public String getSearchByTagUrl(String tag, int pageNum) {
        return getUrl(R.string.url_search, tag, pageNum);
    }

    public String getAddTagsUrl(long wallpaperId) {
        return getUrl(R.string.url_add_tags, wallpaperId);
    }

    public String getRemoveTagUrl(long wallpaperId) {
        return getUrl(R.string.url_remove_tag, wallpaperId);
    }

    public String getWidgetUrl() {
        return getUrl(R.string.url_widget);
    }

    public String getImageInfoUrl(long id) {
        return getUrl(R.string.url_image_info, id);
    }

    public String getRatingUpUrl(long id) {
        return getUrl(R.string.url_rating_up, id);
    }

    public void setCurrentServer(String server) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        // apply writes to the app_prefs file in the background, while the field below is set at
        // once.
        prefs.edit().putString(SERVER_PREF, server).apply();
        this.server = server;
    }

    public String getCurrentServer() {
        // Returns only the in-memory value. The constructor does not read SERVER_PREF, so this is
        // null until setCurrentServer runs on this instance.
        return server;
    }

    private String getUrl(int urlResourceId) {
        // Locale.ENGLISH keeps %d arguments in ASCII digits whatever the device locale is. The
        // host is the first format argument in every overload, so each template must take it
        // before any other placeholder.
        return String.format(Locale.ENGLISH, context.getString(urlResourceId), "api.server.example");
    }

    private String getUrl(int urlResourceId, String tag, int pageNum) {
        return String.format(Locale.ENGLISH, context.getString(urlResourceId), "api.server.example", tag, pageNum);
    }

    private String getUrl(int urlResourceId, long pageNum) {
        return String.format(Locale.ENGLISH, context.getString(urlResourceId), "api.server.example", pageNum);
    }

    private String getUrl(int urlResourceId, int category, int pageNum) {
        return String.format(Locale.ENGLISH, context.getString(urlResourceId), "api.server.example", category, pageNum);
    }

    public static String getProperWallpaperUrl(Resources r, int wallpaperId) {
        String url;
        int density = r.getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            default:
                url = "";
        }
        return url;
    }

    /**
     * Raw server configuration
     */
    public static final class Constants {
        public static final String BANNERS_URL = "http://promo.server.example/bannerinmenu/";
        public static final String BANNER_CONFIG_FILE = BANNERS_URL + "bannerinmenu.json";
        public static final String AQUARIUM_APP_PAGE_URL = "https://play.google.com/store/apps/details?id=com.jalsario.fishes.wallpaper";
        public static final String G_PLAY_URL = "https://play.google.com/store/apps/details?id=com.jalsario.premiumwallpapers";
    }
}
