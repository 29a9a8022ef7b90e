/*
 * Tests the wallpaper choosers against the server answers StandInsControl provides. Its request
 * log shows which image URLs were fetched, and Live.saved gives the paths of what landed on disk.
 * WallpaperOnLineChooser serves My likes: it stores the liked ids in the settings, downloads one
 * image and saves it, and uses the saved file when there is no Wi-Fi. WallpaperNewOnLineChooser
 * takes the recent or mostliked section of a feed, and WallpaperSavedChooser picks among files in
 * a folder. All tests share one settings field, and reset() sets category My likes before each.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.jalsario.premiumwallpapers.HttpRequest;
import com.jalsario.premiumwallpapers.base.WallPaper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
    /**
     * Prefix of a logged image request: method, host and path up to the size folder; the tests
     * append a size and a file name.
     */
    private static final String IMAGES = "GET img.wallpapers.example /wallpapers/1/";
    /**
     * One settings view per test instance over the default preferences, the same store the
     * choosers are given.
     */
    private final WallpaperSettings settings = Live.settings();

    @BeforeClass
    public static void startStandIns() {
        StandInsControl.start();
    }

    @Before
    public void reset() {
        StandInsControl.reset();
        // Category My likes is the starting point here; tests that need another category set it
        // themselves.
        settings.setCategory(WallpaperSettings.categoryLike);
    }

    /** The favourites are fetched and kept, the image is downloaded and saved; without Wi-Fi what is saved is used. */
    @Test
    public void likedChooserFetchesKeepsAndThenWorksOffline() throws Exception {
        Live.like(1001, 1002); // the favourites come newest first
        Live.wifi(true);
        WallpaperOnLineChooser chooser = new WallpaperOnLineChooser(Live.app(), settings);
        // The liked ids are stored newest first, so 1002 leads and its image, nature_02 at the med
        // size, is the one downloaded.
        assertArrayEquals(new String[] {"1002", "1001"}, settings.likedWallpapers());
        assertNotNull(chooser.getInitialWallpaperBitmap());
        assertTrue(StandInsControl.log().contains(IMAGES + "med/nature_02.jpg"));
        File saved = Live.saved("Live", 1002);
        // The saved file has the same length as the same image fetched directly, so it was written
        // whole.
        assertEquals(HttpRequest.get("http://img.wallpapers.example/wallpapers/1/med/nature_02.jpg").bytes().length, saved.length());

        Live.wifi(false);
        // Resetting empties the request log, so the empty log at the end shows the offline chooser
        // made no request.
        StandInsControl.reset();
        Bitmap offline = new WallpaperOnLineChooser(Live.app(), settings).getInitialWallpaperBitmap();
        // With mobile data and Wi-Fi only on by default, the bitmap is decoded from the saved
        // file, whose path is in its description.
        assertTrue(shadowOf(offline).getDescription().contains(saved.getPath()));
        assertTrue(StandInsControl.log().isEmpty());
    }

    /** The chosen section of the chosen sub-category, or of all. */
    @Test
    public void newAndTopRatedChoosersTakeTheirSection() throws Exception {
        Live.wifi(true);
        settings.setCategory(WallpaperSettings.categoryNew);
        settings.setSubCategory(1);
        // The expected ids come straight from the feed for sub-category 1, page 1, and the chooser
        // must list its recent section in the same order.
        JSONObject feed = new JSONObject(Live.get(Live.API + "wallpapers/category/1/1"));
        assertEquals(Live.ids(feed.getJSONArray("recent")), ids(new WallpaperNewOnLineChooser(Live.app(), settings, null)));

        settings.setCategory(WallpaperSettings.categoryTopRated);
        settings.setSubCategory(0);
        // The kept feed belongs to sub-category 1, so it is cleared before the chooser for all
        // sub-categories runs.
        settings.setNewWallpapersJSON("");
        feed = new JSONObject(Live.get(Live.API + "wallpapers/all/1"));
        assertEquals(Live.ids(feed.getJSONArray("mostliked")), ids(new WallpaperNewOnLineChooser(Live.app(), settings, null)));
    }

    /** The image's size follows the screen's density. */
    @Test
    public void theDensityPicksTheImageSize() throws Exception {
        Live.wifi(true);
        PreferenceManager.getDefaultSharedPreferences(Live.app()).edit()
                .putBoolean(AutoWallpaperSettings.KEY_SAVE_ON_DISK, false).apply();
        // Screen qualifier and expected size folder: mdpi gives med, hdpi big and xxhdpi hd.
        String[][] sizes = {{"mdpi", "med"}, {"hdpi", "big"}, {"xxhdpi", "hd"}};
        for (String[] size : sizes) {
            RuntimeEnvironment.setQualifiers(size[0]);
            // Each pass clears the log and likes 1001 again, so the assertion sees only that
            // pass's download.
            StandInsControl.reset();
            Live.like(1001);
            new WallpaperOnLineChooser(Live.app(), settings).getInitialWallpaperBitmap();
            assertTrue(size[0], StandInsControl.log().contains(IMAGES + size[1] + "/nature_01.jpg"));
        }
    }

    /** Saving keeps the larger of the stored file (here one that does not decode) and the download. */
    @Test
    public void savingKeepsTheLargerFile() throws Exception {
        // Invalid image data no longer decodes, so the 100000 zero bytes written below are not a
        // usable image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Live.like(1001);
        Live.wifi(true);
        File saved = Live.saved("Live", 1001);
        saved.getParentFile().mkdirs();
        write(saved, 100000);
        new WallpaperOnLineChooser(Live.app(), settings).getInitialWallpaperBitmap();
        // The stored file is larger than the download, so it is kept unchanged even though it does
        // not decode.
        assertEquals(100000, saved.length());

        // A 10-byte file is smaller than the download, so the download replaces it and the length
        // ends between 10 and 100000.
        write(saved, 10);
        assertNotNull(new WallpaperOnLineChooser(Live.app(), settings).getInitialWallpaperBitmap());
        assertTrue(saved.length() > 10 && saved.length() < 100000);
    }

    /** Saving fewer wallpapers than the saved list holds room for (none at first) keeps them and their images. */
    @Test
    public void savingAFewWallpapersToAnEmptyListSavesThem() throws Exception {
        Live.wifi(true);
        WallPaper first = new WallPaper(), second = new WallPaper();
        first.setId(1001L);
        second.setId(1002L);
        // The list of saved wallpapers starts empty, so both ids are stored in the given order and
        // each image file is written.
        new WallpaperOnLineChooser(Live.app(), settings).saveWallpapersToDisk(Arrays.asList(first, second));
        assertArrayEquals(new String[] {"1001", "1002"}, settings.getSavedWallpapers());
        assertTrue(Live.saved("Live", 1001).exists() && Live.saved("Live", 1002).exists());
    }

    /** The saved chooser's default image is any of the saved images, the last one too. */
    @Test
    public void theSavedChooserPicksEachSavedImage() throws Exception {
        // The chooser reads the Live folder, the same folder Live.saved builds its paths from.
        WallpaperSavedChooser chooser = new WallpaperSavedChooser(Live.app(), settings, "Live");
        chooser.getImageDir();
        write(Live.saved("Live", 1001), 10);
        write(Live.saved("Live", 1002), 10);
        Set<String> picked = new HashSet<String>();
        // Forty draws are collected so that, if the pick is random, each of the two files is all
        // but sure to appear.
        for (int i = 0; i < 40; i++)
            picked.add(shadowOf(chooser.getDefaultBitmap()).getDescription());
        for (long id : new long[] {1001, 1002})
            assertTrue(picked.toString(), picked.stream().anyMatch(d -> d.contains(Live.saved("Live", id).getPath())));
    }

    /**
     * Reads the chooser's initialWallpapers field directly and returns the ids in list order.
     */
    private static List<Long> ids(WallpaperAbstractChooser chooser) {
        List<Long> ids = new ArrayList<Long>();
        for (WallPaper wall : chooser.initialWallpapers)
            ids.add(wall.getId());
        return ids;
    }

    /**
     * Replaces the file's content with the given number of zero bytes.
     */
    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
