/*
 * Checks AutoWallpaperSettings, the WallpaperSettings view over the default SharedPreferences. The
 * first test checks what an untouched store reads as. The second checks that each setter's value
 * is read back by a new instance. Neither test uses StandInsControl; each relies on Robolectric's
 * per-test reset of the application's preferences.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoWallpaperSettingsTest {

    @Test
    public void theDefaultsAreThoseOfWallpaperSettings() {
        // An empty store reads as Wi-Fi only and save-on-disk both on, category New, all
        // sub-categories and stopped, with empty strings and arrays rather than null.
        WallpaperSettings settings = Live.settings();
        assertTrue(settings.isWiFiOnly());
        assertTrue(settings.isSaveOnDisk());
        assertEquals(WallpaperSettings.categoryNew, settings.category());
        assertEquals(WallpaperSettings.subCategoryAll, settings.subCategory());
        assertEquals(WallpaperSettings.stateStop, settings.state());
        assertEquals(WallpaperSettings.updateIntervalDefaultValue, settings.interval());
        assertEquals(WallpaperSettings.updateIntervalDefaultValue, settings.originalInterval());
        assertEquals("", settings.uniqueId());
        assertEquals("", settings.newWallpapersJSON());
        assertEquals(0, settings.likedWallpapers().length);
        assertEquals(0, settings.getSavedWallpapers().length);
    }

    @Test
    public void whatIsSetIsReadBack() {
        WallpaperSettings settings = Live.settings();
        // Liked wallpapers go in as one comma-separated string, "5,9,12", and come back split into
        // three strings; saved wallpapers go in and come out as an array.
        settings.setLikedWallpapers("5,9,12");
        settings.setSavedWallpapers(new String[] {"7", "8"});
        settings.setCategory(WallpaperSettings.categoryTopRated);
        settings.setSubCategory(16);
        // The interval and the original interval get different values, 30 and 60, so the test
        // fails if both are kept under the same key.
        settings.setInterval(30L);
        settings.setOriginalInterval(60L);
        settings.setCurrentId(1001L);
        settings.setState(WallpaperSettings.stateRunning);
        settings.setUniqueId("ana@example.org");

        // A second instance is made so the reads come from the preferences, not from fields of the
        // first object.
        settings = Live.settings();
        assertArrayEquals(new String[] {"5", "9", "12"}, settings.likedWallpapers());
        assertArrayEquals(new String[] {"7", "8"}, settings.getSavedWallpapers());
        assertEquals(WallpaperSettings.categoryTopRated, settings.category());
        assertEquals(16, (int) settings.subCategory());
        assertEquals(30L, (long) settings.interval());
        assertEquals(60L, (long) settings.originalInterval());
        assertEquals(1001L, (long) settings.currentId());
        assertEquals(WallpaperSettings.stateRunning, settings.state());
        assertEquals("ana@example.org", settings.uniqueId());
    }
}
