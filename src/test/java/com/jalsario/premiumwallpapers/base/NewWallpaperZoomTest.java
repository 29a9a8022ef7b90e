/*
 * Exercises the full-screen wallpaper viewer, NewWallpaperZoom, as reached from MainActivity's
 * grid and from CoolWidget: paging through feeds and search results, liking, tag search, download
 * and share. Tests build the viewer from the intent the grid or widget started, act on its views,
 * and read the result it sets on finishing. Where the grid matters, they hand that result back to
 * MainActivity with receiveResult. The viewer and grid share the list from
 * app.getCurrentWallpapers, so pages loaded in the viewer show up in the grid. Requests are
 * checked against the log kept by StandInsControl, and waitUntil, logged and openFromWidget are
 * also used by CropResizeActivityTest.
 */
package com.jalsario.premiumwallpapers.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsario.premiumwallpapers.MainActivity;
import com.jalsario.premiumwallpapers.MessiWallpaperFragment;
import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.util.MyViewPager;
import com.jalsario.premiumwallpapers.widget.CoolWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class NewWallpaperZoomTest {
    /**
     * Base URL of the API; tests append paths such as "widget", "favorites/<user>" or
     * "wallpapers/all/1" and fetch them directly.
     */
    private static final String API = "http://api.server.example/api/v1/";
    private final OurApplication app = OurApplication.getInstance();
    private MainActivity main;
    /**
     * The intent the grid started, kept so the viewer's result can be delivered back to
     * MainActivity for that same request.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void startServers() {
        StandInsControl.start();
        StandInsControl.reset();
        // These static lists outlive any activity, so they are cleared to stop feeds loaded in an
        // earlier test from being reused.
        MessiWallpaperFragment.allWalls = MessiWallpaperFragment.allWalls2 = MessiWallpaperFragment.allWalls3 = null;
    }

    /** Runs the main looper and the clock until the condition holds, while background work runs. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds; each advances the main looper's clock by 50 ms, running whatever falls
        // due, then sleeps 20 ms of real time so background threads progress; that is about ten
        // seconds before the final check reports "timed out".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    public static boolean logged(String request) {
        // True only when a log entry equals the given "METHOD host path" string exactly.
        return StandInsControl.log().contains(request);
    }

    /** Starts the app as the launcher does, taps a tile of the grid and opens what it starts. */
    private NewWallpaperZoom openFromGrid(final int tile) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup leaves the feed loading; the wait ends once page 2 of the all-categories feed has
        // been requested and the visible grid holds more than ten items, so the tile to tap is
        // laid out.
        waitUntil(() -> logged("GET api.server.example /api/v1/wallpapers/all/2") && grid() != null
                && grid().getAdapter().getItemCount() > 10);
        return tap(tile);
    }

    private NewWallpaperZoom tap(int tile) {
        grid().getChildAt(tile).performClick();
        // Consumes the activity start the click produced; the viewer is built from that very
        // intent, so it receives the extras the grid sent.
        opened = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(NewWallpaperZoom.class, opened.intent).setup().get();
    }

    /** The grid of the tab in view. */
    private RecyclerView grid() {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mPager);
        // The tab in view is the pager child whose left edge sits at the pager's scroll offset and
        // that has a width; null is returned until such a child exists.
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (tabs.getChildAt(i).getLeft() == tabs.getScrollX() && tabs.getChildAt(i).getWidth() > 0)
                return (RecyclerView) tabs.getChildAt(i).findViewById(R.id.the_grid);
        return null;
    }

    /** The first wallpaper of the widget's list, tapped on the widget (CoolWidget.onReceive). */
    public static NewWallpaperZoom openFromWidget(String file) throws Exception {
        // The widget's list comes from the API itself, so the test opens the first row the widget
        // would show, whatever the server lists.
        JSONArray rows = new JSONArray(Utils.safeHttpGet(API + "widget", null));
        int i = 0;
        // the widget leaves out urls with 16, 23 or 30 in them
        while (rows.getJSONObject(i).getString("url").matches(".*(16|23|30).*"))
            i++;
        JSONObject row = rows.getJSONObject(i);
        String url = "http://" + row.getString("url");
        OurApplication app = OurApplication.getInstance();
        Intent tap = new Intent(app, CoolWidget.class).setAction(CoolWidget.ACTION_WIDGET_RECEIVER)
                .putExtra("id", row.getString("id"))
                .putExtra("url", url + (file == null ? row.getString("file") : file))
                .putExtra("med", url + "med/" + row.getString("file"));
        // onReceive is called directly instead of by broadcast, and the activity it starts is then
        // built as the viewer.
        new CoolWidget().onReceive(app, tap);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(NewWallpaperZoom.class, started).setup().get();
    }

    private static void swipe(MyViewPager pager) {
        // Jumps one page without smooth scrolling, then idles the main looper so the pager's
        // page-change handling runs before the next check.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(getMainLooper()).idle();
    }

    private static MyViewPager pager(Activity zoom) {
        return (MyViewPager) zoom.findViewById(R.id.zoom_pager);
    }

    @Test
    public void swipingPastTheGridsPagesLoadsTheNextAndTheGridShowsIt() throws Exception {
        NewWallpaperZoom zoom = openFromGrid(3);
        final List<WallPaper> list = app.getCurrentWallpapers();
        final int size = list.size();
        // The feed page the grid had reached when the tile was tapped, read from the intent that
        // opened the viewer.
        int page = opened.intent.getIntExtra(MessiWallpaperFragment.CURRENT_PAGE, 0);
        MyViewPager pager = pager(zoom);
        assertEquals(3, pager.getCurrentItem());

        // Swiping to the last loaded item makes the viewer fetch the next feed page and append it
        // to the shared list.
        while (pager.getCurrentItem() < size - 1)
            swipe(pager);
        waitUntil(() -> list.size() > size);
        assertTrue(logged("GET api.server.example /api/v1/wallpapers/all/" + (page + 1)));
        // One more swipe lands on index size, the first wallpaper of the newly loaded page.
        swipe(pager);
        assertEquals(size, pager.getCurrentItem());
        for (WallPaper wall : list)
            assertTrue(wall.getCategory() != 36);

        zoom.finish();
        ShadowActivity result = shadowOf(zoom);
        // The result carries the position and the page reached, which MainActivity uses to show
        // the grown list at the new page.
        assertEquals(size, result.getResultIntent().getIntExtra(MessiWallpaperFragment.POSITION, -1));
        assertEquals(page + 1, result.getResultIntent().getIntExtra(MessiWallpaperFragment.CURRENT_PAGE, -1));
        shadowOf(main).receiveResult(opened.intent, result.getResultCode(), result.getResultIntent());
        assertEquals(list.size(), grid().getAdapter().getItemCount());
        assertEquals(page + 1, main.getCurrentPage());
    }

    @Test
    public void theWidgetOpensItsOneWallpaper() throws Exception {
        // Two empty wallpapers in the app's current list check that a viewer opened from the
        // widget ignores that list and shows only its own wallpaper.
        List<WallPaper> stale = new ArrayList<>();
        stale.add(new WallPaper());
        stale.add(new WallPaper());
        app.setCurrentWallpapers(stale);
        final NewWallpaperZoom zoom = openFromWidget(null);

        assertEquals(1, pager(zoom).getAdapter().getCount());
        waitUntil(() -> ((ImageView) pager(zoom).getChildAt(0)).getDrawable() != null);
        // the med form of the image
        assertEquals(54, ((BitmapDrawable) ((ImageView) pager(zoom).getChildAt(0)).getDrawable()).getBitmap().getWidth());
        zoom.finish();
        // Nothing changed, so no result intent is set.
        assertNull(shadowOf(zoom).getResultIntent());
    }

    @Test
    public void likeAndUnlikeReachTheServerAndTheGrid() throws Exception {
        NewWallpaperZoom zoom = openFromGrid(0);
        List<WallPaper> list = app.getCurrentWallpapers();
        final long first = list.get(0).getId(), second = list.get(1).getId();
        final String user = Utils.getAccountEmail(app);
        View like = zoom.findViewById(R.id.zoom_like);

        // The first click likes the first wallpaper and the second unlikes it, each sending a like
        // request, after which the server's favourites are empty again.
        like.performClick();
        waitUntil(() -> logged("GET api.server.example /api/v1/like/" + first + "/" + user));
        assertTrue(Utils.safeHttpGet(API + "favorites/" + user, null).contains("\"id\":" + first));
        like.performClick();
        // Two like requests for the same id, counted by the "/like/<id>/" part of the path.
        waitUntil(() -> StandInsControl.log().stream().filter(r -> r.contains("/like/" + first + "/")).count() == 2);
        assertEquals("[]", Utils.safeHttpGet(API + "favorites/" + user, null));
        swipe(pager(zoom));
        like.performClick();
        // The server's favourites are checked first, then the locally stored list of liked ids.
        waitUntil(() -> Utils.safeHttpGet(API + "favorites/" + user, null).contains("\"id\":" + second));
        waitUntil(() -> Utils.getListOfWallPapersLiked(app).contains(second));
        assertFalse(Utils.getListOfWallPapersLiked(app).contains(first));

        zoom.finish();
        ShadowActivity result = shadowOf(zoom);
        Intent data = result.getResultIntent();
        assertEquals(MessiWallpaperFragment.LIKE_CHANGED, result.getResultCode());
        assertEquals(second, data.getLongExtra("id", 0));
        // Only the second wallpaper is reported, since the first was liked and then unliked and
        // ends where it started; its like value is true.
        assertArrayEquals(new long[]{second}, data.getLongArrayExtra(MessiWallpaperFragment.CHANGED_LIKES_WALLPAPER_IDS));
        assertTrue(data.getBooleanArrayExtra(MessiWallpaperFragment.CHANGED_LIKES_WALLPAPER_LIKE_VALUES)[0]);
        shadowOf(main).receiveResult(opened.intent, result.getResultCode(), data);
        shadowOf(getMainLooper()).idle();
        TextView likes = (TextView) grid().getChildAt(1).findViewById(R.id.tv_likes);
        // The grid applies the reported change itself, showing the second tile's like count one
        // above the value in the list.
        assertEquals(String.valueOf(list.get(1).getLikes() + 1), likes.getText().toString());
    }

    @Test
    public void aTappedTagOpensTheGridsSearch() throws Exception {
        NewWallpaperZoom zoom = openFromGrid(1);
        String tag = app.getCurrentWallpapers().get(1).getTags().get(0);
        ViewGroup tags = (ViewGroup) zoom.findViewById(R.id.zoom_tags);
        assertEquals(tag, ((TextView) tags.getChildAt(0)).getText().toString());

        // A tag click finishes the viewer at once with RESULT_OK and the tag as SEARCH_TAG.
        tags.getChildAt(0).performClick();
        assertTrue(zoom.isFinishing());
        ShadowActivity result = shadowOf(zoom);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(tag, result.getResultIntent().getStringExtra(MessiWallpaperFragment.SEARCH_TAG));
        shadowOf(main).receiveResult(opened.intent, result.getResultCode(), result.getResultIntent());
        // Delivering that result makes MainActivity request page 1 of the search for the tag and
        // put its fragment into search mode.
        waitUntil(() -> logged("GET api.server.example /api/v1/search/" + tag + "/1"));
        assertTrue(((MessiWallpaperFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).isInSearchMode());
    }

    @Test
    public void downloadSavesScansAndCountsOnce() throws Exception {
        // Downloads are saved to external storage, so it is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewWallpaperZoom zoom = openFromWidget(null);
        WallPaper wall = WallPaper.fromUrlString(Long.valueOf(zoom.getIntent().getStringExtra("id")),
                zoom.getIntent().getStringExtra("url"));
        final File saved = new File(Environment.getExternalStorageDirectory(), "WallpapersHD/hd_wallpaper_" + wall.getId() + ".jpg");
        // Keeps the url from "wallpapers/" on, the relative path the data files use; a url ending
        // in "img.wallpapers.example/wallpapers/5/abstract_01.jpg" gives
        // "wallpapers/5/abstract_01.jpg".
        String path = wall.getUrl().substring(wall.getUrl().indexOf("/wallpapers/") + 1);

        zoom.findViewById(R.id.zoom_download).performClick();
        waitUntil(() -> "Saved to WallpapersHD".equals(ShadowToast.getTextOfLatestToast()));
        // The saved bytes must equal the served file, and the file must be handed to the media
        // scanner.
        assertArrayEquals(Files.readAllBytes(new File("stubs/servers/data", path).toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // A successful download is counted on the server with an "up/<id>" request.
        waitUntil(() -> logged("GET api.server.example /api/v1/up/" + wall.getId()));

        // Downloading again finds the file present and only says so.
        zoom.findViewById(R.id.zoom_download).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("already exists"));
        assertEquals("The file hd_wallpaper_" + wall.getId() + ".jpg already exists", ShadowToast.getTextOfLatestToast());
    }

    /** A download broken off midway leaves no file, so saving again downloads the wallpaper. */
    @Test
    public void aBrokenOffDownloadIsDownloadedAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewWallpaperZoom zoom = openFromWidget(null);
        WallPaper wall = WallPaper.fromUrlString(Long.valueOf(zoom.getIntent().getStringExtra("id")),
                zoom.getIntent().getStringExtra("url"));
        String url = wall.getUrl();
        File saved = new File(Environment.getExternalStorageDirectory(), "WallpapersHD/hd_wallpaper_" + wall.getId() + ".jpg");
        ProxySelector direct = ProxySelector.getDefault();
        // A server with a backlog of one on a free loopback port plays the image host for this
        // download only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Only the exact image url is routed to the server above as an HTTP proxy;
                    // every other request goes direct.
                    return Collections.singletonList(uri.toString().equals(url)
                            ? new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()) : Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
            // Gives accept a ten-second limit, so the test fails instead of hanging if the
            // download never connects.
            server.setSoTimeout(10000);
            zoom.findViewById(R.id.zoom_download).performClick();
            try (Socket image = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(image.getInputStream()));
                // Reads the request line and headers up to the blank line that ends them before
                // answering.
                while (!request.readLine().isEmpty())
                    ;
                // Promises 100000 bytes but sends five, leaving the download partway done.
                image.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n12345".getBytes());
                // Waits until the partial file exists on disk before breaking the connection.
                waitUntil(saved::exists);
                image.setSoLinger(true, 0); // the connection is reset
            }
        } finally {
            // Restored even if the exchange above fails.
            ProxySelector.setDefault(direct);
        }
        int toasts = ShadowToast.shownToastCount();
        // The download button is clicked again in each round until the toast count rises above its
        // value after the broken download.
        waitUntil(() -> {
            zoom.findViewById(R.id.zoom_download).performClick();
            return ShadowToast.shownToastCount() > toasts;
        });
        assertEquals("Saved to WallpapersHD", ShadowToast.getTextOfLatestToast());
        String path = url.substring(url.indexOf("/wallpapers/") + 1);
        // This time the whole file is saved, byte for byte the same as the served one.
        assertArrayEquals(Files.readAllBytes(new File("stubs/servers/data", path).toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void shareSendsTheDownloadedImageOrTellsTheError() throws Exception {
        NewWallpaperZoom zoom = openFromWidget(null);
        // Only the url is used here, so the id is set to 1.
        WallPaper wall = WallPaper.fromUrlString(1L, zoom.getIntent().getStringExtra("url"));
        String path = wall.getUrl().substring(wall.getUrl().indexOf("/wallpapers/") + 1);

        zoom.findViewById(R.id.zoom_share).performClick();
        // The wait is for the chooser the viewer starts once the image has been fetched.
        waitUntil(() -> shadowOf(zoom).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared image is kept under a fixed name in the external cache directory and must
        // match the served file.
        File cached = new File(zoom.getExternalCacheDir(), "TEMP_IMAGE_FOR_SHARING.jpg");
        assertArrayEquals(Files.readAllBytes(new File("stubs/servers/data", path).toPath()), Files.readAllBytes(cached.toPath()));

        // A file name the server does not serve makes the full-size url fail, so sharing shows an
        // error toast and starts nothing.
        final NewWallpaperZoom missing = openFromWidget("no_such_file.jpg");
        missing.findViewById(R.id.zoom_share).performClick();
        waitUntil(() -> "The image could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void searchResultsPageUntilAnEmptyPageAndTheSearchKeepsThePage() throws Exception {
        // Loads the grid by opening and closing the viewer once, then records the page
        // MainActivity has reached before searching.
        openFromGrid(0).finish();
        int categoryPage = main.getCurrentPage();
        shadowOf(main).clickMenuItem(R.id.menu_search);
        EditText field = (EditText) main.findViewById(R.id.search_field);
        field.setText("nature");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Page 1 of the search holds ten results.
        waitUntil(() -> grid().getAdapter().getItemCount() == 10 && grid().getChildCount() > 3);
        NewWallpaperZoom zoom = tap(3);
        final List<WallPaper> found = app.getCurrentWallpapers();
        // Reaching index 9, the last of page 1, makes the viewer request page 2, which brings the
        // list to 14.
        while (pager(zoom).getCurrentItem() < 9)
            swipe(pager(zoom));
        waitUntil(() -> logged("GET api.server.example /api/v1/search/nature/2") && found.size() == 14);
        // Reaching index 13, the last of the 14, requests page 3; the list stays at 14 after a
        // further pause, so page 3 was empty and no page 4 may follow.
        while (pager(zoom).getCurrentItem() < 13)
            swipe(pager(zoom));
        waitUntil(() -> logged("GET api.server.example /api/v1/search/nature/3"));
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(14, found.size());
        assertFalse(logged("GET api.server.example /api/v1/search/nature/4"));

        zoom.finish();
        // The search reached page 3, and the viewer reports that page.
        assertEquals(3, shadowOf(zoom).getResultIntent().getIntExtra(MessiWallpaperFragment.CURRENT_PAGE, -1));
        shadowOf(main).receiveResult(opened.intent, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        assertEquals(14, grid().getAdapter().getItemCount());
        // The grid shows all 14 results, while MainActivity's current page is still the one
        // recorded for the category feed.
        assertEquals(categoryPage, main.getCurrentPage());
    }

    @Test
    public void favouritesDoNotPage() throws Exception {
        List<WallPaper> likes = new ArrayList<>();
        // Two wallpapers parsed from the "recent" array of feed page 1 serve as a favourites list,
        // with the viewer opened on the last of them.
        JSONArray feed = new JSONObject(Utils.safeHttpGet(API + "wallpapers/all/1", null)).getJSONArray("recent");
        Utils.wallFromJSON(feed, (ArrayList<WallPaper>) likes, null, null);
        app.setCurrentWallpapers(likes.subList(0, 2));
        app.setCurrentWallpaperIndex(1);
        // Cleared after the direct fetch above so only the viewer's own requests are checked.
        StandInsControl.reset();
        // Category -1 with HAS_MORE_TO_LOAD set: even though more is said to be available, no feed
        // page may be requested.
        Intent intent = new Intent(app, NewWallpaperZoom.class).putExtra(MessiWallpaperFragment.CURRENT_CATEGORY, -1)
                .putExtra(MessiWallpaperFragment.HAS_MORE_TO_LOAD, true);
        Robolectric.buildActivity(NewWallpaperZoom.class, intent).setup();
        // Gives any background fetch time to be sent before the log is checked.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(StandInsControl.log().stream().noneMatch(r -> r.contains("/api/v1/wallpapers/")));
    }
}
