/*
 * Tests WallServiceScheduler's alarm: scheduling it, firing it through ShadowAlarmManager, and
 * reading the system wallpaper and the current id stored in the settings. In these tests every
 * firing ends with a new alarm, and change() returns that alarm's delay in whole minutes. The
 * delay is 120 minutes after a successful change and 5 after one without an image.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.graphics.Bitmap;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class WallServiceSchedulerTest {
    private static final long MINUTE = 60 * 1000L;
    private final WallpaperSettings settings = Live.settings();
    /**
     * Taken anew in reset() before each test.
     */
    private ShadowAlarmManager alarms;

    @BeforeClass
    public static void startStandIns() {
        StandInsControl.start();
    }

    @Before
    public void reset() {
        StandInsControl.reset();
        alarms = shadowOf(Live.app().getSystemService(AlarmManager.class));
    }

    /** Each change sets the next wallpaper and comes again after the interval; repeated starts keep one schedule. */
    @Test
    public void theChangeSetsTheNextWallpaperAndReschedules() throws Exception {
        Live.wifi(true);
        settings.setSubCategory(1);
        List<Long> recent = Live.ids(new JSONObject(Live.get(Live.API + "wallpapers/category/1/1")).getJSONArray("recent"));
        // Scheduling twice leaves one alarm, not two.
        WallServiceScheduler.scheduleService(Live.app());
        WallServiceScheduler.scheduleService(Live.app());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The first change sets the first recent wallpaper, and the next change comes 120 minutes
        // after the firing.
        assertEquals(120 * MINUTE, change());
        assertNotNull(wallpaper());
        assertEquals(recent.get(0), settings.currentId());
        long next = alarms.peekNextScheduledAlarm().triggerAtTime;
        // Scheduling again while an alarm is pending keeps its trigger time instead of restarting
        // the interval.
        WallServiceScheduler.scheduleService(Live.app());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(next, alarms.peekNextScheduledAlarm().triggerAtTime);

        // The second change moves on to the second recent id.
        change();
        assertEquals(recent.get(1), settings.currentId());
    }

    /** With my likes: a kept id is fetched by id, and its image is set. */
    @Test
    public void aKeptLikeIsFetchedById() throws Exception {
        Live.wifi(true);
        settings.setCategory(WallpaperSettings.categoryLike);
        // Only 1003 is kept as liked, so the change needs that one wallpaper's data, fetched by id
        // from wallpaper/1003.
        settings.setLikedWallpapers("1003");
        WallServiceScheduler.scheduleService(Live.app());
        change();
        assertNotNull(wallpaper());
        assertEquals(1003L, (long) settings.currentId());
        assertTrue(StandInsControl.log().contains("GET api.server.example /api/v1/wallpaper/1003"));
        assertTrue(StandInsControl.log().contains("GET img.wallpapers.example /wallpapers/1/med/nature_03.jpg"));
    }

    /** Without an image (Wi-Fi only, no Wi-Fi, nothing kept) the change is tried again at the retry interval. */
    @Test
    public void aFailedChangeIsRetried() throws Exception {
        // Mobile data only, with Wi-Fi only on by default and nothing kept: the change retries in
        // 5 minutes, sets no wallpaper, leaves the current id at 0 and sends no request.
        Live.wifi(false);
        WallServiceScheduler.scheduleService(Live.app());
        assertEquals(5 * MINUTE, change());
        assertNull(wallpaper());
        assertEquals(0L, (long) settings.currentId());
        assertTrue(StandInsControl.log().isEmpty());
    }

    /** Fires the scheduled change, waits for the next schedule and gives its delay, to the minute. */
    private long change() throws Exception {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The time is taken after the firing so that the delay is measured from it.
        long fired = System.currentTimeMillis();
        Live.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // A trigger 7,200,030 ms after the firing gives 120.0005 minutes, which rounds to 120, so
        // 7,200,000 is returned.
        return Math.round((alarms.peekNextScheduledAlarm().triggerAtTime - fired) / (double) MINUTE) * MINUTE;
    }

    private Bitmap wallpaper() {
        // The wallpaper set for the system flag, or null if none was set.
        return shadowOf(WallpaperManager.getInstance(Live.app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }
}
