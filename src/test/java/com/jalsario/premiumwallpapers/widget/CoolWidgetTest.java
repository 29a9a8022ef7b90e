/*
 * Tests the CoolWidget app widget end to end. Placing it starts CoolWidget.UpdateService, which
 * fetches the widget feed, caches rows read back through NewWallpapers and adds the shown id to
 * the newWallsAtJson preference. It then pushes the thumbnail to the widget. runStartedService
 * drives one update: it runs the started service, waits for a task on AsyncTask's thread pool,
 * then idles the main looper and drains the serial executor. A ProxySelector set in setUp makes
 * connections opened on the main thread fail, and it is put back after each test.
 */
package com.jalsario.premiumwallpapers.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.NetworkOnMainThreadException;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.AlarmNotifReceiverTest;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoolWidgetTest.WidgetHost.class)
public class CoolWidgetTest {
    /**
     * Preference key holding the comma-separated ids shown so far, oldest first.
     */
    private static final String HISTORY = "newWallsAtJson";

    private OurApplication app;
    private SharedPreferences prefs;
    private int widgetId;
    /**
     * The selector in place when the test object is made, set back in restoreNetwork.
     */
    private ProxySelector proxies = ProxySelector.getDefault();

    @BeforeClass
    public static void startStandIns() {
        StandInsControl.start();
    }

    @Before
    public void setUp() {
        StandInsControl.reset();
        // As on a device, a connection opened on the main thread fails (the stand-ins' control aside).
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI passes here before its connection opens; other threads and /stubs/
                // paths get a direct connection.
                if (Looper.getMainLooper().isCurrentThread() && !uri.getPath().startsWith("/stubs/"))
                    throw new NetworkOnMainThreadException();
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        app = OurApplication.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The launcher places the widget: the provider's onUpdate starts the update service.
        widgetId = widgets().createWidget(CoolWidget.class, R.layout.widget);
    }

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void eachUpdateShowsTheNextNewWallpaperAndATapOpensIt() throws Exception {
        runStartedService();
        // The first update shows 1011, fetched from the widget feed, with its thumbnail city_05
        // from folder 2.
        assertEquals("1011", prefs.getString(HISTORY, null));
        assertTrue(StandInsControl.log().contains("GET api.server.example /api/v1/widget"));
        assertTrue(StandInsControl.log().contains("GET img.wallpapers.example /wallpapers/2/thumbs/city_05.jpg"));
        assertEquals(36, ((BitmapDrawable) image().getDrawable()).getBitmap().getWidth());
        // Rows 1033 (category 30) and 1030 (category 23) are left out of the cache.
        List<String> cached = cachedIds();
        // The cache keeps the feed's order for the rows it accepts: 1011, then 1001, then 1022,
        // with 1032 missing.
        assertEquals("1011", cached.get(0));
        assertEquals("1001", cached.get(1));
        assertEquals("1022", cached.get(2));
        assertFalse(cached.contains("1032"));

        // The system's periodic update goes to the provider through the manifest.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, CoolWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        // Idling delivers the broadcast to the provider, which starts the update service again for
        // runStartedService to run.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        // The history grows by one id each update, so 1001 and its thumbnail nature_01 are shown
        // next.
        assertEquals("1011,1001", prefs.getString(HISTORY, null));
        assertTrue(StandInsControl.log().contains("GET img.wallpapers.example /wallpapers/1/thumbs/nature_01.jpg"));

        // The click runs the image's PendingIntent, which opens NewWallpaperZoom for the wallpaper
        // shown last, with its full and med image URLs; NEW_TASK is set because it is started from
        // outside an activity.
        image().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent zoom = shadowOf(app).getNextStartedActivity();
        assertEquals(NewWallpaperZoom.class.getName(), zoom.getComponent().getClassName());
        assertEquals("1001", zoom.getStringExtra("id"));
        assertEquals("http://img.wallpapers.example/wallpapers/1/nature_01.jpg", zoom.getStringExtra("url"));
        assertEquals("http://img.wallpapers.example/wallpapers/1/med/nature_01.jpg", zoom.getStringExtra("med"));
        assertTrue((zoom.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void onceAllWereShownTheHistoryStartsAgain() throws Exception {
        runStartedService();
        // Once the history holds every cached id, the next update starts the history again with
        // the first row, 1011.
        prefs.edit().putString(HISTORY, String.join(",", cachedIds())).commit();

        // The service is started by hand here; no update broadcast goes through the provider.
        app.startService(new Intent(app, CoolWidget.UpdateService.class));
        runStartedService();
        assertEquals("1011", prefs.getString(HISTORY, null));
    }

    @Test
    public void withoutDataTheWidgetKeepsItsImage() throws Exception {
        // Offline: nothing is fetched or cached.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored for the second half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the service sends no request and caches nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runStartedService();
        assertFalse(StandInsControl.log().contains("GET api.server.example /api/v1/widget"));
        assertNull(prefs.getString("newWallpapersData", null));

        // A failed fetch caches nothing.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the API host made unreachable, the update still caches
        // nothing, records no history and leaves the widget without an image.
        AlarmNotifReceiverTest.unreachable("api.server.example");
        app.startService(new Intent(app, CoolWidget.UpdateService.class));
        runStartedService();
        assertNull(prefs.getString("newWallpapersData", null));
        assertNull(prefs.getString(HISTORY, null));
        assertNull(image().getDrawable());
    }

    /** Runs the service the app started, waits for its download, delivers the result and waits for the update. */
    private void runStartedService() throws Exception {
        Intent started;
        do {
            // Other started services are skipped until one for UpdateService is found; the
            // assertion fails if the queue runs out first.
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!new ComponentName(app, CoolWidget.UpdateService.class).equals(started.getComponent()));
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The completed count before the start lets the loop below tell when the service's own
        // task has finished.
        long done = executor.getCompletedTaskCount();
        Robolectric.buildService(CoolWidget.UpdateService.class, started).create().startCommand(0, 1);
        // Up to 400 rounds of 25 ms, about 10 s.
        for (int i = 0; i < 400 && executor.getCompletedTaskCount() == done; i++)
            sleep();
        assertTrue("timed out", executor.getCompletedTaskCount() > done);
        // Idling the main looper runs what the finished task posted back, such as the result
        // delivery.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> updated = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs its tasks in order, so this empty task completes only after every
        // task queued on it before.
        AsyncTask.SERIAL_EXECUTOR.execute(updated);
        updated.get(10, TimeUnit.SECONDS);
    }

    private List<String> cachedIds() {
        List<String> ids = new ArrayList<>();
        for (String[] row : new NewWallpapers(app).loadDatafromStorage())
            ids.add(row[0]);
        return ids;
    }

    private ImageView image() {
        // The view Robolectric inflated for this widget id, holding whatever RemoteViews were last
        // applied to it.
        ImageView image = widgets().getViewFor(widgetId).findViewById(R.id.image);
        assertNotNull(image);
        return image;
    }

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** The widget host: an update for the provider goes to each of its widgets, as on a device. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The update for the whole provider is sent to each of its ids, so
            // getViewFor(widgetId) sees it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
