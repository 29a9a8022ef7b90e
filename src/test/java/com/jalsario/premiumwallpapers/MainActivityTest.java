package com.jalsario.premiumwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsario.premiumwallpapers.base.WallPaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;
import android.preference.PreferenceManager;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.livewallpaper.AutoWallpaperPreference;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The jobs of the main screen, run through MainActivity as the launcher starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void standIns() throws Exception {
        App.startStandIns();
    }

    private static MainActivity started(Intent extras) throws Exception {
        final MainActivity activity = App.launch(extras).get();
        assertTrue(App.waitUntil(() -> !App.tab(activity, 0).isEmpty(), 60_000));
        App.settle();
        return activity;
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void click(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        App.waitUntil(() -> false, 50);
    }

    /** Opens the menu and clicks the row that shows the name. */
    private static void menu(MainActivity activity, String name) throws Exception {
        activity.getSlidingMenu().showMenu();
        App.waitUntil(() -> false, 100);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.lv_players);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (name.equals(((TextView) menu.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                menu.getChildAt(i).performClick();
                App.waitUntil(() -> false, 100);
                return;
            }
        throw new AssertionError("no menu row " + name);
    }

    /** The tile of tab 0 at an adapter position, scrolled into view. */
    private static View tile(MainActivity activity, int position) throws Exception {
        RecyclerView grid = (RecyclerView) App.field(App.grid(activity), "gv");
        grid.scrollToPosition(position);
        App.waitUntil(() -> false, 100);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(MainActivity activity, String grid) throws Exception {
        RecyclerView view = (RecyclerView) App.field(App.grid(activity), grid);
        for (int i = 0; i < 8; i++) {
            view.scrollToPosition(view.getAdapter().getItemCount() - 1);
            App.waitUntil(() -> false, 300);
        }
    }

    private static TextView highlighted(MainActivity activity) throws Exception {
        activity.getSlidingMenu().showMenu();
        App.waitUntil(() -> false, 100);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.lv_players);
        TextView found = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.tv_name);
            if (name.getCurrentTextColor() == activity.getResources().getColor(R.color.gplus_color_1)) {
                assertNull("one row highlighted", found);
                found = name;
            }
        }
        return found;
    }

    @Test
    public void firstStartFillsTheTabsFromTheServerOpensTheMenuAndAsksForPrivacy() throws Exception {
        MainActivity activity = started(null);
        App.waitUntil(() -> false, 500);
        List<Integer> left = Arrays.asList(16, 23, 30, 36);
        for (int tab = 0; tab < 3; tab++) {
            assertFalse(App.tab(activity, tab).isEmpty());
            for (WallPaper wall : App.tab(activity, tab))
                assertFalse(left.contains(wall.getCategory()));
        }
        assertEquals(1011L, (long) App.tab(activity, 0).get(0).getId());
        assertEquals(1, App.requests("/wallpapers/all/1").size());
        assertEquals(1, App.requests("/api/v1/wallpapers/category/36/1").size());
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertEquals("All wallpapers", activity.getSupportActionBar().getTitle().toString());

        AlertDialog privacy = dialog();
        assertNotNull(privacy);
        click(privacy, DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        ShadowDialog.reset();
        started(null);
        assertNull(dialog());
    }

    @Test
    public void declinedPrivacyClosesTheApp() throws Exception {
        MainActivity activity = started(null);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuEntryLoadsTheCategoryAndStaysHighlighted() throws Exception {
        ActivityController<MainActivity> controller = App.launch(null);
        MainActivity activity = controller.get();
        App.waitUntil(() -> !App.tab(activity, 0).isEmpty(), 60_000);
        menu(activity, "ANIMALS");
        App.waitUntil(() -> !App.tab(activity, 0).isEmpty() && App.tab(activity, 0).get(0).getCategory() == 3, 60_000);
        for (WallPaper wall : App.tab(activity, 0))
            assertEquals(3, wall.getCategory());
        assertEquals("Animals", activity.getSupportActionBar().getTitle().toString());
        assertEquals("ANIMALS", highlighted(activity).getText().toString());

        controller.recreate();
        MainActivity recreated = controller.get();
        App.waitUntil(() -> false, 500);
        assertEquals("ANIMALS", highlighted(recreated).getText().toString());
        assertEquals("Animals", recreated.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void notificationOpensItsCategory() throws Exception {
        Intent extras = new Intent().putExtra(MainActivity.RUN_CATEGORY, 4).putExtra(MainActivity.IS_FROM_NOTIFICATION, true);
        MainActivity activity = started(extras);
        App.waitUntil(() -> false, 500);
        assertEquals(4, App.tab(activity, 0).get(0).getCategory());
        assertEquals("SPACE", highlighted(activity).getText().toString());
        assertEquals("Space", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenKeepsTheMenuBesideTheGrid() throws Exception {
        MainActivity activity = started(null);
        App.waitUntil(() -> false, 500);
        assertFalse(activity.getSlidingMenu().isSlidingEnabled());
        assertTrue(activity.findViewById(R.id.lv_players).isShown());
        assertTrue(activity.findViewById(R.id.mPager).isShown());
        menu(activity, "CARS");
        assertEquals("Cars", activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAnEmptyOne() throws Exception {
        MainActivity activity = started(null);
        scrollToEnd(activity, "gv");
        assertEquals(1, App.requests("/wallpapers/all/6").size());
        assertEquals(0, App.requests("/wallpapers/all/7").size());
        assertEquals(27, App.tab(activity, 0).size());
        assertEquals(1, App.requests("/wallpapers/all/2").size());
    }

    @Test
    public void searchFillsTheGridPagesAndRestoresTheList() throws Exception {
        MainActivity activity = started(null);
        List<Long> before = App.ids(App.tab(activity, 0));
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        assertTrue(activity.findViewById(R.id.search_view).isShown());
        EditText field = (EditText) activity.findViewById(R.id.search_field);
        field.setText("nature");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(App.waitUntil(() -> App.tab(activity, 0).size() == 10, 60_000));
        scrollToEnd(activity, "gv");
        assertEquals(14, App.tab(activity, 0).size());
        assertEquals(1, App.requests("/search/nature/3").size());
        assertEquals(0, App.requests("/search/nature/4").size());
        assertFalse(activity.findViewById(R.id.no_results).isShown());

        field.setText("nothing");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(App.waitUntil(() -> activity.findViewById(R.id.no_results).isShown(), 60_000));
        activity.findViewById(R.id.clear_search_btn).performClick();
        assertEquals("", field.getText().toString());
        activity.findViewById(R.id.close_search_btn).performClick();
        App.waitUntil(() -> false, 100);
        assertFalse(activity.findViewById(R.id.search_view).isShown());
        assertEquals(before, App.ids(App.tab(activity, 0)));
    }

    @Test
    public void likeFromATileChangesAllTabsTheServerAndTheStoredLikes() throws Exception {
        MainActivity activity = started(null);
        View tile = tile(activity, 0);
        WallPaper wall = App.tab(activity, 0).get(0);
        tile.findViewById(R.id.bt_like).performClick();
        App.waitUntil(() -> App.requests("/like/" + wall.getId() + "/" + Utils.getAccountEmail(activity)).size() == 1, 60_000);
        assertEquals(R.drawable.ic_heart_r_f, shadowOf(((ImageView) tile.findViewById(R.id.iv_heart)).getDrawable()).getCreatedFromResId());
        assertEquals("" + (wall.getLikes() + 1), ((TextView) tile.findViewById(R.id.tv_likes)).getText().toString());
        for (int tab = 1; tab < 3; tab++)
            for (WallPaper other : App.tab(activity, tab))
                if (other.getId().equals(wall.getId()))
                    assertTrue(other.isTempLiked());
        String favorites = "http://api.server.example/api/v1/favorites/" + Utils.getAccountEmail(activity);
        assertTrue(Utils.safeHttpGet(favorites, activity).contains("\"id\":" + wall.getId()));
        assertEquals("" + wall.getId(), PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.key_walls_linked), null));

        tile.findViewById(R.id.bt_like).performClick();
        App.waitUntil(() -> App.requests("/like/" + wall.getId() + "/" + Utils.getAccountEmail(activity)).size() == 2, 60_000);
        assertEquals("" + wall.getLikes(), ((TextView) tile.findViewById(R.id.tv_likes)).getText().toString());
        assertEquals("[]", Utils.safeHttpGet(favorites, activity));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.key_walls_linked), null));
    }

    @Test
    public void myLikesListsTheLikedWallpapersFetchedOnce() throws Exception {
        String user = Utils.getAccountEmail(RuntimeEnvironment.getApplication());
        Utils.safeHttpGet("http://api.server.example/api/v1/like/1003/" + user, null);
        Utils.safeHttpGet("http://api.server.example/api/v1/like/1020/" + user, null);
        MainActivity activity = started(null);
        menu(activity, "My likes");
        assertEquals(Arrays.asList(1020L, 1003L), App.ids(App.tab(activity, 0)));
        assertEquals(1, App.requests("/favorites/" + user).size());
        View button = activity.findViewById(R.id.bt_set_live_wallpaper);
        assertTrue(button.isShown());
        button.performClick();
        assertEquals(AutoWallpaperPreference.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        activity.onBackPressed();
        started(null);
        assertEquals(1, App.requests("/favorites/" + user).size());
    }

    @Test
    public void tileOpensTheWallpaperScreen() throws Exception {
        MainActivity activity = started(null);
        WallPaper wall = App.tab(activity, 0).get(1);
        tile(activity, 1).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWallpaperZoom.class.getName(), zoom.getComponent().getClassName());
        assertEquals(wall.getId(), (Long) zoom.getLongExtra("id", 0));
        assertEquals(wall.getUrl(), zoom.getStringExtra("url"));
    }
}
