/*
 * Tests the LiveWallpaperScheduler service through its binder, as the system's wallpaper host
 * binds it, and reads the engine's chooser and image fields through reflection. As a preview, the
 * engine picks a chooser from the category and draws its image, fetching another every 5 s while
 * visible. As the wallpaper, it draws nothing and schedules WallServiceScheduler through
 * AlarmManager. Image fetches are counted from StandInsControl's log.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSchedulerTest {

    @BeforeClass
    public static void startStandIns() {
        StandInsControl.start();
    }

    @Before
    public void reset() {
        StandInsControl.reset();
    }

    /** The preview draws the chooser's image, again every 5 s while visible, and stops when hidden. */
    @Test
    public void previewDrawsTheChoosersImageEvery5Seconds() throws Exception {
        Live.wifi(true);
        Live.settings().setSubCategory(1);
        PreferenceManager.getDefaultSharedPreferences(Live.app()).edit()
                .putBoolean(AutoWallpaperSettings.KEY_SAVE_ON_DISK, false).apply();
        // With sub-category 1 and category New by default, the engine picks the new-wallpapers
        // chooser.
        WallpaperService.Engine engine = attach(true);
        assertEquals(WallpaperNewOnLineChooser.class, field(engine, "chooser").getClass());
        // A description starting with "Bitmap for file:" shows the image was decoded from a
        // downloaded file.
        assertTrue(shadowOf((Bitmap) field(engine, "image")).getDescription().startsWith("Bitmap for file:"));

        long drawn = images();
        // Five seconds of looper time run the repeat once, so exactly one more image is fetched.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(drawn + 1, images());
        engine.onVisibilityChanged(false);
        // Hidden, the engine fetches nothing more, even across 10 s, twice the repeat time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(drawn + 1, images());
    }

    /** My likes takes the liked chooser; with nothing to show, the preview draws the default image. */
    @Test
    public void likesTakeTheLikedChooserAndNothingGivesTheDefaultImage() throws Exception {
        Live.settings().setCategory(WallpaperSettings.categoryLike);
        WallpaperService.Engine engine = attach(true);
        assertEquals(WallpaperOnLineChooser.class, field(engine, "chooser").getClass());
        // No wallpaper is liked on the server, so the liked chooser has nothing and the image
        // comes from the app's drawable.
        assertTrue(shadowOf((Bitmap) field(engine, "image")).getDescription().contains("drawable/hd_wallpaper_1094"));
    }

    /** As the wallpaper, the engine draws nothing and schedules the change. */
    @Test
    public void outsideThePreviewTheChangeIsScheduled() throws Exception {
        WallpaperService.Engine engine = attach(false);
        // Outside the preview, the image field stays null.
        assertNull(field(engine, "image"));
        ShadowAlarmManager alarms = shadowOf(Live.app().getSystemService(AlarmManager.class));
        // The next alarm's PendingIntent starts WallServiceScheduler, and the stored state is now
        // running.
        assertEquals(WallServiceScheduler.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(WallpaperSettings.stateRunning, Live.settings().state());
    }

    private long images() {
        // Counts the logged GET requests to the image host.
        return StandInsControl.log().stream().filter(line -> line.startsWith("GET img.wallpapers.example")).count();
    }

    private static Object field(WallpaperService.Engine engine, String name) {
        return ReflectionHelpers.getField(engine, name);
    }

    /**
     * Binds the service as the system does and shows the engine, as the preview or as the wallpaper.
     * Robolectric's display is never "on", so the engine is told that it is visible.
     */
    private WallpaperService.Engine attach(boolean preview) throws Exception {
        LiveWallpaperScheduler service = Robolectric.setupService(LiveWallpaperScheduler.class);
        // onBind returns the platform's IWallpaperService, wrapped here as the system would use
        // it.
        IWallpaperService binder = IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        final IWallpaperEngine[] engine = new IWallpaperEngine[1];
        // A proxy plays the system's connection: it keeps the engine handed to attachEngine and
        // answers null to every other call.
        IWallpaperConnection system = (IWallpaperConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IWallpaperConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("attachEngine"))
                        engine[0] = (IWallpaperEngine) args[0];
                    return null;
                });
        // Attaches as the system does: wallpaper window type, preview flag, a 320×480 size, empty
        // padding, the default display and the system wallpaper flag.
        binder.attach(system, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 320, 480, new Rect(),
                Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // The platform posts the engine's creation to the main looper, so the looper is idled
        // before engine[0] is read.
        shadowOf(getMainLooper()).idle();
        // The platform's engine wrapper holds the app's Engine in its mEngine field.
        WallpaperService.Engine shown = ReflectionHelpers.getField(engine[0], "mEngine");
        shown.onVisibilityChanged(true);
        return shown;
    }
}
