/*
 * Robolectric test of SlidingBanner inside a vertical layout of up, handle, banner and down views,
 * all starting at height 0. It checks, in order, the banner image load and click tracking, expand
 * to GetBannerHeight with down opening to its 100 px content, an impression, and a background
 * color taken from a bitmap. It then checks that a drag down on the handle collapses the banner,
 * and that the banner reopens with a new impression only when the reopen timer runs. The timer is
 * caught by replacing ShadowPausedAsyncTask's executor, so the test decides when it runs instead
 * of waiting 30 s.
 */
package com.welnora.crosspromo.view;

import static com.welnora.crosspromo.PromoTestSupport.DEVICE;
import static com.welnora.crosspromo.PromoTestSupport.load;
import static com.welnora.crosspromo.PromoTestSupport.start;
import static com.welnora.crosspromo.PromoTestSupport.waitForRequest;
import static com.welnora.crosspromo.PromoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welnora.crosspromo.CrossPromo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class SlidingBannerTest {

    private static void idle() {
        // Advances the main looper clock by one second, running animation frames and posted work
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bannerShowsTracksClickAndExpandAndReopensAfterItsTimer() throws Exception {
        Activity host = start("1");
        load();
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        View handle = new View(host), up = new View(host);
        // the down panel has no height set: it opens to its content's, a 100 px row
        LinearLayout down = new LinearLayout(host);
        down.addView(new View(host), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        final SlidingBanner banner = new SlidingBanner(host);
        for (View v : new View[]{up, handle, banner, down})
            layout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        host.setContentView(layout);
        banner.setSlidingView(handle, up, down);

        // Index 1 is ad 12, whose banner image is /banner/124.png.
        banner.setAdItem(CrossPromo.GetSimpleList().get(1));
        waitForRequest("/banner/124.png");
        waitUntil("the banner", () -> banner.getDrawable() != null);
        banner.performClick();
        // The click is tracked with the banner image's id, 124.
        waitForRequest("/setBannerClick/1/12/124/" + DEVICE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());

        int open = CrossPromo.GetBannerHeight(host);
        banner.showSlidingView();
        banner.expand();
        idle();
        // Expanded, the banner takes the height CrossPromo reports for this host.
        assertEquals(open, banner.getLayoutParams().height);
        assertEquals(100, down.getLayoutParams().height);
        // Expanding also sends an impression for the banner image.
        waitForRequest("/setBannerShow/1/12/124/" + DEVICE);

        // the reopen timer that showSlidingView started keeps no other background task waiting
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A uniformly red 2×2 bitmap must yield a plain red ColorDrawable. The test polls for it,
        // since the color arrives asynchronously.
        banner.setBackgroundColorFromBitmap(red);
        waitUntil("the background color", () -> banner.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) banner.getBackground()).getColor() == Color.RED);

        List<Runnable> timers = new ArrayList<>();
        // From here on, AsyncTask work is queued in timers instead of running, so the test holds
        // the reopen timer.
        ShadowPausedAsyncTask.overrideExecutor(timers::add);
        // dragging down collapses it and starts the reopen timer
        StandInsControl.reset();
        // Down at y 100 and up at y 300 make a 200 px drag downward.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        idle();
        assertEquals(0, banner.getLayoutParams().height);
        // The newest queued task is the timer started by this collapse.
        Runnable timer = timers.get(timers.size() - 1);
        idle();
        // Another second of looper time leaves the banner closed, so reopening depends on the
        // timer task alone.
        assertEquals(0, banner.getLayoutParams().height);

        // its 30 s sleep ends early when interrupted, as if the time had passed
        Thread.currentThread().interrupt();
        // Runs the task on the test thread with the interrupt flag already set, so its sleep is
        // cut short at once.
        timer.run();
        // Thread.interrupted reads and clears the flag, so false means the flag had been cleared
        // before run returned and no interrupt is left for later code.
        assertFalse(Thread.interrupted());
        idle();
        // The timer restores the open height computed earlier.
        assertEquals(open, banner.getLayoutParams().height);
        waitForRequest("/setBannerShow/1/12/124/" + DEVICE);
    }
}
