package com.jalsario.premiumwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.airpush.injector.internal.SdkState;
import com.airpush.injector.internal.common.NetworkUtils;
import com.jalsario.premiumwallpapers.base.WallCacher;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.rvpn.NotificationPermissionHelper;

import com.welnora.crosspromo.CrossPromo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInsControl;

/** Starts the app as the launcher does, against the stand-ins, and reads what the main screen shows. */
final class App {

    /** The manifest's MAIN/LAUNCHER activity, started through its launch intent, with extras added. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch(Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null)
            intent.putExtras(extras);
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<MainActivity>) activity, intent).setup();
    }

    /** Starts the stand-ins with a clean log and data, and drops what an earlier run in this JVM left in static fields. */
    static void startStandIns() throws Exception {
        StandInsControl.start();
        StandInsControl.reset();
        MessiWallpaperFragment.allWalls = MessiWallpaperFragment.allWalls2 = MessiWallpaperFragment.allWalls3 = null;
        SlideMenuFragment.PROMO_POSITIONS = new int[0];
        set(SlideMenuFragment.class, "adItem", null);
        set(NotificationPermissionHelper.class, "preferences", null);
        for (String name : new String[]{"AdList", "Session"})
            set(CrossPromo.class, name, null);
        for (String name : new String[]{"Loaded", "PendingCancelableInterstitial", "PendingUnCancelableInterstitial"})
            set(CrossPromo.class, name, false);
        SdkState.clear();
        set(NetworkUtils.class, "connectivityManagerRef", new SoftReference<>(null)); // else the last test's network state
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores likes of wallpapers 2001 to 2000 + count, as if liked in earlier runs. */
    static void storeLikes(Context context, int count) {
        StringBuilder ids = new StringBuilder(), slugs = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            ids.append(i == 1 ? "" : ",").append(2000 + i);
            slugs.append(i == 1 ? "" : ",").append("img.wallpapers.example/wallpapers/1/nature_01.jpg");
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_walls_linked), ids.toString())
                .putString(context.getString(R.string.key_walls_linked_slug), slugs.toString())
                .putBoolean(context.getString(R.string.key_walls_only_once_fav_req), true).commit();
        WallCacher.setCurrentCachePrefVersion(context);
    }

    /** The requests the stand-ins got since the last reset whose URI ends with the text. */
    static List<String> requests(String text) {
        List<String> found = new ArrayList<>();
        for (String request : StandInsControl.log())
            if (request.endsWith(text))
                found.add(request);
        return found;
    }

    /** Runs the main looper, its clock following real time, until the condition holds or the time is up. */
    static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.nanoTime() + millis * 1_000_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            if (System.nanoTime() > end)
                return false;
            SystemClock.sleep(20);
        }
    }

    /** Waits until the stand-ins have had no request for a second: the pages and images asked for have come. */
    static void settle() {
        int count;
        do {
            count = StandInsControl.log().size();
            waitUntil(() -> false, 1000);
        } while (count != StandInsControl.log().size());
    }

    /** The wallpapers the grid of a tab (0 new, 1 top rated, 2 top downloaded) shows. */
    static List<WallPaper> tab(MainActivity activity, int tab) {
        Object adapter = field(grid(activity), "gvpa" + (tab + 1));
        return adapter == null ? new ArrayList<WallPaper>() : ((MessiWallpaperFragment.RecyclerViewAdapter) adapter).data;
    }

    static MessiWallpaperFragment grid(MainActivity activity) {
        return (MessiWallpaperFragment) field(activity, "mContent");
    }

    static List<Long> ids(List<WallPaper> walls) {
        List<Long> ids = new ArrayList<>();
        for (WallPaper wall : walls)
            ids.add(wall.getId());
        return ids;
    }

    static Object field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static MainActivity started() throws Exception {
        return started(launch(null));
    }

    /** The activity once its first page has arrived and the stand-ins have gone quiet. */
    static MainActivity started(ActivityController<MainActivity> controller) throws Exception {
        final MainActivity activity = controller.get();
        if (!waitUntil(() -> !tab(activity, 0).isEmpty(), 60_000))
            throw new AssertionError("no page arrived");
        settle();
        return activity;
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        waitUntil(() -> false, 50);
    }

    /** The names of the rows of the opened menu; each row is scrolled into view in turn. */
    static List<String> menuRows(MainActivity activity) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) activity.findViewById(R.id.lv_players)).getAdapter().getItemCount(); i++)
            names.add(((TextView) menuRow(activity, i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    /** The menu row at an adapter position, the menu opened and the row scrolled into view. */
    static View menuRow(MainActivity activity, int position) throws Exception {
        activity.getSlidingMenu().showMenu();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.lv_players);
        menu.scrollToPosition(position);
        waitUntil(() -> false, 0);
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the menu and clicks the row that shows the name. */
    static void menu(MainActivity activity, String name) throws Exception {
        menuRow(activity, menuRows(activity).indexOf(name)).performClick();
        waitUntil(() -> false, 100);
    }

    /** The next activity the activity started, the cross-promotion's launch interstitial left aside. */
    static Intent nextStarted(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("InterstitialActivity")
                ? nextStarted(activity) : next;
    }

    /** The tile of tab 0 at an adapter position, scrolled into view. */
    static View tile(MainActivity activity, int position) throws Exception {
        RecyclerView grid = (RecyclerView) field(grid(activity), "gv");
        grid.scrollToPosition(position);
        waitUntil(() -> false, 100);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static void scrollToEnd(MainActivity activity, String grid) throws Exception {
        RecyclerView view = (RecyclerView) field(grid(activity), grid);
        for (int i = 0; i < 8; i++) {
            view.scrollToPosition(view.getAdapter().getItemCount() - 1);
            waitUntil(() -> false, 300);
        }
    }
}
