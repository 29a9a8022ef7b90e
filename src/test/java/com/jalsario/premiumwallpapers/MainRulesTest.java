/*
 * Checks the rules behind the main screen's jobs by driving MainActivity under Robolectric and
 * reading the results through the static App helpers such as requests, field, tab and dialog. The
 * rules covered are the two-hour page cache, like toggling in two comma-separated preference
 * strings, and the rating dialog's gate. It also covers grid positions around ad rows, a
 * background page load, the Editors' choice contents and the end of paging per tab. Each test
 * starts from the servers that startStandIns brings up and a stored privacy choice.
 */
package com.jalsario.premiumwallpapers;

import static com.jalsario.premiumwallpapers.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.jalsario.premiumwallpapers.base.WallCacher;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.rvpn.PrivacyPoliciesInfo;
import com.jalsario.premiumwallpapers.rvpn.RewardedInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the main screen's jobs rest on, run through MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void standIns() throws Exception {
        // This runs before every test, so each test sees fresh request logs and an accepted
        // privacy choice before it starts the activity.
        startStandIns();
        PrivacyPoliciesInfo.setPrivacyPoliciesUserChoice(context, true);
    }

    @Test
    public void pagesAreReadFromTheCacheForTwoHours() throws Exception {
        // The assertion below expects no request for page 1 on the second start, so that start
        // must read the page the first one cached.
        started().onBackPressed();
        startStandIns();
        started().onBackPressed();
        assertEquals(0, requests("/wallpapers/all/1").size());

        SharedPreferences cache = context.getSharedPreferences("wall_cache", Context.MODE_PRIVATE);
        // Each Long in the wall_cache preferences is moved back two hours plus one second
        // (7,201,000 ms), so every stored time is just past the limit and the next start fetches
        // page 1 again, exactly once.
        for (Map.Entry<String, ?> entry : cache.getAll().entrySet())
            if (entry.getValue() instanceof Long)
                cache.edit().putLong(entry.getKey(), (Long) entry.getValue() - 2 * 3_600_000L - 1000).commit();
        started();
        assertEquals(1, requests("/wallpapers/all/1").size());
    }

    /**
     * Runs AsyncLike's background step directly on the test thread, then returns the stored liked
     * ids and liked slugs joined by one space, with an empty string for either one when unset.
     */
    private String like(long id, String slug) {
        new MainActivity.AsyncLike(context, id, slug).doInBackground();
        return prefs.getString(context.getString(R.string.key_walls_linked), "") + " "
                + prefs.getString(context.getString(R.string.key_walls_linked_slug), "");
    }

    @Test
    public void likesToggleInTheStoredStrings() {
        assertEquals("1003 a/wallpapers/1/c.jpg", like(1003, "http://a/wallpapers/1/c.jpg"));
        assertEquals("1003,1007 a/wallpapers/1/c.jpg,b", like(1007, "b"));
        assertEquals("1003,1007,1009 a/wallpapers/1/c.jpg,b,d", like(1009, "d"));
        assertEquals("1003,1009 a/wallpapers/1/c.jpg,d", like(1007, "b"));
        assertEquals("1009 d", like(1003, "a/wallpapers/1/c.jpg"));
    }

    @Test
    public void ratingBoxWaitsForThreeOpensAndFiveDaysUnlessRefused() throws Exception {
        // The first three launches only count opens in "nto" (1, 2, 3) and show no dialog.
        for (int open = 1; open <= 3; open++) {
            launch(null);
            assertNull(dialog());
            assertEquals(open, prefs.getInt("nto", 0));
        }
        // With "iod" one minute short of five days back, launch plus recreate brings the count to
        // 4, not 5, so the recreate is not counted and no dialog shows.
        prefs.edit().putLong("iod", System.currentTimeMillis() - 5 * 86_400_000L + 60_000).commit();
        launch(null).recreate();
        assertNull(dialog());
        assertEquals(4, prefs.getInt("nto", 0));
        // One second past five days, the dialog shows, and this launch leaves the count at 4.
        prefs.edit().putLong("iod", System.currentTimeMillis() - 5 * 86_400_000L - 1000).commit();
        launch(null);
        assertNotNull(dialog());
        assertEquals(4, prefs.getInt("nto", 0));
        dialog().dismiss();
        // With "kns" stored as true, no dialog shows, though both the open count and the wait are
        // met.
        prefs.edit().putBoolean("kns", true).commit();
        launch(null);
        assertNull(dialog());
        assertEquals(4, prefs.getInt("nto", 0));
    }

    @Test
    public void gridPositionsSkipTheAdRows() throws Exception {
        // With 35 likes, the adapter holds 36 items, with a banner row at position 30. Position
        // 31, just after the banner, must open wallpaper 2005, and its like button must unlike
        // 2005 while leaving 2006.
        storeLikes(context, 35);
        MainActivity activity = started();
        menu(activity, "My likes");
        RecyclerView grid = (RecyclerView) field(grid(activity), "gv");
        assertEquals(36, grid.getAdapter().getItemCount());
        assertEquals(MessiWallpaperFragment.RecyclerViewAdapter.LIST_BANNER, grid.getAdapter().getItemViewType(30));
        tile(activity, 31).performClick();
        assertEquals(2005L, nextStarted(activity).getLongExtra("id", 0));
        tile(activity, 31).findViewById(R.id.bt_like).performClick();
        assertFalse(((List<?>) field(activity, "wallPapersLiked")).contains(2005L));
        assertTrue(((List<?>) field(activity, "wallPapersLiked")).contains(2006L));
    }

    @Test
    public void aPageLoadingInTheBackgroundLeavesTheLikesListsAlone() throws Exception {
        storeLikes(context, 3);
        MainActivity activity = started();
        List<?> liked = (List<?>) field(activity, "wallPapersLiked");
        // Adds 9999 to the in-memory list that was read just before, so the final check sees
        // whether the page load replaced or reset that list.
        activity.toggleLikedWallpaper(9999L, "img.wallpapers.example/wallpapers/1/nature_01.jpg"); // its stored copy comes later
        int page = activity.getCurrentPage() + 1;
        activity.loadNextPage();
        // Polls for up to 3000 × 20 ms, which is 60 s, until the next page shows up in the cache.
        for (int i = 0; i < 3000 && WallCacher.getGetMixedCache(context, page) == null; i++)
            Thread.sleep(20); // the page is parsed and cached in the background; the main looper does not run
        assertEquals(Arrays.asList(2001L, 2002L, 2003L, 9999L), liked);
    }

    @Test
    public void editorsChoiceShowsNoMoreThanTheCacheHolds() throws Exception {
        // Adds 20 to the rewarded walls count before the start.
        RewardedInfo.addRewardedWallsCount(context, 20);
        MainActivity activity = started();
        // the start fetches category 36 in the background; its page is what the menu entry reads
        waitUntil(() -> WallCacher.getGetCategoryCache(context, 36, 1) != null, 60_000);
        menu(activity, "Editors' choice");
        List<WallPaper> walls = tab(activity, 0);
        // Fourteen items are expected: the first eight with category 36, then six with category
        // -2.
        assertEquals(8 + 6, walls.size());
        assertEquals(36, walls.get(7).getCategory());
        assertEquals(-2, walls.get(8).getCategory());
    }

    /**
     * Builds a JSON array of count wallpaper objects with ids from to from + count − 1, all with
     * the same url and file, with a comma before every object but the first. For example,
     * section(21, 20) holds ids 21 to 40.
     */
    static String section(int from, int count) {
        StringBuilder walls = new StringBuilder("[");
        for (int i = from; i < from + count; i++)
            walls.append(i == from ? "" : ",").append("{\"id\":").append(i)
                    .append(",\"url\":\"img.wallpapers.example/wallpapers/1/\",\"file\":\"nature_01.jpg\",\"author\":\"A\",\"license\":1,\"likes\":1}");
        return walls.append("]").toString();
    }

    @Test
    public void anEmptyPageStopsPagingOnlyForItsTab() throws Exception {
        // Seeds category 1's pages 1 and 2 in the cache. Page 2 has 20 more items for recent and
        // mostdownloaded, but an empty mostliked.
        WallCacher.setCurrentCachePrefVersion(context);
        WallCacher.saveGetCategory(context, "{\"recent\":" + section(1, 20) + ",\"mostliked\":" + section(1, 20)
                + ",\"mostdownloaded\":" + section(1, 20) + "}", 1, 1);
        WallCacher.saveGetCategory(context, "{\"recent\":" + section(21, 20) + ",\"mostliked\":[]"
                + ",\"mostdownloaded\":" + section(21, 20) + "}", 1, 2);
        MainActivity activity = started();
        menu(activity, "NATURE");
        settle();
        ((RecyclerView) field(grid(activity), "gv")).scrollToPosition(19);
        waitUntil(() -> tab(activity, 2).size() == 40, 60_000);
        // Scrolling gv2 to its end must leave tab 1 at its 20 items, and no request for page 3 may
        // be made: the empty mostliked page ends paging for that tab only.
        scrollToEnd(activity, "gv2");
        settle();
        assertEquals(20, tab(activity, 1).size());
        assertEquals(0, requests("/wallpapers/category/1/3").size());
    }
}
