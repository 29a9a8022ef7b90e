/*
 * Tests CropResizeActivity, the screen started from the viewer's "set as wallpaper" button, by
 * checking the bitmap Robolectric's WallpaperManager receives. openFromZoom opens a viewer through
 * NewWallpaperZoomTest.openFromWidget, starts the crop screen and records the path of the served
 * high-resolution image, against which whole-image results are compared. set clicks a button,
 * waits for the screen to close and returns the system wallpaper. A framed crop at the starting
 * zoom is expected 90 pixels wide with the screen's height-to-width shape.
 */
package com.jalsario.premiumwallpapers.cropresize;

import static android.os.Looper.getMainLooper;
import static com.jalsario.premiumwallpapers.base.NewWallpaperZoomTest.logged;
import static com.jalsario.premiumwallpapers.base.NewWallpaperZoomTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoomTest;
import com.jalsario.premiumwallpapers.util.MyImageViewTouch;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class CropResizeActivityTest {
    /**
     * Path of the served high-resolution file for the wallpaper last opened; written by
     * openFromZoom.
     */
    private String file;

    @Before
    public void startServers() {
        StandInsControl.start();
        StandInsControl.reset();
    }

    /** "Set as wallpaper" on the wallpaper screen, and the crop screen it starts, with its image. */
    private CropResizeActivity openFromZoom() throws Exception {
        NewWallpaperZoom zoom = NewWallpaperZoomTest.openFromWidget(null);
        String url = zoom.getIntent().getStringExtra("url");
        // Takes the url from "/wallpapers/" on and inserts "hd/" before the file name, so
        // ".../wallpapers/5/abstract_01.jpg" becomes
        // "stubs/servers/data/wallpapers/5/hd/abstract_01.jpg".
        file = "stubs/servers/data" + url.substring(url.indexOf("/wallpapers/")).replaceFirst("/([^/]*)$", "/hd/$1");
        zoom.findViewById(R.id.zoom_set).performClick();
        Intent set = shadowOf(zoom).getNextStartedActivity();
        final CropResizeActivity crop = Robolectric.buildActivity(CropResizeActivity.class, set).setup().get();
        // The crop button being enabled is taken as the sign that the screen is ready.
        waitUntil(() -> crop.findViewById(R.id.crop_set).isEnabled());
        return crop;
    }

    private static Bitmap set(final CropResizeActivity crop, int button) throws Exception {
        crop.findViewById(button).performClick();
        waitUntil(crop::isFinishing);
        return shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void setsTheWholeImageOrTheFramedPartAndCloses() throws Exception {
        final CropResizeActivity crop = openFromZoom();
        float screen = (float) Util.GetScreenHeight(crop) / Util.GetScreenWidth(crop);
        Bitmap whole = set(crop, R.id.crop_set_whole);
        assertTrue(whole.sameAs(BitmapFactory.decodeFile(file)));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // Setting a wallpaper is also counted on the server with "up/<id>".
        waitUntil(() -> logged("GET api.server.example /api/v1/up/" + crop.getIntent().getIntExtra("id", 0)));

        Bitmap framed = set(openFromZoom(), R.id.crop_set);
        assertEquals(90, framed.getWidth());
        // The height follows the screen's shape, 90 times height over width, within one pixel.
        assertEquals(90 * screen, framed.getHeight(), 1);
    }

    @Test
    public void theFrameCropsWhatTheZoomedImageShowsInIt() throws Exception {
        CropResizeActivity crop = openFromZoom();
        float screen = (float) Util.GetScreenHeight(crop) / Util.GetScreenWidth(crop);
        ((MyImageViewTouch) crop.findViewById(R.id.crop_image)).zoomTo(1.5f, 1);
        // Advances the main looper's clock so the zoom has settled before the frame is cropped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap framed = set(crop, R.id.crop_set);
        // Zooming in 1.5 times shrinks the part of the image inside the frame: 90 / 1.5 = 60
        // pixels wide.
        assertEquals(60, framed.getWidth(), 1);
        assertEquals(60 * screen, framed.getHeight(), 1);
    }

    /** Keeps the wallpaper size the app suggests. */
    @Implements(WallpaperManager.class)
    public static class SuggestedSize extends ShadowWallpaperManager {
        /**
         * Static so the test can read the values after the activity's WallpaperManager call.
         */
        static int width, height;

        @Implementation
        protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
            // Records the suggested size in place of the default shadow behaviour.
            width = minimumWidth;
            height = minimumHeight;
        }
    }

    @Test
    @Config(qualifiers = "w50dp-h80dp", shadows = SuggestedSize.class)
    public void aWallpaperLargerThanTheScreenIsScaledDownToIt() throws Exception {
        // On a 50 × 80 screen the whole image is scaled to the screen's width; keeping its 45:80
        // shape gives 50 × 80 / 45 ≈ 88.9, and 88 is expected.
        Bitmap whole = set(openFromZoom(), R.id.crop_set_whole);
        assertEquals(50, whole.getWidth());
        assertEquals(88, whole.getHeight());
        assertEquals(45, SuggestedSize.width); // the image's shape at the screen's height
        assertEquals(80, SuggestedSize.height);
    }
}
