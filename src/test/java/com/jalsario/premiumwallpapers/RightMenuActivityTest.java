/*
 * Drives the settings screen that MainActivity opens from its action bar, and checks the screen's
 * links, sharing, rating and feedback dialogs, the auto-wallpaper entry, the promo slot and the
 * enjoy prompt's waiting rule. Views are clicked directly, the main looper is idled after each
 * click, and the next started activity is read from Robolectric's shadow. Servers start once for
 * the class and are reset before each test. The prompt's waits are checked by moving
 * ShadowSystemClock to the exact edge.
 */
package com.jalsario.premiumwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.livewallpaper.AutoWallpaperPreference;
import com.welnora.crosspromo.PromoTestSupport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.StandInsControl;

/** The settings screen as MainActivity opens it. Its clock is Robolectric's, so waits are exact. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalsario.premiumwallpapers.RightMenuActivity")
public class RightMenuActivityTest {
    /**
     * One day is 86,400,000 ms, so the fourteen-day wait is 1,209,600,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The app's store page URL, which both the about link and the rating dialog must open.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.jalsario.premiumwallpapers";

    /** The ads of the stand-in for app 1: name, id, label, big image ids, icon id. */
    private static final String[][] ADS = {
            {"Puzzle Box", "11", "A new puzzle every day|Hundreds of puzzles", "111|112", "118"},
            {"Street Racing", "12", "Race your friends", "121", "126"},
            {"Tiny Garden", "13", "Relax with plants", "131", "136"}};

    /**
     * Fetched again in each test after the reset, from the application's default preferences.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void startStandIns() {
        // The servers start once for the whole class; each test only resets them in setUp.
        StandInsControl.start();
    }

    @Before
    public void setUp() {
        StandInsControl.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(OurApplication.getInstance());
    }

    @Test
    public void aboutAndContactsShowTheirHtmlWithTappableLinks() {
        RightMenuActivity menu = openFromMain();
        assertLinkOpens(menu, R.id.about_app_btn, STORE);
        assertLinkOpens(menu, R.id.contact_us_btn, "mailto:support@jalsario.example");
    }

    @Test
    public void shareSendsTheAppTextThroughAChooser() {
        RightMenuActivity menu = openFromMain();
        // The share button must start a chooser whose wrapped intent is a plain-text ACTION_SEND
        // carrying share_app_text.
        Intent chooser = click(menu, R.id.share_app_btn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(menu.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void yesRatesOnTheStoreAndNoWritesFeedback() {
        RightMenuActivity menu = openFromMain();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.enjoy_layout).getVisibility());

        // "Yes" opens a dialog with a PlusOneButton, and its positive button must open the store
        // page.
        click(menu, R.id.yes_btn);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rate).getView().findViewById(R.id.plus_one_button) instanceof PlusOneButton);
        Intent store = press(menu, rate, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        // "No" opens a dialog whose positive button starts a chooser around a SENDTO mail intent
        // to the support address. The prompt stays visible afterward.
        click(menu, R.id.no_btn);
        Intent chooser = press(menu, ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@jalsario.example", mail.getDataString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.enjoy_layout).getVisibility());
    }

    @Test
    public void theAutoWallpaperEntryTellsWhetherTheUserHasLikes() throws Exception {
        // A like the user gave earlier is on the server; the app fetches it at start.
        URL like = new URL("http://api.server.example/api/v1/like/1001/" + Utils.getAccountEmail(OurApplication.getInstance()));
        assertEquals(200, ((HttpURLConnection) like.openConnection()).getResponseCode());
        RightMenuActivity menu = openFromMain();
        Intent open = click(menu, R.id.lw_settings_btn);
        assertEquals(AutoWallpaperPreference.class.getName(), open.getComponent().getClassName());
        // Opened from the main screen, the entry passes is_has_liked as true. Opened with an empty
        // liked list, it passes false.
        assertTrue(open.getBooleanExtra("is_has_liked", false));

        open = click(open(new ArrayList<Long>()), R.id.lw_settings_btn);
        assertFalse(open.getBooleanExtra("is_has_liked", true));
    }

    @Test
    public void thePromoSlotShowsAnAdTracksItAndCollapsesWithoutOne() throws Exception {
        PromoTestSupport.start("1");
        // Before any ad has been loaded into this screen, the slot is collapsed to a height of 0.
        assertEquals(0, open(null).findViewById(R.id.adView).getLayoutParams().height);

        // The app loads the ads of the stand-in at start; the slot shows one of them.
        final View ad = openFromMain().findViewById(R.id.adView);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ad.getLayoutParams().height);
        String[] shown = null;
        // Finds the ADS row whose name the slot shows. Its label column is used as a regex, so "A
        // new puzzle every day|Hundreds of puzzles" accepts either text.
        for (String[] row : ADS)
            if (row[0].equals(((TextView) ad.findViewById(R.id.appName)).getText().toString()))
                shown = row;
        assertTrue(((TextView) ad.findViewById(R.id.label)).getText().toString().matches(shown[2]));
        PromoTestSupport.waitUntil("the images", () -> ((ImageView) ad.findViewById(R.id.appIcon)).getDrawable() != null
                && ((ImageView) ad.findViewById(R.id.bigPromo)).getDrawable() != null);
        PromoTestSupport.waitForRequest("/icon/" + shown[4] + ".png");
        // The big image ids go in parentheses, for example "(111|112)", so the matching logged
        // impression captures the id that was actually shown. replaceAll with "$1" then pulls out
        // that id for the big image and click checks.
        String show = "GET crosspromo.example:82 /setBannerShow/1/" + shown[1] + "/(" + shown[3] + ")/" + PromoTestSupport.DEVICE;
        PromoTestSupport.waitUntil("the impression", () -> StandInsControl.log().stream().anyMatch(r -> r.matches(show)));
        String image = StandInsControl.log().stream().filter(r -> r.matches(show)).findFirst().get().replaceAll(show, "$1");
        PromoTestSupport.waitForRequest("/big/" + image + ".png");

        // A real tap sequence on the install button must report the click with the same image id,
        // then open a VIEW intent on the promo server's app page.
        tap(ad, ad.findViewById(R.id.installButton));
        PromoTestSupport.waitForRequest("/setBannerClick/1/" + shown[1] + "/" + image + "/" + PromoTestSupport.DEVICE);
        Intent view = shadowOf(OurApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("http://crosspromo.example:82/app/"));
    }

    @Test
    public void homeClosesTheScreen() {
        RightMenuActivity menu = openFromMain();
        // The action bar's home item must finish the screen.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        assertTrue(menu.isFinishing());
    }

    // The waiting rule of the enjoy prompt.

    @Test
    public void noThanksToTheRatingHidesThePromptForFourteenDays() {
        assertNoThanksHidesFor(R.id.yes_btn, 14);
    }

    @Test
    public void noThanksToFeedbackHidesThePromptForTwentyOneDays() {
        assertNoThanksHidesFor(R.id.no_btn, 21);
    }

    @Test
    public void knsSetHidesThePromptWhateverTheWait() {
        // With "kns" stored as false, the prompt is gone whatever the wait.
        prefs.edit().putBoolean("kns", false).commit();
        assertEquals(View.GONE, open(null).findViewById(R.id.enjoy_layout).getVisibility());
    }

    /** "No thanks" hides the prompt; it stays hidden until strictly after the wait. */
    private void assertNoThanksHidesFor(int button, long days) {
        RightMenuActivity menu = open(null);
        click(menu, button);
        // The negative button is the "No thanks" choice. It hides the prompt at once and stores
        // the wait in pref_time_to_wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, menu.findViewById(R.id.enjoy_layout).getVisibility());
        assertEquals(days * DAY, prefs.getLong("pref_time_to_wait", 0));

        // The screen's clock is SystemClock's: move it to the last moment of the wait.
        long end = prefs.getLong("pref_last_dialog_showed_time", 0) + days * DAY;
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        assertEquals(View.GONE, open(null).findViewById(R.id.enjoy_layout).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, open(null).findViewById(R.id.enjoy_layout).getVisibility());
    }

    /** Starts the app, waits for its start-up fetches and opens the settings from the action bar. */
    private RightMenuActivity openFromMain() {
        // Waits up to 400 × 25 ms, which is 10 s, until AsyncTask's pool has no active task and an
        // empty queue, then runs the main looper so the results of the start-up fetches are
        // applied.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++)
            sleep();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity started so far, so the next one read is the settings screen.
        while (shadowOf(main).getNextStartedActivity() != null)
            ; // the start-up interstitial
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RightMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RightMenuActivity.class, intent).setup().get();
    }

    private RightMenuActivity open(ArrayList<Long> liked) {
        // The liked list may be null, as the tests that need no likes pass it.
        Intent intent = new Intent(OurApplication.getInstance(), RightMenuActivity.class).putExtra("liked_walls", liked);
        return Robolectric.buildActivity(RightMenuActivity.class, intent).setup().get();
    }

    private void assertLinkOpens(RightMenuActivity menu, int button, String url) {
        click(menu, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) shadowOf(dialog).getView();
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // The first URLSpan of the dialog text must carry the URL and start an activity with it
        // when tapped. The positive button then closes the dialog after the looper idles.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(url, links[0].getURL());
        links[0].onClick(text);
        assertEquals(url, shadowOf(menu).getNextStartedActivity().getDataString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** A finger's tap on the inner view, as the outer one receives it. */
    private static void tap(View outer, View inner) {
        int[] at = new int[2], base = new int[2];
        inner.getLocationInWindow(at);
        outer.getLocationInWindow(base);
        // The point is the inner view's center in the outer view's coordinates. For example, inner
        // at (40, 100) with size 80 × 20 and outer at (10, 90) gives (70, 20).
        float x = at[0] - base[0] + inner.getWidth() / 2f, y = at[1] - base[1] + inner.getHeight() / 2f;
        // A width of zero would mean the view was never laid out, and the tap could not land on
        // it.
        assertTrue(inner.getWidth() > 0);
        outer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        outer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the screen and returns the activity it starts, if any. */
    private static Intent click(RightMenuActivity menu, int id) {
        // Idling the main looper runs any work the click posted, so the returned intent is the one
        // the click started, or null if it started none.
        menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    private static Intent press(RightMenuActivity menu, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * An interruption is turned into an AssertionError, which fails the test instead of being
     * swallowed.
     */
    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
