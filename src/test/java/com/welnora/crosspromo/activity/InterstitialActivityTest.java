/*
 * Robolectric tests of the full-screen interstitial. One test checks that a show request made
 * before any ads are loaded is held until the load completes, and that the uncancelable form hides
 * the dismiss control and opens the ad on a tap. The other checks that the cancelable form shows a
 * dismiss control, and that tapping it finishes the activity. Both tests go through open, which
 * checks the started Intent, builds the activity and waits until its image has been fetched and
 * set.
 */
package com.welnora.crosspromo.activity;

import static com.welnora.crosspromo.PromoTestSupport.SERVER;
import static com.welnora.crosspromo.PromoTestSupport.load;
import static com.welnora.crosspromo.PromoTestSupport.start;
import static com.welnora.crosspromo.PromoTestSupport.waitForRequest;
import static com.welnora.crosspromo.PromoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnora.crosspromo.CrossPromo;
import com.welnora.crosspromo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    private static InterstitialActivity open(Activity host, String image) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SERVER + image, intent.getStringExtra("contentUrl"));
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        final ImageView content = interstitial.findViewById(R.id.contentView);
        waitForRequest(image);
        waitUntil("the image", () -> content.getDrawable() != null);
        return interstitial;
    }

    @Test
    public void launchInterstitialWaitsForTheAdsThenShowsWithoutDismissAndOpensTheAd() throws Exception {
        Activity host = start("1");
        CrossPromo.ShowUnCancelableInterstitial();
        // Nothing starts before the ads arrive; the request is only kept.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Completing the load is what launches the held interstitial.
        load();

        InterstitialActivity interstitial = open(host, "/inter/117.png");
        // Exactly one interstitial was launched for the one request.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(View.GONE, interstitial.findViewById(R.id.dismissView).getVisibility());
        interstitial.findViewById(R.id.contentView).performClick();
        // The tap is recorded on the interstitial itself, and its URL is the bare reference URL
        // with no tracking query, unlike the TrackClick case in CrossPromoTest.
        Intent view = shadowOf(interstitial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://crosspromo.example:82/app/com.example.promo.puzzle", view.getDataString());
    }

    @Test
    public void cancelableInterstitialHasADismissControl() throws Exception {
        Activity host = start("1");
        load();
        CrossPromo.ShowCancelableInterstitial();

        InterstitialActivity interstitial = open(host, "/inter/125.png");
        View dismiss = interstitial.findViewById(R.id.dismissView);
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        assertFalse(interstitial.isFinishing());
        dismiss.performClick();
        // isFinishing turns true only after the tap, so the dismiss control calls finish.
        assertTrue(interstitial.isFinishing());
    }
}
