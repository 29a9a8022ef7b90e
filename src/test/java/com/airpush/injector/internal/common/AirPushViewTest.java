/*
 * Inflates the app's layout in a Robolectric activity, takes its AirPushView, and shows banners
 * while each test picks the server's next ad reply through a control URL. StandInsControl.log()
 * records requests as method, host and path, and the tests count or await entries there. await
 * polls real time while idling the main looper, and scheduled refreshes are driven by advancing
 * the looper clock. The tests cover image, text, downloaded and streamed video and VPAID
 * creatives, clicks, the three-minute refresh, the one-minute retry after no fill, and the cache
 * used when an ad's image fails.
 */
package com.airpush.injector.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.airpush.injector.internal.AirPush;
import com.airpush.injector.internal.SdkState;
import com.airpush.injector.internal.banners.image.ImageBannerView;
import com.airpush.injector.internal.banners.text.TextBannerView;
import com.airpush.injector.internal.banners.vast.APVideoView;
import com.airpush.injector.internal.banners.vast.VastNativeView;
import com.airpush.injector.internal.banners.vast.VastWebView;
import com.jalsario.premiumwallpapers.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInsControl;

/**
 * The banner of the app's tabbed_list_grid layout, shown as MessiWallpaperFragment shows it,
 * against the ad stand-in (stubs.AdServer).
 */
@RunWith(RobolectricTestRunner.class)
public class AirPushViewTest {
    /**
     * Log entry of one ad call; counting it tells how many ads were fetched from the network.
     */
    private static final String AD_CALL = "POST api.airpush.com /inappads/inappadcall.php";
    /**
     * Ends in a space because log entries read method, host, space, path, and the paths joined to
     * it here begin with a slash.
     */
    private static final String HOST = "api.airpush.com ";
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private Activity activity;
    private AirPushView banner;

    /**
     * Started once for the class; setUp resets it before each test.
     */
    @BeforeClass
    public static void startStandIns() {
        StandInsControl.start();
    }

    @Before
    public void setUp() throws Exception {
        // Must come before the layout's banner touches the SDK, or the singletons would still hold
        // the previous test's application.
        SdkState.clear();
        StandInsControl.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.tabbed_list_grid);
        banner = (AirPushView) activity.findViewById(R.id.banner);
    }

    @Test
    public void imageBannerIsShownOnItsColourAndReportsItsImpression() throws Exception {
        // The ad's colour goes on the container banner, while the bitmap goes on the child view.
        ImageBannerView view = show("image", ImageBannerView.class);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) banner.getBackground()).getColor());
        // Awaited rather than asserted at once, since these requests may arrive after the banner
        // is already shown.
        awaitLogged("GET " + HOST + "/ads/banner.png", "POST " + HOST + "/events?ad=image&event=14",
                "GET " + HOST + "/beacons/image-impression");
    }

    @Test
    public void tapOpensTheAdInTheBrowserAndReportsTheClick() throws Exception {
        show("image", ImageBannerView.class);
        banner.performClick();
        // Robolectric records the intent instead of launching it; the click must open the ad's
        // page with ACTION_VIEW.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://api.airpush.com/ads/page.html", intent.getDataString());
        awaitLogged("POST " + HOST + "/events?ad=image&event=13", "GET " + HOST + "/beacons/image-click");
    }

    @Test
    public void textBannerShowsItsTitleTextColoursAndImage() throws Exception {
        TextBannerView view = show("text", TextBannerView.class);
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) view.getBackground()).getColor());
        // Child 0 of the text banner is its image, and child 1 holds the title and then the
        // description, which is white on the green background.
        assertNotNull(((ImageView) view.getChildAt(0)).getDrawable());
        ViewGroup texts = (ViewGroup) view.getChildAt(1);
        assertEquals("Stand-in text ad", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("A text banner from the ad stand-in", ((TextView) texts.getChildAt(1)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) texts.getChildAt(1)).getCurrentTextColor());
        awaitLogged("GET " + HOST + "/beacons/text-impression", "POST " + HOST + "/events?ad=text&event=14");
        banner.performClick();
        awaitLogged("GET " + HOST + "/beacons/text-click", "POST " + HOST + "/events?ad=text&event=13");
    }

    @Test
    public void downloadedVideoPlaysOffersSkipAfterTheOffsetAndEndsOnTheEndCard() throws Exception {
        VastNativeView view = show("video", VastNativeView.class);
        APVideoView video = find(view, APVideoView.class).get(0);
        ShadowVideoView player = shadowOf(video);
        // The download must land as video.mp4 in the app's files directory, with the same byte
        // count as the served file; the relative path resolves against the test's working
        // directory.
        File file = new File(activity.getFilesDir(), "video.mp4");
        assertEquals(file.getPath(), player.getVideoPath());
        assertEquals(new File("stubs/servers/data/ads/ad.mp4").length(), file.length());
        // START shows that playback was begun on the player.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        TextView skip = text(view, "Skip");
        video.seekTo(4000);
        // Idling a second lets the view's scheduled updates run against the new position: at 4 s
        // skip stays hidden and a "16s" label shows, while at 5 s skip appears.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, skip.getVisibility());
        assertTrue(find(view, TextView.class).stream().anyMatch(t -> t.getText().toString().equals("16s")));
        video.seekTo(5000);
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Robolectric does not play the file, so the view's own completion listener is called by
        // hand.
        player.getOnCompletionListener().onCompletion(null);
        // After completion, the end-card web view is child 0 and has loaded the ad's page.
        WebView endCard = (WebView) view.getChildAt(0);
        assertEquals("https://api.airpush.com/ads/page.html", shadowOf(endCard).getLastLoadedUrl());
        awaitLogged("GET " + HOST + "/ads/ad.mp4", "GET " + HOST + "/beacons/video-impression",
                "GET " + HOST + "/beacons/endcard-impression");
    }

    @Test
    public void streamedVideoPlaysFromItsUrl() throws Exception {
        VastNativeView view = show("stream", VastNativeView.class);
        ShadowVideoView player = shadowOf(find(view, APVideoView.class).get(0));
        assertEquals("https://api.airpush.com/ads/ad.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // A streamed video points the player at the URL, and the log shows the file itself was
        // never fetched.
        assertFalse(StandInsControl.log().contains("GET " + HOST + "/ads/ad.mp4"));
    }

    @Test
    public void vpaidCreativeLoadsItsScriptInTheWebPlayer() throws Exception {
        VastWebView view = show("vpaid", VastWebView.class);
        // The player page is loaded as data with the ad folder as base URL, and it must reference
        // the script by its full URL.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view.getChildAt(0)).getLastLoadDataWithBaseURL();
        assertEquals("https://api.airpush.com/ads/", page.baseUrl);
        assertTrue(page.data.contains("<script type='text/javascript' src='https://api.airpush.com/ads/vpaid.js' >"));
    }

    @Test
    public void shownBannerIsReplacedByTheNextAdAfterThreeMinutes() throws Exception {
        // Taken before showBanner, so the refresh time can be bounded from both sides.
        long requestedAt = SystemClock.uptimeMillis();
        // A null reply takes the server's next ad in its own order: an image here, then a text
        // banner on refresh.
        show(null, ImageBannerView.class);
        // The last task scheduled on the main looper is the refresh. Its time less 180,000 ms must
        // fall between the request and now; for example, a request at 1,000 with now at 1,050
        // allows a refresh at 181,000 to 181,050.
        long refreshAt = looper.getLastScheduledTaskTime().toMillis();
        assertTrue(refreshAt - 180000 >= requestedAt && refreshAt - 180000 <= SystemClock.uptimeMillis());
        // Advances the clock exactly to the refresh time, so the scheduled request runs.
        looper.idleFor(Duration.ofMillis(refreshAt - SystemClock.uptimeMillis()));
        await(() -> banner.getChildAt(0) instanceof TextBannerView);
        // Two ad calls: the first show and the refresh.
        assertEquals(2, count(AD_CALL));
    }

    @Test
    public void videoAfterAnImageBannerTakesItsPlaceAndItsTap() throws Exception {
        show("image", ImageBannerView.class);
        next("video");
        // Jumps to the scheduled refresh, which fetches the video reply set by next.
        looper.idleFor(Duration.ofMillis(looper.getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()));
        await(() -> !find(banner, VastNativeView.class).isEmpty());
        // The video replaces the image rather than sitting beside it, and a tap no longer opens
        // the image ad's page.
        assertEquals(1, banner.getChildCount());
        banner.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noFillIsRetriedAfterAMinute() throws Exception {
        long requestedAt = SystemClock.uptimeMillis();
        // No view type is passed, because no fill adds nothing to wait for.
        show("nofill", null);
        // The retry must be scheduled exactly 60,000 ms after the request, with the banner still
        // empty.
        await(() -> looper.getLastScheduledTaskTime().toMillis() == requestedAt + 60000);
        assertEquals(0, banner.getChildCount());
        // A minute on, the retry runs and the next ad in the server's order, an image, is shown.
        looper.idleFor(Duration.ofSeconds(60));
        await(() -> banner.getChildAt(0) instanceof ImageBannerView);
        assertEquals(2, count(AD_CALL));
    }

    @Test
    public void adNotShownYetIsTakenFromTheCacheWithoutANetworkCall() throws Exception {
        long requestedAt = SystemClock.uptimeMillis();
        show("broken", null);
        await(() -> looper.getLastScheduledTaskTime().toMillis() == requestedAt + 60000);
        looper.idleFor(Duration.ofSeconds(60));
        // The image is requested again after the retry, yet only one ad call was made, so the ad
        // came from the cache and not the server.
        await(() -> count("GET " + HOST + "/ads/missing.png") == 2);
        assertEquals(1, count(AD_CALL));
    }

    /** Shows the banner with the given reply of the stand-in next (null: the next in turn). */
    private <T extends View> T show(String reply, Class<T> expected) throws Exception {
        // The reply must be set before showBanner sends the ad call.
        if (reply != null)
            next(reply);
        AirPush.setApiKey("YOUR_AIRPUSH_API_KEY");
        AirPush.setAppId("YOUR_AIRPUSH_APP_ID");
        banner.showBanner();
        if (expected == null)
            return null;
        // The banner holds one child once an ad view is added; the cast then makes a wrong type
        // fail with ClassCastException.
        await(() -> banner.getChildCount() == 1);
        return expected.cast(banner.getChildAt(0));
    }

    private static void next(String reply) throws Exception {
        // getResponseCode sends the request; 200 confirms the server took the reply.
        HttpURLConnection next = (HttpURLConnection) new URL("https://api.airpush.com/stubs/ads/next/" + reply).openConnection();
        assertEquals(200, next.getResponseCode());
    }

    private static long count(String request) {
        return StandInsControl.log().stream().filter(request::equals).count();
    }

    /**
     * Each request is awaited in turn, so the order given need not match the order they arrive in.
     */
    private void awaitLogged(String... requests) throws InterruptedException {
        for (String request : requests)
            await(() -> count(request) > 0);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 60 s, idling the main looper on each pass so that work
        // posted from other threads runs; on timeout it fails with the whole request log.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end)
                fail("timed out; stand-in log: " + StandInsControl.log());
            looper.idle();
        }
    }

    /**
     * Depth-first search that includes the view itself, so a matching root comes first in the
     * list.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static TextView text(View view, String text) {
        // get throws NoSuchElementException when no TextView shows exactly this text.
        return find(view, TextView.class).stream().filter(t -> t.getText().toString().equals(text)).findFirst().get();
    }
}
