/*
 * Checks how logged statistics events are delivered and stored. A request that keeps failing stays
 * in the database and is retried on the main looper. The encrypting storage writes unreadable
 * URLs, yet reads the event back intact. SdkState is cleared before each test, so state from an
 * earlier test does not leak in.
 */
package com.airpush.injector.internal.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.airpush.injector.internal.SdkState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkState.clear();
    }

    @Test
    public void failedSendIsKeptAndRetriedEveryHalfMinuteAtMostThreeTimes() throws Exception {
        // reset clears StandInsControl's request log, so the counts below start from zero for the
        // beacons-gone path.
        StandInsControl.start();
        StandInsControl.reset();
        Statistics.init(ctx);
        String request = "GET api.airpush.com /beacons-gone";
        Statistics.getInstance().logEvent(StatisticsEvent.createThirdPartyEvent("https://api.airpush.com/beacons-gone"));
        for (int attempt = 1; attempt <= 3; attempt++) {
            int sent = attempt;
            // Each round waits until the request has been sent once more and a retry is scheduled
            // exactly 30000 ms past the current uptime. It then moves the looper clock on by 30 s
            // to fire that retry.
            await(() -> StandInsControl.log().stream().filter(request::equals).count() == sent
                    && looper.getLastScheduledTaskTime().toMillis() == SystemClock.uptimeMillis() + 30000);
            looper.idleFor(Duration.ofSeconds(30));
        }
        StatisticsDbStorage storage = new StatisticsDbStorage(ctx);
        // After the third failure the event leaves the database, and no fourth request follows.
        await(() -> storage.getOldestEvent() == null);
        assertEquals(3, StandInsControl.log().stream().filter(request::equals).count());
    }

    @Test
    public void storedEventsAreEncryptedAndReadBack() {
        StatisticsDbStorage db = new StatisticsDbStorage(ctx);
        IStatisticsStorage storage = new StatisticsCryptedStorage(ctx, db);
        String url = "https://api.airpush.com/events?ad=image&event=14";
        storage.add(StatisticsEvent.createAirPushEvent(url));
        // The raw row no longer contains the host text, so the URL was stored encrypted.
        assertFalse(db.getOldestEvent().getUrl().contains("airpush"));
        StatisticsEvent event = storage.getOldestEvent();
        assertEquals(url, event.getUrl());
        assertEquals("POST", event.getMethod());
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 60 s of wall time, idling the main looper every 20 ms so posted work
        // runs. A timeout fails with the request log.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end)
                fail("timed out; stand-in log: " + StandInsControl.log());
            looper.idle();
        }
    }
}
