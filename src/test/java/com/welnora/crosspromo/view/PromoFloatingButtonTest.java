/*
 * Robolectric test of the transition interstitial. ShowTransitionInterstitial first animates the
 * floating button, moving it vertically and fading it to alpha 0, and starts
 * SwipingIntestitialActivity only after about 1.6 s of looper time. The activity's ViewPager holds
 * one page per loaded ad. An impression is sent for each page as it is selected, and a click on a
 * page sends a click request and starts a view Intent. The filtered log at the end proves that a
 * page which is never selected sends no impression.
 */
package com.welnora.crosspromo.view;

import static com.welnora.crosspromo.PromoTestSupport.DEVICE;
import static com.welnora.crosspromo.PromoTestSupport.load;
import static com.welnora.crosspromo.PromoTestSupport.start;
import static com.welnora.crosspromo.PromoTestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnora.crosspromo.CrossPromo;
import com.welnora.crosspromo.R;
import com.welnora.crosspromo.activity.SwipingIntestitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class PromoFloatingButtonTest {

    @Test
    public void transitionAnimatesTheButtonThenPagesThroughAllAds() throws Exception {
        Activity host = start("1");
        load();
        PromoFloatingButton button = new PromoFloatingButton(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(button);
        // Idling lets the button be attached and laid out before the animation starts.
        shadowOf(Looper.getMainLooper()).idle();

        CrossPromo.ShowTransitionInterstitial(button);
        // The activity is not started at once; it waits for the animation.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Advances the looper clock by 1.6 s, running the animation frames due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNotEquals(0f, button.getTranslationY());
        assertEquals(0f, button.getAlpha(), 0.01f);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SwipingIntestitialActivity.class.getName(), intent.getComponent().getClassName());

        SwipingIntestitialActivity pager = Robolectric.buildActivity(SwipingIntestitialActivity.class, intent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        // Three pages, one for each of app 1's ads.
        assertEquals(3, viewPager.getAdapter().getCount());
        // The first page, ad 11, is reported with image id 112, its first big image.
        waitForRequest("/setBannerShow/1/11/112/" + DEVICE);
        viewPager.setCurrentItem(1);
        waitForRequest("/setBannerShow/1/12/121/" + DEVICE);

        // The page is found by its app name rather than by child index, because the children kept
        // by ViewPager need not follow the page order.
        View racing = null;
        for (int i = 0; i < viewPager.getChildCount(); i++)
            if (((TextView) viewPager.getChildAt(i).findViewById(R.id.appName)).getText().toString().equals("Street Racing"))
                racing = viewPager.getChildAt(i);
        // racing stays null, and this line throws, if no child shows "Street Racing".
        racing.performClick();
        // The click carries the same 121 as the impression, whereas a TrackClick with the standard
        // image in CrossPromoTest carries 122.
        waitForRequest("/setBannerClick/1/12/121/" + DEVICE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
        // an impression for each page shown, none for the page never selected
        assertEquals(List.of("GET crosspromo.example:82 /setBannerShow/1/11/112/" + DEVICE,
                "GET crosspromo.example:82 /setBannerShow/1/12/121/" + DEVICE),
                StandInsControl.log().stream().filter(r -> r.contains("/setBannerShow/")).collect(Collectors.toList()));
    }
}
