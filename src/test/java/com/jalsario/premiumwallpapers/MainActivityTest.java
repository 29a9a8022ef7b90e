/*
 * Drives the main screen end to end. Each test launches MainActivity through the package's launch
 * intent using the App helpers, works against the servers StandInsControl runs, and checks what
 * the grid, menu, dialogs and preferences show afterwards. The @Before step resets the server log
 * and data and clears static fields, so request counts read through requests start from zero in
 * every test. Waits run the main looper against real time, so network replies arrive while a test
 * polls for its condition.
 */
package com.jalsario.premiumwallpapers;

import static com.jalsario.premiumwallpapers.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.base.WallCacher;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.livewallpaper.AutoWallpaperPreference;
import com.jalsario.premiumwallpapers.rvpn.PrivacyPoliciesInfo;
import com.jalsario.premiumwallpapers.rvpn.RewardedInfo;
import com.welnora.crosspromo.activity.InterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import stubs.StandInsControl;

/** One test a job of the main screen, run through MainActivity as the launcher starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int YES = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE, NEUTRAL = AlertDialog.BUTTON_NEUTRAL;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the app writes, so tests can seed and read its keys
     * directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void standIns() throws Exception {
        startStandIns();
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** The name of the one highlighted menu row. */
    private static String highlighted(MainActivity activity) throws Exception {
        // Each row is scrolled into view before it is read, because the RecyclerView only binds
        // rows on screen. A second row in the highlight colour fails the test.
        String found = null;
        for (int i = 0, rows = menuRows(activity).size(); i < rows; i++) {
            TextView name = (TextView) menuRow(activity, i).findViewById(R.id.tv_name);
            if (name.getCurrentTextColor() == activity.getResources().getColor(R.color.gplus_color_1)) {
                assertNull(found);
                found = name.getText().toString();
            }
        }
        return found;
    }

    @Test
    public void firstStartFillsTheTabsOpensTheMenuAndAsksForPrivacyOnce() throws Exception {
        MainActivity activity = started();
        // Every tab has wallpapers, and none of them is from category 16, 23, 30 or 36, even
        // though category 36's first page is fetched at start.
        for (int tab = 0; tab < 3; tab++) {
            assertFalse(tab(activity, tab).isEmpty());
            for (WallPaper wall : tab(activity, tab))
                assertFalse(Arrays.asList(16, 23, 30, 36).contains(wall.getCategory()));
        }
        assertEquals(1011L, (long) tab(activity, 0).get(0).getId());
        // The first start asks once for each of these pages, with no duplicates.
        assertEquals(1, requests("/wallpapers/all/1").size());
        assertEquals(1, requests("/wallpapers/category/36/1").size());
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertEquals("All wallpapers", title(activity));
        // The privacy dialog shows on the first start. After Yes and a relaunch it does not show
        // again.
        click(dialog(), YES);
        assertNull(dialog());
        activity.onBackPressed();
        started();
        assertNull(dialog());
    }

    @Test
    public void declinedPrivacyClosesTheApp() throws Exception {
        MainActivity activity = started();
        click(dialog(), NO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuEntryLoadsTheCategoryAndStaysHighlighted() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = started(controller);
        RecyclerView grid = (RecyclerView) field(App.grid(activity), "gv");
        menuRow(activity, menuRows(activity).indexOf("ANIMALS")).performClick();
        grid.scrollBy(0, grid.getHeight()); // before the category's first page has come
        // Even though the scroll came before the category's page arrived, the grid ends with
        // exactly five wallpapers, all of category 3.
        waitUntil(() -> tab(activity, 0).size() == 5, 60_000);
        for (WallPaper wall : tab(activity, 0))
            assertEquals(3, wall.getCategory());
        assertEquals("Animals", title(activity));
        assertEquals("ANIMALS", highlighted(activity));
        // Recreating the activity keeps both the highlighted row and the title.
        controller.recreate();
        assertEquals("ANIMALS", highlighted(controller.get()));
        assertEquals("Animals", title(controller.get()));
    }

    @Test
    public void notificationOpensItsCategory() throws Exception {
        // RUN_CATEGORY together with IS_FROM_NOTIFICATION opens category 4 directly, shown as
        // SPACE in the menu.
        MainActivity activity = started(launch(new Intent().putExtra(MainActivity.RUN_CATEGORY, 4)
                .putExtra(MainActivity.IS_FROM_NOTIFICATION, true)));
        assertEquals(4, tab(activity, 0).get(0).getCategory());
        assertEquals("SPACE", highlighted(activity));
        assertEquals("Space", title(activity));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenKeepsTheMenuBesideTheGrid() throws Exception {
        // Under the large qualifier the menu list and the pager are both on screen, and picking a
        // category leaves sliding disabled.
        MainActivity activity = started();
        assertTrue(activity.findViewById(R.id.lv_players).isShown());
        assertTrue(activity.findViewById(R.id.mPager).isShown());
        menu(activity, "CARS");
        assertEquals("Cars", title(activity));
        assertFalse(activity.getSlidingMenu().isSlidingEnabled());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAnEmptyOne() throws Exception {
        MainActivity activity = started();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, scrolling to the end requests no further page.
        shadowOf(network).setActiveNetworkInfo(null);
        scrollToEnd(activity, "gv");
        assertEquals(0, requests("/wallpapers/all/3").size());
        shadowOf(network).setActiveNetworkInfo(online);
        // Scrolling back to the top first lets the next scroll to the end reach the bottom afresh
        // and load again.
        tile(activity, 0); // back up to the first tile, then down again
        scrollToEnd(activity, "gv");
        // Back online, the grid reaches 27 wallpapers. Each page is requested once, and loading
        // stops after page 6, with nothing asked for page 7.
        assertEquals(27, tab(activity, 0).size());
        assertEquals(1, requests("/wallpapers/all/2").size());
        assertEquals(1, requests("/wallpapers/all/6").size());
        assertEquals(0, requests("/wallpapers/all/7").size());
    }

    @Test
    public void searchFillsTheGridPagesAndRestoresTheList() throws Exception {
        MainActivity activity = started();
        List<Long> before = ids(tab(activity, 0));
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        EditText field = (EditText) activity.findViewById(R.id.search_field);
        assertTrue(field.isShown());
        field.setText("nature");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first search page holds ten results.
        assertTrue(waitUntil(() -> tab(activity, 0).size() == 10, 60_000));
        ProxySelector direct = ProxySelector.getDefault();
        // Routes any URI whose path contains /search/ through a proxy at loopback port 1, where
        // the connection fails, and every other URI directly. The finally block puts the default
        // selector back even if the scroll throws.
        ProxySelector.setDefault(new ProxySelector() { // the network fails for search requests
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPath().contains("/search/")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            scrollToEnd(activity, "gv");
        } finally {
            ProxySelector.setDefault(direct);
        }
        // After the failed page, the progress bar is hidden again.
        assertFalse(activity.findViewById(R.id.search_progress_bar).isShown());
        // Scrolling back to the first tile and then to position 9 retries the next page, which
        // brings the list to 14.
        RecyclerView grid = (RecyclerView) tile(activity, 0).getParent(); // back up, then down again
        grid.scrollToPosition(9);
        assertTrue(waitUntil(() -> tab(activity, 0).size() == 14, 60_000));
        waitUntil(() -> false, 300);
        // Once the appended page arrives, the grid is not reset to its top.
        assertTrue(((LinearLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        scrollToEnd(activity, "gv");
        // A third page is asked for once and adds nothing, and no fourth page follows.
        assertEquals(14, tab(activity, 0).size());
        assertEquals(1, requests("/search/nature/3").size());
        assertEquals(0, requests("/search/nature/4").size());

        field.setText("nothing");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no hits shows the no-results view.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.no_results).isShown(), 60_000));
        activity.findViewById(R.id.clear_search_btn).performClick();
        assertEquals("", field.getText().toString());
        activity.findViewById(R.id.close_search_btn).performClick();
        assertFalse(field.isShown());
        // Closing the search restores the exact list shown before it.
        assertEquals(before, ids(tab(activity, 0)));
    }

    @Test
    public void likeFromATileChangesAllTabsTheServerAndTheStoredLikes() throws Exception {
        MainActivity activity = started();
        View tile = tile(activity, 0);
        WallPaper wall = tab(activity, 0).get(0);
        // The like path ends with the wallpaper id and the account email. The favorites list is
        // read straight from the server for comparison.
        String like = "/like/" + wall.getId() + "/" + Utils.getAccountEmail(context);
        String favorites = "http://api.server.example/api/v1/favorites/" + Utils.getAccountEmail(context);
        String stored = context.getString(R.string.key_walls_linked);
        // Two clicks go to the same tile: the first likes and the second unlikes. Each click sends
        // one more request to the like path.
        for (int likes = 1; likes <= 2; likes++) {
            boolean liked = likes == 1;
            tile.findViewById(R.id.bt_like).performClick();
            final int requests = likes;
            String expected = liked ? "" + wall.getId() : "";
            // The stored likes key holds the id after the like and an empty string after the
            // unlike.
            assertTrue(waitUntil(() -> requests(like).size() == requests && expected.equals(prefs.getString(stored, null)), 60_000));
            assertEquals(liked ? R.drawable.ic_heart_r_f : R.drawable.ic_heart_w_f,
                    shadowOf(((ImageView) tile.findViewById(R.id.iv_heart)).getDrawable()).getCreatedFromResId());
            // The count shown is the wallpaper's own likes, plus one while it is liked.
            assertEquals("" + (wall.getLikes() + (liked ? 1 : 0)), ((TextView) tile.findViewById(R.id.tv_likes)).getText().toString());
            // The same wallpaper in the other two tabs follows the tile's state.
            for (int tab = 1; tab < 3; tab++)
                for (WallPaper other : tab(activity, tab))
                    if (other.getId().equals(wall.getId()))
                        assertEquals(liked, other.isTempLiked());
            assertEquals(liked, Utils.safeHttpGet(favorites, context).contains("\"id\":" + wall.getId()));
        }
    }

    @Test
    public void myLikesListsTheLikedWallpapersFetchedOnce() throws Exception {
        String user = Utils.getAccountEmail(context);
        // Wallpapers 1003 and 1020 are liked on the server before launch.
        Utils.safeHttpGet("http://api.server.example/api/v1/like/1003/" + user, null);
        Utils.safeHttpGet("http://api.server.example/api/v1/like/1020/" + user, null);
        MainActivity activity = started();
        int fetched = requests("/favorites/" + user).size();
        menu(activity, "My likes");
        // My likes lists 1020 before 1003.
        assertEquals(Arrays.asList(1020L, 1003L), ids(tab(activity, 0)));
        // Tiles in My likes hide the like count, and the live-wallpaper button opens
        // AutoWallpaperPreference.
        assertFalse(tile(activity, 0).findViewById(R.id.tv_likes).isShown());
        View button = activity.findViewById(R.id.bt_set_live_wallpaper);
        assertTrue(button.isShown());
        button.performClick();
        assertEquals(AutoWallpaperPreference.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Two presses of back, then a new launch.
        activity.onBackPressed();
        activity.onBackPressed();
        started();
        // The favorites count taken after the first start is unchanged, so neither opening My
        // likes nor the relaunch fetches favorites again.
        assertEquals(fetched, requests("/favorites/" + user).size());
    }

    @Test
    public void editorsChoiceShowsTheEarnedWallpapersAsksForNotificationsAndTakesRewards() throws Exception {
        // Three rewarded wallpapers, privacy already accepted and notifications turned off set up
        // this case. Waiting for the cached first page of category 36 stands in for waiting on the
        // grid.
        RewardedInfo.addRewardedWallsCount(context, 3);
        PrivacyPoliciesInfo.setPrivacyPoliciesUserChoice(context, true);
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();
        assertTrue(waitUntil(() -> WallCacher.getGetCategoryCache(activity, 36, 1) != null, 60_000));
        menu(activity, "Editors' choice");
        List<WallPaper> walls = tab(activity, 0);
        // The list holds nine entries: the third is from category 36 and the fourth has category
        // -2.
        assertEquals(9, walls.size());
        assertEquals(36, walls.get(2).getCategory());
        assertEquals(-2, walls.get(3).getCategory());
        // With notifications off, the screen asks to turn them on. Yes opens the notification
        // settings, and the question does not come back on resume.
        assertEquals(context.getString(R.string.turn_on_notification), shadowOf(dialog()).getTitle().toString());
        click(dialog(), YES);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(activity).getAction());
        controller.pause().resume();
        assertNull(dialog());

        Intent reward = new Intent("com.jalsario.premiumwallpapers.REWARD_MESSAGE");
        // The on_reward broadcast, followed by a stop and restart, grows the list from nine to 5 +
        // 6 = 11 entries.
        context.sendBroadcast(reward.putExtra("event", "on_reward"));
        waitUntil(() -> false, 100);
        controller.pause().stop().restart().resume();
        waitUntil(() -> false, 100);
        assertEquals(5 + 6, tab(activity, 0).size());

        // The same intent is reused, and putExtra replaces event with on_close. The next resume
        // then asks to watch the full video, and after Yes that question does not return.
        context.sendBroadcast(reward.putExtra("event", "on_close"));
        waitUntil(() -> false, 100);
        controller.pause().resume();
        assertEquals(context.getString(R.string.watch_full_video), shadowOf(dialog()).getTitle().toString());
        click(dialog(), YES);
        controller.pause().resume();
        assertNull(dialog());
    }

    /** Launches with the rating box due, answers its two dialogs, and gives the intent that started. */
    private static Intent rate(int first, int second) throws Exception {
        // Uses launch rather than started, so the dialogs are answered without waiting for a page.
        // nextStarted skips the launch interstitial and gives null when nothing started.
        MainActivity activity = launch(null).get();
        click(dialog(), first);
        click(dialog(), second);
        activity.finish();
        return nextStarted(activity);
    }

    @Test
    public void ratingBoxAfterThreeOpensAndFiveDays() throws Exception {
        PrivacyPoliciesInfo.setPrivacyPoliciesUserChoice(context, true);
        // Setting nto to 3 and iod to six days back makes the rating box due on the next launch.
        prefs.edit().putInt("nto", 3).putLong("iod", System.currentTimeMillis() - 6 * 86_400_000L).commit();
        // Neutral then No starts nothing and sets the wait to 14 days.
        assertNull(rate(NEUTRAL, NO));
        assertEquals(14 * 86_400_000L, prefs.getLong("pref_time_to_wait", 0));
        // A minute short of 14 days since the last box, no box shows. One second past that mark,
        // the box returns.
        prefs.edit().putLong("pref_last_dialog_showed_time", System.currentTimeMillis() - 14 * 86_400_000L + 60_000).commit();
        launch(null);
        assertNull(dialog());
        prefs.edit().putLong("pref_last_dialog_showed_time", System.currentTimeMillis() - 14 * 86_400_000L - 1000).commit();
        assertNull(rate(NO, NO));
        // Two No answers store the kns key.
        assertTrue(prefs.contains("kns"));

        // With kns removed and the open count reset to 0, the next refusal sets the wait to 21
        // days.
        prefs.edit().remove("kns").putInt("pref_nums_rating_dialog_open", 0).commit();
        assertNull(rate(NO, NO));
        assertEquals(21 * 86_400_000L, prefs.getLong("pref_time_to_wait", 0));
        prefs.edit().putLong("pref_last_dialog_showed_time", System.currentTimeMillis() - 21 * 86_400_000L - 1000).commit();
        // Past 21 days, Neutral then Yes opens the app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.jalsario.premiumwallpapers", rate(NEUTRAL, YES).getDataString());
        assertTrue(prefs.contains("kns"));
        prefs.edit().remove("kns").commit();
        // No then Yes starts a chooser whose wrapped intent is SENDTO.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) rate(NO, YES).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // After that, a launch shows no box.
        launch(null);
        assertNull(dialog());
    }

    @Test
    public void promoFileIsAskedAtMostDaily() throws Exception {
        launch(null);
        // The flag reads as true while unset, so this waits until the app has written false. klp
        // is then 3.
        assertTrue(waitUntil(() -> !prefs.getBoolean(MainActivity.KEY_PROMOTION_SEEN, true), 60_000));
        assertEquals(3, prefs.getInt("klp", 0));
        prefs.edit().putBoolean(MainActivity.KEY_PROMOTION_SEEN, true).commit();
        // A second launch within a day does not request the promo file again.
        launch(null);
        settle();
        assertEquals(1, requests("/wall_promo.txt").size());
        // Moving klut a day back makes the next launch request the file a second time, and the
        // seen flag set before stays true.
        prefs.edit().putLong("klut", System.currentTimeMillis() - 86_400_000L).commit();
        launch(null);
        assertTrue(waitUntil(() -> requests("/wall_promo.txt").size() == 2, 60_000));
        settle();
        assertTrue(prefs.getBoolean(MainActivity.KEY_PROMOTION_SEEN, false));
    }

    @Test
    public void retryAfterAFailedFirstLoadAndBack() throws Exception {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Starting offline leaves the grid empty and shows the retry button.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = launch(null).get();
        waitUntil(() -> false, 500);
        assertTrue(activity.findViewById(R.id.bt_retry).isShown());
        assertTrue(tab(activity, 0).isEmpty());
        shadowOf(network).setActiveNetworkInfo(online);
        // Pressing retry after the network returns loads the grid and shows the pager.
        activity.findViewById(R.id.bt_retry).performClick();
        assertTrue(waitUntil(() -> !tab(activity, 0).isEmpty(), 60_000));
        assertTrue(activity.findViewById(R.id.mPager).isShown());

        activity.getSlidingMenu().showContent();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // The first back press closes search without opening the menu. The second opens the menu,
        // and the third finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.search_view).isShown());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        activity.onBackPressed();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens the wallpaper screen the grid started, lets it act, closes it and hands its result back to the grid. */
    private static NewWallpaperZoom zoom(MainActivity activity, int tile, Consumer<NewWallpaperZoom> act) throws Exception {
        // The click only records the intent for NewWallpaperZoom, so the screen is built here from
        // that intent. Its result code and intent are then handed to the main activity by hand.
        tile(activity, tile).performClick();
        Intent intent = nextStarted(activity);
        NewWallpaperZoom zoom = Robolectric.buildActivity(NewWallpaperZoom.class, intent).setup().get();
        act.accept(zoom);
        zoom.finish();
        shadowOf(activity).receiveResult(intent, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        waitUntil(() -> false, 100);
        return zoom;
    }

    @Test
    public void tileOpensTheWallpaperScreenAndItsResultsComeBack() throws Exception {
        MainActivity activity = started();
        WallPaper wall = tab(activity, 0).get(1);
        int shown = tab(activity, 0).size(), page = activity.getCurrentPage();
        // The wallpaper screen opens on the clicked item. After a like, moving to the last item
        // waits until the screen has loaded more wallpapers.
        ViewPager pager = (ViewPager) zoom(activity, 1, zoom -> {
            ViewPager walls = (ViewPager) zoom.findViewById(R.id.zoom_pager);
            assertEquals(1, walls.getCurrentItem());
            zoom.findViewById(R.id.zoom_like).performClick();
            walls.setCurrentItem(shown - 1);
            waitUntil(() -> walls.getAdapter().getCount() > shown, 60_000);
        }).findViewById(R.id.zoom_pager);
        // Only the liked wallpaper is marked liked, in every tab.
        for (int tab = 0; tab < 3; tab++)
            for (WallPaper other : tab(activity, tab))
                assertEquals(other.getId().equals(wall.getId()), Boolean.TRUE.equals(other.isTempLiked()));
        // The grid takes over the longer list the wallpaper screen loaded, and its page count goes
        // up by one.
        assertEquals(pager.getAdapter().getCount(), tab(activity, 0).size());
        assertEquals(page + 1, activity.getCurrentPage());

        // Tapping the first tag searches for it: the field holds the tag, and the first result
        // carries it.
        zoom(activity, 1, zoom -> ((ViewGroup) zoom.findViewById(R.id.zoom_tags)).getChildAt(0).performClick());
        String tag = wall.getTags().get(0);
        assertEquals(tag, ((EditText) activity.findViewById(R.id.search_field)).getText().toString());
        assertTrue(waitUntil(() -> tab(activity, 0).size() > 0 && tab(activity, 0).get(0).getTags().contains(tag), 60_000));

        // Back closes the search. Storing 40 likes then gives My likes enough tiles to move to the
        // 35th.
        activity.onBackPressed();
        storeLikes(context, 40);
        menu(activity, "My likes");
        // Leaving the wallpaper screen on item 34 makes the grid bring that wallpaper's tile fully
        // into view.
        zoom(activity, 0, zoom -> ((ViewPager) zoom.findViewById(R.id.zoom_pager)).setCurrentItem(34));
        RecyclerView grid = (RecyclerView) field(App.grid(activity), "gv");
        RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(35); // the 35th wallpaper, after an ad row
        assertTrue(tile != null && tile.itemView.getTop() >= 0 && tile.itemView.getBottom() <= grid.getHeight());
    }

    @Test
    public void aPageTheWallpaperScreenLoadsJoinsAGridWithAnAdRow() throws Exception {
        // Seeds three cached pages of 20 wallpapers for category 1, under the current cache
        // version.
        WallCacher.setCurrentCachePrefVersion(context);
        for (int page = 1; page <= 3; page++)
            WallCacher.saveGetCategory(context, "{\"recent\":" + MainRulesTest.section(100 * page, 20)
                    + ",\"mostliked\":[],\"mostdownloaded\":[]}", 1, page);
        MainActivity activity = started();
        menu(activity, "NATURE");
        ((RecyclerView) field(App.grid(activity), "gv")).scrollToPosition(19);
        // Scrolling to item 19 loads page 2, which gives 40.
        assertTrue(waitUntil(() -> tab(activity, 0).size() == 40, 60_000));
        zoom(activity, 19, zoom -> { // near the end of page 2, the wallpaper screen loads page 3
            ViewPager walls = (ViewPager) zoom.findViewById(R.id.zoom_pager);
            walls.setCurrentItem(38);
            assertTrue(waitUntil(() -> walls.getAdapter().getCount() == 60, 60_000));
        });
        // The static allWalls list and the grid end with the same ids, so page 3, loaded in the
        // wallpaper screen, is in the grid too.
        assertEquals(ids(MessiWallpaperFragment.allWalls), ids(tab(activity, 0)));
    }

    @Test
    public void crossPromotionInTheGridAndTheMenuTheLaunchInterstitialAndTheBanner() throws Exception {
        // 35 stored likes give My likes enough tiles that position 30 is a promotion row with an
        // app name.
        storeLikes(context, 35);
        MainActivity activity = started();
        // The first activity started is the launch interstitial.
        assertEquals(InterstitialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
        assertTrue(waitUntil(() -> banner.getChildCount() > 0 && banner.getChildAt(0).isShown(), 60_000));
        menu(activity, "My likes");
        View ad = tile(activity, 30);
        assertTrue(ad.getHeight() > 0);
        assertFalse(((TextView) ad.findViewById(R.id.appName)).getText().toString().isEmpty());
        // Showing the promotion tile logs a setBannerShow request.
        assertTrue(waitUntil(() -> StandInsControl.log().toString().contains("/setBannerShow/"), 60_000));

        SlideMenuFragment menu = (SlideMenuFragment) App.field(activity, "mSlideMenuFragment");
        for (int i = 0; i < 100 && !menuRows(activity).contains("Race tracks"); i++)
            menu.onAdsReceived(null); // the menu shows the promo slots of the ad it picks at random
        List<String> rows = menuRows(activity);
        // Racing cars and Race tracks sit at positions 4 and 10, in either order.
        assertEquals(Arrays.asList(4, 10), Arrays.asList(Math.min(rows.indexOf("Racing cars"), rows.indexOf("Race tracks")),
                Math.max(rows.indexOf("Racing cars"), rows.indexOf("Race tracks"))));
        // The touch goes to the row at the Install button's offsets plus five pixels. It logs a
        // setBannerClick request and opens a link that carries banner_id.
        View row = menuRow(activity, rows.indexOf("Race tracks")), install = row.findViewById(R.id.installButton);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a tap on Install, as the screen delivers it
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, install.getLeft() + 5, install.getTop() + 5, 0));
        assertTrue(waitUntil(() -> StandInsControl.log().toString().contains("/setBannerClick/"), 60_000));
        assertTrue(nextStarted(activity).getDataString().contains("banner_id="));
        // Ordinary menu entries still work after the promotion rows.
        menu(activity, "NATURE");
        assertEquals("Nature", title(activity));
        assertEquals("NATURE", highlighted(activity));
    }
}
