/*
 * Drives BannerVizualizator.requestAd twice: once after the server is told to answer with an image
 * ad, and once after it is told to answer with no fill. The test checks that no exception escapes
 * from any thread the request starts, and that the two runs post the ad call two times in all.
 */
package com.airpush.injector.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.airpush.injector.internal.common.AirPushView;
import com.airpush.injector.internal.common.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandInsControl;

/**
 * A banner request against the ad stand-in (stubs.AdServer) with no listener set.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVisualizatorTest {

    @Test
    public void requestWithoutAListenerEndsQuietlyWithAnAdAndWithNone() throws Exception {
        // Runs first, so that DbHelper.init below builds a new instance for this test's activity.
        SdkState.clear();
        StandInsControl.start();
        StandInsControl.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DbHelper.init(activity);
        BannerVizualizator banner = new BannerVizualizator(activity, new AirPushView(activity, null),
                "YOUR_AIRPUSH_API_KEY", "YOUR_AIRPUSH_APP_ID");
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        for (String reply : new String[]{"image", "nofill"}) {
            // Opening this URL and reading the response code sends the request that picks the
            // reply to the next ad call; the 200 confirms it was taken.
            HttpURLConnection next = (HttpURLConnection) new URL("https://api.airpush.com/stubs/ads/next/" + reply).openConnection();
            assertEquals(200, next.getResponseCode());
            // the request's worker thread joins this group, which takes what it throws
            ThreadGroup workers = new ThreadGroup("ads") {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    uncaught.add(e);
                }
            };
            // Threads started from this thread inherit its group, so exceptions the request's
            // workers throw land in uncaught instead of ending the test silently.
            Thread caller = new Thread(workers, banner::requestAd);
            caller.start();
            caller.join();
            // Joining the caller is not enough, because the worker it started may still run; this
            // polls every 20 ms until the group has no live thread.
            while (workers.activeCount() > 0)
                Thread.sleep(20);
            // Runs what the worker posted to the main looper, so callbacks of this round finish
            // before the next reply is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.emptyList(), uncaught);
        // Two ad posts, one for each reply, show that both runs reached the server.
        assertEquals(2, StandInsControl.log().stream().filter("POST api.airpush.com /inappads/inappadcall.php"::equals).count());
    }
}
