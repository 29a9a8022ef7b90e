package com.welnora.crosspromo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.StandInsControl;

/**
 * For the cross-promotion tests: clears CrossPromo's static state (it outlives a test), starts the
 * stand-ins and initializes CrossPromo on a host activity, as MainActivity does.
 */
public final class PromoTestSupport {
    /**
     * Prefix that parsed image paths are expected to carry.
     */
    public static final String SERVER = "https://crosspromo.example:82";
    /**
     * Installed as ANDROID_ID; tracking paths end with it.
     */
    public static final String DEVICE = "device42";

    public static AppCompatActivity start(String appId) throws Exception {
        // These names must match CrossPromo's private static fields exactly, or getDeclaredField
        // throws and every test fails inside start.
        for (String name : new String[]{"AppId", "AdList", "Session"})
            set(name, null);
        for (String name : new String[]{"Loaded", "PendingCancelableInterstitial", "PendingUnCancelableInterstitial"})
            set(name, false);
        // start returns at once when the servers already answer; reset then empties the log so
        // log() shows only this test's requests.
        StandInsControl.start();
        StandInsControl.reset();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before Initialize, so the host already reports DEVICE by the time CrossPromo is
        // initialized.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        CrossPromo.Initialize(host, appId);
        return host;
    }

    /** LoadAds, then waits for the list to reach the listener; null when the load failed. */
    public static ArrayList<AdItem> load() {
        // The anonymous listener can capture only effectively final locals, so failure is recorded
        // in a one-element array.
        final ArrayList<AdItem> received = new ArrayList<>();
        final boolean[] failed = {false};
        CrossPromo.SetPromoCallbackListener(new PromoCallback() {
            @Override
            public void onAdsReceived(ArrayList ads) {
                received.addAll(ads);
            }

            @Override
            public void onAdsFailedToLoad() {
                failed[0] = true;
            }
        });
        CrossPromo.LoadAds();
        // Completes when either callback has fired. A successful load that delivered an empty list
        // would never meet this condition and would time out.
        waitUntil("the ads", () -> !received.isEmpty() || failed[0]);
        return failed[0] ? null : received;
    }

    /** Waits for a GET of this path on crosspromo.example:82 to reach the stand-ins. */
    public static void waitForRequest(String path) {
        waitUntil(path, () -> StandInsControl.log().contains("GET crosspromo.example:82 " + path));
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // At most 800 rounds of 25 ms, about 20 s plus looper time. The condition is tested before
        // each sleep, so one that already holds returns without waiting.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Under Robolectric the main looper runs posted work only when idled, so callbacks
            // posted to the main thread run here or not at all.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turns a timeout into an assertion failure that names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    private static void set(String name, Object value) throws Exception {
        Field field = CrossPromo.class.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works because the fields are static.
        field.set(null, value);
    }
}
