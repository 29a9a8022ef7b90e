/*
 * Sets up the process-wide state and SDKs when the app starts. onCreate starts crash reporting,
 * the Facebook SDK and Yandex AppMetrica, stores a static Resources handle and the singleton
 * reference, and works out the user's account email and group flag through StatCatcher. Other code
 * reaches the running object through getInstance, which returns null until onCreate has run. One
 * shared Volley queue and one Google Analytics tracker are built lazily on first use. The tablet
 * flag and the wallpaper list and index being browsed are kept here, and the list reference is
 * stored as given.
 */
package com.jalsario.premiumwallpapers;

import android.content.res.Resources;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.jalsario.premiumwallpapers.base.StatCatcher;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.util.ServerConfig;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class OurApplication extends SugarApp {
	
	private Tracker mTracker;
	
	private static OurApplication instance;

    public static Resources Res;
    public static String UserEmail;
    public static boolean isUserInFirstGroup;
    /**
     * Starts at zero; nothing in this class updates it.
     */
    public static long lastUsage = 0;

    private boolean isTablet = false;

    private List<WallPaper> currentWallpapers;
    private int currentWallpaperIndex;

    private RequestQueue requestQueue;

    private static final String YANDEX_METRIKA_API_key = "YOUR_YANDEX_METRICA_API_KEY";

    @Override
	public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
		Res = getResources();
		instance = this;
        YandexMetrica.activate(getApplicationContext(), YANDEX_METRIKA_API_key);
        YandexMetrica.enableActivityAutoTracking(this);

        UserEmail = Utils.getAccountEmail(getApplicationContext());
        // Reads the email fetched on the line above, so these two steps must stay in this order.
        isUserInFirstGroup = StatCatcher.getStat(this).isUserInFirstGroup(UserEmail);

        StatCatcher.getStat(getApplicationContext()).clearSessionForUserB();
	}

    public static OurApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Created only on the first call, with the application context rather than an activity
        // context; later calls reuse the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Synchronized, so concurrent first calls create only one tracker. That tracker is built from
     * the analytics XML resource, with verbose logging and advertising-ID collection turned on,
     * and every later call returns the cached instance.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            mTracker = analytics.newTracker(R.xml.analytics);
            mTracker.enableAdvertisingIdCollection(true);
        }

        return mTracker;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public List<WallPaper> getCurrentWallpapers() {
        return currentWallpapers;
    }

    public void setCurrentWallpapers(List<WallPaper> currentWallpapers) {
        this.currentWallpapers = currentWallpapers;
    }

    public int getCurrentWallpaperIndex() {
        return currentWallpaperIndex;
    }

    public void setCurrentWallpaperIndex(int currentWallpaperIndex) {
        this.currentWallpaperIndex = currentWallpaperIndex;
    }

    public ServerConfig getServerConfig() {
        // Delegates to ServerConfig.getInstance on every call instead of caching the result in a
        // field.
        return ServerConfig.getInstance(this);
    }
}
