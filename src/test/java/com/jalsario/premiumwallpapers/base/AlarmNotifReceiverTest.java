/*
 * Drives the wallpaper notification alarm end to end under Robolectric. Each test fires the
 * alarm's PendingIntent or broadcasts "Notif" or a connectivity change, then lets background work
 * and main-looper deliveries run. It then checks the notification shown, the requests logged by
 * StandInsControl, and the alarm time and count kept by StatCatcher. setUp stores three liked
 * wallpaper ids and their image paths in the default shared preferences, and the expected category
 * comes from these. Network failure is made by swapping the JVM-wide default ProxySelector, which
 * restoreNetwork puts back after every test.
 */
package com.jalsario.premiumwallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalsario.premiumwallpapers.MainActivity;
import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotifReceiverTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000, used both to shift stored times into the past
     * or future and to predict the alarm's day.
     */
    private static final long DAY = 86400000L;
    /**
     * Log entries read "METHOD host path"; this is the request for page 1 of the category 5 feed,
     * the category two of the three liked wallpapers share.
     */
    private static final String CATEGORY_5 = "GET api.server.example /api/v1/wallpapers/category/5/1";

    private OurApplication app;
    private StatCatcher sc;
    /**
     * Captured when the test instance is built, before any test body calls unreachable, so
     * restoreNetwork can put the original selector back.
     */
    private ProxySelector proxies = ProxySelector.getDefault();

    @BeforeClass
    public static void startStandIns() {
        // Started once for the class; setUp only clears the log between tests.
        StandInsControl.start();
    }

    @Before
    public void setUp() {
        // Clears the request log so that contains() checks see only this test's requests.
        StandInsControl.reset();
        app = OurApplication.getInstance();
        sc = StatCatcher.getStat(app);
        // Each test starts from zero notifications shown; tests that need another count set it
        // themselves.
        sc.setNotificationCount(0);
        // Two of the three liked wallpapers are abstract ones (category 5).
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_walls_linked), "1021,1001,1022")
                .putString(app.getString(R.string.key_walls_linked_slug), "img.wallpapers.example/wallpapers/5/abstract_01.jpg,"
                        + "img.wallpapers.example/wallpapers/1/nature_01.jpg,img.wallpapers.example/wallpapers/5/abstract_02.jpg")
                .commit();
    }

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void theAlarmShowsTwoNewWallpapersOfTheFavouriteCategoryAndComesBackInTwoWeeks() throws Exception {
        StatCatcher.setAlarmNotificationTime(System.currentTimeMillis());
        // getNextScheduledAlarm removes the alarm from the shadow's queue as it returns it, so the
        // alarm that assertAlarmDaysAhead later peeks is the one the receiver schedules while
        // handling this one.
        alarms().getNextScheduledAlarm().operation.send();

        Notification notification = waitForNotification();
        List<String> log = StandInsControl.log();
        assertTrue(log.contains(CATEGORY_5));
        // The picture must be built from thumbnails of category 5, two of them fetched.
        assertEquals(2, log.stream().filter(r -> r.matches("GET img.wallpapers.example /wallpapers/5/thumbs/abstract_0\\d.jpg")).count());
        assertEquals(app.getString(R.string.check_new_wallpapers), notification.extras.getString(Notification.EXTRA_TEXT));
        // Two 36x64 thumbnails side by side.
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(72, picture.getWidth());
        assertEquals(64, picture.getHeight());
        // Shifting the ARGB pixel right by 24 leaves its alpha; x = 10 lies in the left 36-pixel
        // thumbnail and x = 62 in the right one (36 to 71), so both halves must be drawn opaque.
        assertEquals(0xff, picture.getPixel(10, 32) >>> 24);
        assertEquals(0xff, picture.getPixel(62, 32) >>> 24);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("run_category", 0));
        assertTrue(open.getBooleanExtra("is_from_notification", false));
        assertEquals(1, sc.getNotificationCount());
        assertAlarmDaysAhead(14);
    }

    @Test
    public void withoutLikesTheAllCategoriesFeedIsUsed() throws Exception {
        // Clearing drops the liked ids and paths, so no favourite category can be derived.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.sendBroadcast(new Intent("Notif"));

        Intent open = shadowOf(waitForNotification().contentIntent).getSavedIntent();
        assertTrue(StandInsControl.log().contains("GET api.server.example /api/v1/wallpapers/all/1"));
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(0, open.getIntExtra("run_category", -1));
    }

    @Test
    public void aFailedFetchOfTheFeedOrOfAThumbnailRetriesTomorrow() {
        // Each pass breaks one host: first the feed API, then the host that serves thumbnails.
        for (String host : new String[]{"api.server.example", "img.wallpapers.example"}) {
            unreachable(host);
            // Zeroed so the wait below ends only once the receiver has written a new alarm time
            // after the failure.
            sc.setNotificationTime(0);
            app.sendBroadcast(new Intent("Notif"));

            waitFor(() -> sc.getNotficationTime() != 0);
            // A failed fetch reschedules one day ahead instead of fourteen, and neither shows nor
            // counts a notification.
            assertAlarmDaysAhead(1);
            assertTrue(notifications().isEmpty());
            assertEquals(0, sc.getNotificationCount());
        }
    }

    @Test
    public void aFeedWithoutNewWallpapersShowsNothing() {
        // The liked wallpaper's category has no wallpapers.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_walls_linked), "1099")
                .putString(app.getString(R.string.key_walls_linked_slug), "img.wallpapers.example/wallpapers/99/none.jpg").commit();
        // With no notification to wait for, the end of the receiver's background work is detected
        // by the AsyncTask pool's completed-task count rising above its value before the
        // broadcast; the main looper is then idled so the task's result is delivered before the
        // asserts.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        app.sendBroadcast(new Intent("Notif"));
        waitFor(() -> pool.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandInsControl.log().contains("GET api.server.example /api/v1/wallpapers/category/99/1"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aConnectivityChangeReArmsAFutureAlarmAndNotifiesForAPastOne() {
        // Three days ahead of now, so the receiver should only re-arm the alarm at exactly this
        // time.
        long future = System.currentTimeMillis() + 3 * DAY;
        sc.setNotificationTime(future);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(future, alarms().peekNextScheduledAlarm().triggerAtTime);
        // A future time must not trigger a feed fetch.
        assertFalse(StandInsControl.log().contains(CATEGORY_5));

        // A time one day in the past counts as a missed alarm, so the same broadcast now fetches
        // the feed and notifies.
        sc.setNotificationTime(System.currentTimeMillis() - DAY);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForNotification();
        assertTrue(StandInsControl.log().contains(CATEGORY_5));
    }

    @Test
    public void theSecondNotificationIsTheLast() {
        // One notification already shown, so this one makes two.
        sc.setNotificationCount(1);
        long earlier = System.currentTimeMillis() - DAY;
        sc.setNotificationTime(earlier);
        app.sendBroadcast(new Intent("Notif"));
        waitForNotification();
        assertEquals(2, sc.getNotificationCount());
        // The stored time keeps its earlier value: no new alarm time is written after the second
        // notification.
        assertEquals(earlier, sc.getNotficationTime());

        // With two shown, a connectivity change does not re-arm a future alarm.
        sc.setNotificationTime(System.currentTimeMillis() + DAY);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void startingTheAppResetsTheCountAndMovesTheAlarmTenDaysAhead() {
        sc.setNotificationCount(2);
        // setup() takes MainActivity through create, start and resume, during which the count is
        // reset and the alarm moved.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(0, sc.getNotificationCount());
        assertAlarmDaysAhead(10);
    }

    /** The alarm is set for 20:xx on the day the given number of days ahead, and its time is kept. */
    private void assertAlarmDaysAhead(int days) {
        // Only the calendar day and the hour are compared, so minutes and seconds may vary; the
        // expected day is now plus days × DAY in the default time zone.
        long time = sc.getNotficationTime();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis() + days * DAY);
        assertEquals(day.get(Calendar.YEAR), at.get(Calendar.YEAR));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        // peek leaves the alarm queued, so later calls in the same test can still read it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(time, alarm.triggerAtTime);
        assertEquals("Notif", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    private Notification waitForNotification() {
        waitFor(() -> !notifications().isEmpty());
        // The wait ends at the first notification; exactly one is required, and it must carry a
        // big picture.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        return notification;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Connections to the host go to a closed port; the test's @After restores the network. */
    public static void unreachable(final String host) {
        // Replaces the selector for the whole JVM, so every HTTP connection in the process
        // consults it until restoreNetwork runs.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only URIs whose host equals the given name go to the local proxy address; all
                // others connect directly.
                return uri.getHost().equals(host)
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            // Failures are ignored, so select keeps returning the same address for the host on
            // every attempt.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Lets the background tasks run and delivers their results, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds with a 25 ms sleep each, about ten seconds; each round first idles
        // the main looper so results posted from background threads are handled, and the loop
        // stops as soon as the condition holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition met in the last round still passes, and
        // otherwise the failure reads "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
