/*
 * Helpers the live wallpaper tests share: the application context, a fresh settings view, a faked
 * active network, likes sent to the server through HttpRequest, the paths of saved images, and a
 * wait loop. The wait loop sleeps so that background threads can run, then drives the main looper,
 * and fails the test if its condition never holds.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalsario.premiumwallpapers.HttpRequest;
import com.jalsario.premiumwallpapers.base.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the live wallpaper tests share. */
final class Live {
    /**
     * Base URL of the API; callers append paths such as like/… or wallpapers/category/….
     */
    static final String API = "http://api.server.example/api/v1/";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static WallpaperSettings settings() {
        // A new view on each call, over the default SharedPreferences, so callers always read what
        // is stored.
        return new AutoWallpaperSettings(PreferenceManager.getDefaultSharedPreferences(app()));
    }

    /** A Wi-Fi or a mobile connection. */
    static void wifi(boolean wifi) {
        // The active network is always reported as connected; only its type changes, TYPE_WIFI or
        // TYPE_MOBILE.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app's user likes these wallpapers on the server. */
    static void like(long... ids) {
        for (long id : ids)
            HttpRequest.get(API + "like/" + id + "/" + Utils.getAccountEmail(app())).code();
    }

    static String get(String url) {
        return HttpRequest.get(url).body();
    }

    static List<Long> ids(JSONArray walls) throws JSONException {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < walls.length(); i++)
            ids.add(walls.getJSONObject(i).getLong("id"));
        return ids;
    }

    static File saved(String folder, long id) {
        // For example, saved("Live", 1002) gives .WallpapersHD/Live/hd_wallpaper.1002 under
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), ".WallpapersHD/" + folder + "/hd_wallpaper." + id);
    }

    /** Runs the main looper until done, while background work goes on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s in all; each round sleeps so that other threads
        // can work, then runs the main looper's pending tasks.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
