/*
 * Builds a VastVewPlayerView in an activity, with a listener that records each callback by name.
 * The tests then act as the page script by calling methods of the object registered as the
 * vpaidNative JavaScript interface. They check the JavaScript the view evaluates in reply, read
 * through Robolectric's WebView shadow, and the names the listener collected.
 */
package com.airpush.injector.internal.banners.vast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The VPAID web player as its script drives it through the "vpaidNative" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class VastVewPlayerViewTest {
    /**
     * Callback names in the order they arrive; tests compare the whole list, so any extra callback
     * fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private final VastCreative creative = new VastCreative();
    private VastVewPlayerView player;

    @Before
    public void setUp() {
        creative.setVideoWebUrl("https://api.airpush.com/ads/vpaid.js");
        // The parameters hold an apostrophe, so the first test shows whether they survive being
        // put into a quoted JavaScript argument.
        creative.setVpaidParams("{\"title\": \"Tom's new ad\"}");
        player = new VastVewPlayerView(Robolectric.buildActivity(Activity.class).setup().get(), creative,
                new VastVewPlayerView.VastVewPlayerEventsListener() {
                    public void onAdLoaded() { heard.add("loaded"); }
                    public void onAdClicked() { heard.add("clicked"); }
                    public void onError() { heard.add("error"); }
                    public void onImpression() { heard.add("impression"); }
                    public void enableSkipButton() { heard.add("skip"); }
                    public void onVideoProgressChanged(long progress) { heard.add("progress"); }
                    public void onDurationReceived(long duration) { heard.add("duration"); }
                });
        ((Activity) player.getContext()).setContentView(player);
    }

    @Test
    public void loadedScriptIsInitialisedWithTheAdParametersAsOneString() throws Exception {
        call("onLoad");
        String js = shadowOf(player).getLastEvaluatedJavascript();
        // The evaluated call must start and end with exactly these pieces; whatever lies between
        // is the parameters argument.
        String start = "vpaid.initAd(width, height, 'normal', 0, ", end = ", oEnvVars);";
        assertEquals(start, js.substring(0, start.length()));
        assertEquals(end, js.substring(js.length() - end.length()));
        String parameters = js.substring(start.length(), js.length() - end.length());
        // Wrapping the middle in brackets lets JSONArray read it as one string literal. That
        // literal must decode to the original parameters, apostrophe included. For example,
        // pasting them raw would end the quoted string at "Tom" and fail here.
        assertEquals(creative.getVpaidParams(), new JSONArray("[" + parameters + "]").getString(0));
    }

    @Test
    public void skippableStateChangeAsksTheStateAndAnAdErrorReachesTheListener() throws Exception {
        call("eventReceived", "AdSkippableStateChange");
        // The view answers the state change by asking the script for the skippable state, not by
        // enabling skip itself, which is why no "skip" ever appears in heard.
        assertEquals("getAdSkippableState();", shadowOf(player).getLastEvaluatedJavascript());
        call("adError", "no video");
        // An ad error makes the view stop the ad and report exactly one onError, so heard holds
        // only "error".
        assertEquals("vpaid.stopAd();", shadowOf(player).getLastEvaluatedJavascript());
        assertEquals(Collections.singletonList("error"), heard);
    }

    /** Calls the bridge as the script does, then runs what it posted. */
    private void call(String name, Object... args) throws Exception {
        Object bridge = shadowOf(player).getJavascriptInterface("vpaidNative");
        // Every declared method with the given name is invoked; setAccessible allows the call even
        // when the method or its class is not public.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        // Without this idle, getLastEvaluatedJavascript would still show the script of the earlier
        // call.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
