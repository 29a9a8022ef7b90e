/*
 * Robolectric tests of the auto-wallpaper settings screen, reached as a user reaches it: from
 * MainActivity's My likes view through the "set live wallpaper" button. The tests change the
 * screen's preferences and read the values back through a fresh Live.settings(). They then open
 * the settings activity that the system's wallpaper picker names and check its summaries. The
 * state preference is checked both ways: while stopped it starts the picker, and once
 * WallServiceScheduler has set an alarm a click removes it. StandInsControl is started once for
 * the class and reset before each test.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import static com.jalsario.premiumwallpapers.livewallpaper.AutoWallpaperSettings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.jalsario.premiumwallpapers.MainActivity;
import com.jalsario.premiumwallpapers.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInsControl;

@RunWith(RobolectricTestRunner.class)
public class AutoWallpaperPreferenceTest {

    @BeforeClass
    public static void startStandIns() {
        StandInsControl.start();
    }

    @Before
    public void reset() {
        StandInsControl.reset();
    }

    /** From My likes, with liked walls; each setting lands in the settings and the system's screen shows it. */
    @Test
    public void theAppOpensTheSettingsAndTheyLandInTheStore() throws Exception {
        // With one liked wallpaper, the launch intent must carry is_has_liked as true, and the
        // category list offers My likes as a third entry.
        Live.like(1002);
        AutoWallpaperPreference screen = openFromMyLikes(true);
        ListPreference category = (ListPreference) screen.findPreference(KEY_CATEGORY);
        assertEquals(Arrays.asList("New", "Top rated", "My likes"), Arrays.asList(category.getEntryValues()));

        // The setters go through each preference's own persistence, so the fresh settings read
        // below see them; sub-category "3" later shows as the summary "Animals".
        category.setValue(WallpaperSettings.categoryLike);
        ((ListPreference) screen.findPreference(KEY_SUB_CATEGORY)).setValue("3");
        ((CheckBoxPreference) screen.findPreference(KEY_WIFI_ONLY)).setChecked(false);
        ((CheckBoxPreference) screen.findPreference(KEY_SAVE_ON_DISK)).setChecked(false);
        ((ListPreference) screen.findPreference(KEY_INTERVAL)).setValue("30");

        // Live.settings() builds a new AutoWallpaperSettings over the default preferences, so
        // these reads come from the store, not from the screen's objects.
        WallpaperSettings settings = Live.settings();
        assertEquals(WallpaperSettings.categoryLike, settings.category());
        assertEquals(3, (int) settings.subCategory());
        assertFalse(settings.isWiFiOnly());
        assertFalse(settings.isSaveOnDisk());
        assertEquals(30L, (long) settings.interval());

        // The system's picker opens the settings activity that the manifest's wallpaper names.
        ResolveInfo service = screen.getPackageManager().resolveService(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(screen.getPackageName()), PackageManager.GET_META_DATA);
        // WallpaperInfo reads the service's meta-data from the resolved service, and
        // getSettingsActivity gives that activity's class name.
        String settingsActivity = new WallpaperInfo(screen, service).getSettingsActivity();
        // The class is loaded by name and built as a PreferenceActivity, which it must be for
        // findPreference to be called on it.
        PreferenceActivity system = Robolectric.buildActivity(Class.forName(settingsActivity).asSubclass(PreferenceActivity.class)).setup().get();
        // The system opens LiveWallpaperPreference, a different class from the
        // AutoWallpaperPreference the app opens, yet it must show the same stored values.
        assertEquals(LiveWallpaperPreference.class, system.getClass());
        assertEquals("My likes", system.findPreference(KEY_CATEGORY).getSummary());
        assertEquals("Animals", system.findPreference(KEY_SUB_CATEGORY).getSummary());
        assertFalse(((CheckBoxPreference) system.findPreference(KEY_WIFI_ONLY)).isChecked());
        assertEquals("30 minutes", system.findPreference(KEY_INTERVAL).getSummary());
    }

    /** Without liked walls: my likes is not offered; the defaults are shown. */
    @Test
    public void withoutLikesMyLikesIsNotOffered() throws Exception {
        // Without likes the helper expects is_has_liked as false; only two categories are offered,
        // and the summary shows the default "New".
        AutoWallpaperPreference screen = openFromMyLikes(false);
        ListPreference category = (ListPreference) screen.findPreference(KEY_CATEGORY);
        assertEquals(Arrays.asList("New", "Top rated"), Arrays.asList(category.getEntryValues()));
        assertEquals("New", category.getSummary());
    }

    /** The state turns the changes on through the system's picker, and off. */
    @Test
    public void theStateOpensThePickerOrStops() {
        // Opened directly, without the intent from MainActivity.
        AutoWallpaperPreference screen = Robolectric.setupActivity(AutoWallpaperPreference.class);
        Preference state = screen.findPreference(KEY_STATE);
        // Nothing is scheduled yet, so the summary reads as stopped.
        assertEquals(WallpaperSettings.stateStop, state.getSummary());
        // A click while stopped starts ACTION_CHANGE_LIVE_WALLPAPER with LiveWallpaperScheduler as
        // the component for the picker to preselect.
        state.getOnPreferenceClickListener().onPreferenceClick(state);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(screen, LiveWallpaperScheduler.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // With an alarm set by WallServiceScheduler, the same click takes the other branch: the
        // summary goes back to stopped and AlarmManager is left with no alarms.
        WallServiceScheduler.scheduleService(screen);
        state.getOnPreferenceClickListener().onPreferenceClick(state);
        assertEquals(WallpaperSettings.stateStop, state.getSummary());
        assertTrue(shadowOf(screen.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    /** The kept feed is of one sub-category: choosing another one drops it. */
    @Test
    public void anotherSubCategoryDropsTheKeptFeed() {
        // The feed is stored before the screen opens; the default sub-category is subCategoryAll,
        // so choosing "1" is a change that empties it.
        Live.settings().setNewWallpapersJSON("{\"recent\":[]}");
        AutoWallpaperPreference screen = Robolectric.setupActivity(AutoWallpaperPreference.class);
        ((ListPreference) screen.findPreference(KEY_SUB_CATEGORY)).setValue("1");
        assertEquals("", Live.settings().newWallpapersJSON());
    }

    /** Starts the app, waits for its first load, opens My likes and presses "set live wallpaper". */
    private static AutoWallpaperPreference openFromMyLikes(boolean hasLikes) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app has finished its first load once it has stored key_walls_only_once_fav_req as
        // true and no progress is showing.
        Live.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(main).getBoolean(
                main.getString(R.string.key_walls_only_once_fav_req), false) && !main.isProgressShowing());
        main.switchContent(-1);
        // The button stays invisible until the grid's view is made again.
        main.findViewById(R.id.bt_set_live_wallpaper).performClick();
        // The button's click must start AutoWallpaperPreference.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AutoWallpaperPreference.class.getName(), intent.getComponent().getClassName());
        // The default given to getBooleanExtra is the opposite of hasLikes, so a missing extra
        // fails the assertion instead of passing by default.
        assertEquals(hasLikes, intent.getBooleanExtra("is_has_liked", !hasLikes));
        // The screen is built from that same intent, so it sees is_has_liked as the app set it.
        return Robolectric.buildActivity(AutoWallpaperPreference.class, intent).setup().get();
    }
}
