package com.welnora.crosspromo;

import static com.welnora.crosspromo.PromoTestSupport.DEVICE;
import static com.welnora.crosspromo.PromoTestSupport.SERVER;
import static com.welnora.crosspromo.PromoTestSupport.load;
import static com.welnora.crosspromo.PromoTestSupport.start;
import static com.welnora.crosspromo.PromoTestSupport.waitForRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welnora.crosspromo.activity.InterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    /**
     * Keeps list order, so comparing the result checks the order of the ads as well as which ads
     * are present.
     */
    private static List<String> ids(List<AdItem> ads) {
        List<String> ids = new ArrayList<>();
        for (AdItem ad : ads)
            ids.add(ad.getId());
        return ids;
    }

    @Test
    public void loadAdsHandsTheListToTheListenerAndMarksItLoaded() throws Exception {
        Activity host = start("1");
        ArrayList<AdItem> ads = load();

        // Log entries hold no scheme, only host, port and path; the path carries the app id passed
        // to start and the language segment eng.
        assertTrue(StandInsControl.log().contains("GET crosspromo.example:82 /getBanners/1/eng"));
        assertEquals(List.of("11", "12", "13"), ids(ads));
        // GetLoadedAds must return a list equal to the one the listener received.
        assertEquals(ads, CrossPromo.GetLoadedAds());
        // Loaded: an interstitial now opens at once instead of waiting
        CrossPromo.ShowCancelableInterstitial();
        // getNextStartedActivity returns the first Intent started on host, so the interstitial
        // must have been the first activity started.
        assertEquals(InterstitialActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void randomAdsFollowThePrioritiesAndRotateImagesAndLabels() throws Exception {
        start("1");
        // Before LoadAds, both random getters return null and the simple list is empty rather than
        // failing.
        assertNull(CrossPromo.GetRandomAd());
        assertNull(CrossPromo.GetSimpleRandomAd());
        assertTrue(CrossPromo.GetSimpleList().isEmpty());
        load();

        Map<String, Integer> picks = new HashMap<>();
        List<String> puzzle = new ArrayList<>();
        // With priorities 6, 3 and 1, 3000 draws give about 1800, 900 and 300 picks, so the strict
        // ordering checked below is nearly certain.
        for (int i = 0; i < 3000; i++) {
            SimpleAdItem ad = CrossPromo.GetSimpleRandomAd();
            picks.merge(ad.getId(), 1, Integer::sum);
            // Only ad 11's picks are collected, to check that its image and label rotate on each
            // of its own picks, whatever other ads are drawn in between.
            if (ad.getId().equals("11"))
                puzzle.add(ad.getBigImageUrl() + " " + ad.getStandartLabel());
        }
        // priorities 6, 3 and 1
        assertTrue(picks.toString(), picks.get("11") > picks.get("12") && picks.get("12") > picks.get("13"));
        // Even picks of ad 11 expect image 112 with "Hundreds of puzzles" and odd picks expect 111
        // with "A new puzzle every day", so the image and label advance together, one step per
        // pick, starting at 112.
        for (int i = 0; i < puzzle.size(); i++)
            assertEquals(i % 2 == 0 ? SERVER + "/big/112.png Hundreds of puzzles" : SERVER + "/big/111.png A new puzzle every day",
                    puzzle.get(i));
        assertTrue(CrossPromo.GetRandomAd() instanceof AdItem);
    }

    @Test
    public void impressionsAndClicksReachTheServerAndAClickOpensTheAdUrl() throws Exception {
        Activity host = start("1");
        // Index 1 of app 1's list is ad 12, the racing app.
        AdItem racing = load().get(1);

        // The fourth path segment is 121 for ad 12's first big image and 122 for its first
        // standard image below, so it depends on which image is passed.
        CrossPromo.TrackImpression("12", racing.getBigImageUrl()[0]);
        // Tracking requests arrive asynchronously, so the test polls the log instead of checking
        // it once.
        waitForRequest("/setBannerShow/1/12/121/" + DEVICE);
        CrossPromo.TrackClick(racing, racing.getStandartImageUrl()[0]);
        waitForRequest("/setBannerClick/1/12/122/" + DEVICE);

        // The click also starts ACTION_VIEW on the reference URL plus android_id, banner_id, adid
        // and appid. The test matches only the prefix because click_id's value is not fixed by it.
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://crosspromo.example:82/app/com.example.promo.racing?android_id="
                + DEVICE + "&banner_id=122&adid=12&appid=1&click_id="));
    }

    @Test
    public void parsingPrefixesImagePathsAndRotatesByCountFrequency() throws Exception {
        start("1");
        ArrayList<AdItem> ads = load();
        AdItem racing = ads.get(1);

        // Relative paths get SERVER prepended and keep their order, 112 before 111, which is why
        // the rotation seen in the random-ad test starts at 112.
        assertArrayEquals(new String[]{SERVER + "/big/112.png", SERVER + "/big/111.png"}, ads.get(0).getBigImageUrl());
        assertEquals(SERVER + "/icon/126.png", racing.getAppIconUrl());
        assertEquals(SERVER + "/flat/127.png", racing.getFlatIconUrl());
        assertArrayEquals(new String[]{SERVER + "/banner/124.png"}, racing.getBannerImageUrl());
        assertEquals(SERVER + "/promo/128.png", racing.getPromoCategories().get("Racing cars"));
        assertArrayEquals(new String[]{"Race your friends"}, racing.getStandartLabel());
        // The reference URL is left as given, http and all, with no SERVER prefix.
        assertEquals("http://crosspromo.example:82/app/com.example.promo.racing", racing.getReferenceUrl());
        // An ad without categories yields null, not an empty map.
        assertNull(ads.get(0).getPromoCategories());
    }

    @Test
    public void parsingSkipsInstalledAppsKeepsAnEmptyArrayAndFailsAtAMissingKey() throws Exception {
        // 21, 22 (this app: installed), 23 (no arrays), 24 (an empty array), 25
        start("2");
        ArrayList<AdItem> ads = load();
        assertEquals(List.of("21", "23", "24", "25"), ids(ads));
        // Index 1 is ad 23, whose missing arrays give null; index 2 is ad 24, whose empty array
        // stays a zero-length array.
        assertNull(ads.get(1).getBigImageUrl());
        assertEquals(0, ads.get(2).getBigImageUrl().length);

        // 31, 32 (no name), 33: the listener learns that the load failed
        start("3");
        // A single malformed entry fails the whole load, so ads 31 and 33 are not delivered either
        // and load returns null.
        assertNull(load());
    }
}
