/*
 * Hosts the wallpaper browser, with a sliding side menu (fixed beside the content on tablets) that
 * picks what the content fragment shows. switchContent, checkForUpdates and loadNextPage start an
 * AsyncWalls task, which either downloads the category's JSON or reuses a cached copy younger than
 * two hours. The task then parses three lists and, on the UI thread, hands them to the
 * MessiWallpaperFragment. Liked wallpapers are kept in default SharedPreferences as two parallel
 * comma-joined strings (ids and slugs) and mirrored in two in-memory lists, which are refilled
 * after each task, when favourites open and when state is restored. Also tracked in preferences: a
 * one-time cache reset, rating-prompt counters, a daily promotion check and the privacy-policy
 * choice, all driven from onCreate and onResume.
 */
package com.jalsario.premiumwallpapers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.plus.PlusOneButton;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welnora.crosspromo.CrossPromo;
import com.jalsario.premiumwallpapers.base.StatCatcher;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.base.WallCacher;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.livewallpaper.AutoWallpaperPreference;
import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.jalsario.premiumwallpapers.rvpn.NotificationPermissionHelper;
import com.jalsario.premiumwallpapers.rvpn.PrivacyPoliciesInfo;
import com.jalsario.premiumwallpapers.rvpn.RewardedInfo;
import com.jalsario.premiumwallpapers.util.TaskHelper;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends SlidingFragmentActivity {

    /**
     * Assigned in onCreate to each newly created instance, so it holds the latest one.
     */
    public static MainActivity CurentInstance;
    public static final String IS_FROM_NOTIFICATION = "is_from_notification";
    /**
     * Read in onCreate as the starting value of whichCatOpen; without the extra the mixed feed (0)
     * opens.
     */
    public static final String RUN_CATEGORY = "run_category";
    /**
     * Same text as the literal extra key that openAutoWallpaper puts on its intent.
     */
    public static final String IS_HAS_LIKED = "is_has_liked";
    private static final String PUBLISHER_URL = "https://play.google.com/store/apps/developer?id=ExampleStudio";
    /**
     * Absent counts as true, and launchAsyncPromoRequest only asks the server while it is true;
     * requestPromo sets it to false when a newer promotion number arrives.
     */
    public static final String KEY_PROMOTION_SEEN = "kps";
    /**
     * Highest promotion number accepted so far, 0 when none; a reply must exceed it to count as
     * new.
     */
    private static final String KEY_LAST_PROMOTION = "klp";
    /**
     * These three keys are read from OurApplication.Res while the class initialises, so Res must
     * already be set before MainActivity is first loaded.
     */
    private static final String KEY_WALLS_LIKED = OurApplication.Res.getString(R.string.key_walls_linked);
    private static final String KEY_WALLS_LIKED_SLUG =
            OurApplication.Res.getString(R.string.key_walls_linked_slug);
    private static final String KEY_ONLY_ONCE_FAV_REQ = OurApplication.Res.getString(R.string.key_walls_only_once_fav_req);
    /**
     * Time of the last parsed promotion reply; launchAsyncPromoRequest waits 24 hours after it
     * before asking again.
     */
    private static final String KEY_LAST_UPDATE_TIME = "klut";
    private static final String TAG = "MAINACTIVITY";

    private MessiWallpaperFragment mContent;
    private SlideMenuFragment mSlideMenuFragment;
    /**
     * 0 is the mixed feed, -1 the liked list, -2 editors' choice, any other value a server
     * category id; it also picks the URL that checkForUpdates and loadNextPage build.
     */
    private int whichCatOpen = 0;
    /**
     * Parallel with wallPapersLikedSlugs: index i in both describes one wallpaper, which
     * toggleLikedWallpaper, openLikedWallpapers and onSaveInstanceState rely on.
     */
    private ArrayList<Long> wallPapersLiked;
    private ArrayList<String> wallPapersLikedSlugs;
    private AlertDialog ratingDialog;
    private boolean tabletMode = false;
    /**
     * Set by checkForUpdates and cleared by passNewWallpapers, so a second checkForUpdates call is
     * ignored while one batch is still loading.
     */
    private boolean asyncGoing = false;
    /**
     * Built in onCreate while currentPage is still 1, so it always names the first page;
     * loadNextPage builds later mixed-feed pages itself.
     */
    private String allCatURL;
    private String favoritesURL;
    private boolean isProgressShowing = false;
    /**
     * 1-based page of the current category; switchContent resets it to 1, and AsyncWalls reads it
     * in the background to choose cache slots.
     */
    private int currentPage = 1;
    /**
     * Written on the AsyncWalls background thread and read in onPostExecute; null means the like
     * count is unknown, so the menu counter is left alone.
     */
    private Integer newLikesCount;
    private OurApplication application;
    private static final String selfPromotionURL = "http://promo.wallpapers.example/wall_promo.txt";
    /**
     * Non-null only while the policy dialog is open; both buttons set it back to null, and
     * displayPoliciesDialog builds a new one only when it is null.
     */
    private AlertDialog privacyDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responsive_content_frame);

        // Runs only when Fabric is not yet initialised, so recreating the activity does not
        // register it twice.
        if (!Fabric.isInitialized())
            Fabric.with(this, new Crashlytics());
        Runable.run(this);
        CrossPromo.Initialize(this, "1");

        allCatURL = OurApplication.getInstance().getServerConfig().getAllCategoriesUrl(currentPage);
        favoritesURL = OurApplication.getInstance().getServerConfig().getFavoritesUrl();

        application = (OurApplication) getApplication();

        // A notification launch drops the fragment's static wallpaper lists so they are not
        // reused; RUN_CATEGORY chooses the category that opens first.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            whichCatOpen = extras.getInt(RUN_CATEGORY, 0);
            boolean isFromNotification = extras.getBoolean(IS_FROM_NOTIFICATION, false);
            if (isFromNotification) {
                clearLists();
            }
        }

        CurentInstance = this;

        // One-time reset while the stored cache version is below 400. It clears the cached
        // category and mixed JSON as of now, empties both liked strings and resets the once-only
        // flag. doWeHaveSavedLikes then returns false, so the next AsyncWalls task downloads likes
        // again. Afterwards the current version is recorded.
        if (WallCacher.getVersionClearPreferences(this) < 400) {

            long time = Calendar.getInstance().getTimeInMillis();
            WallCacher.clearCatCache(this, time);
            WallCacher.clearMixedCache(this, time);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putString(KEY_WALLS_LIKED, "").
                    putString(KEY_WALLS_LIKED_SLUG, "").
                    putBoolean(KEY_ONLY_ONCE_FAV_REQ, false).apply();

            WallCacher.setCurrentCachePrefVersion(this);
        }

        getSupportActionBar().setIcon(null);

        boolean isOnline = Utils.isOnline(this);

        // null (user opted out) does nothing, not even counting the open. true shows the box when
        // online, and this open is not counted. false counts the open only on a fresh start, so
        // rotations do not inflate "nto".
        Boolean isTimeForRatingBox = timeForRatingBox();
        if (isTimeForRatingBox != null) {
            if (isTimeForRatingBox) {
                if (isOnline) {
                    showRatingBox();
                }
            } else {
                if (savedInstanceState == null) {
                    commitAnotherOpen();
                }
            }
        }

        // The promotion check runs only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            launchAsyncPromoRequest();
        }


        // The layout decides the mode. Without a menu_frame in the content layout this is a phone:
        // the menu goes behind and slides. With one, the menu is inline, sliding is disabled and
        // the application is flagged as a tablet.
        if (findViewById(R.id.menu_frame) == null) {
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            tabletMode = true;
            application.setTablet(true);
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        // After recreation, the fragments come back from the FragmentManager by the keys written
        // in onSaveInstanceState, along with the open category and the loading flag.
        if (savedInstanceState != null) {
            mContent = (MessiWallpaperFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            mSlideMenuFragment = (SlideMenuFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mSlideMenuFragment");
            if (savedInstanceState.containsKey("whichCatOpen"))
                whichCatOpen = savedInstanceState.getInt("whichCatOpen");
            if (savedInstanceState.containsKey("asyncGoing"))
                asyncGoing = savedInstanceState.getBoolean("asyncGoing");
            // Both lists are rebuilt only when both strings were saved, and empty tokens are
            // skipped. For example, "5,9" and "a,b" give [5, 9] and ["a", "b"].
            if (savedInstanceState.containsKey("ar_list") && savedInstanceState.containsKey("ar_list_slug")) {
                String ar_list = savedInstanceState.getString("ar_list");
                String[] parts = ar_list.split(",");
                wallPapersLiked = new ArrayList<Long>();
                for (String like : parts) {
                    if (!like.equals(""))
                        wallPapersLiked.add(Long.parseLong(like));
                }
                parts = savedInstanceState.getString("ar_list_slug").split(",");
                wallPapersLikedSlugs = new ArrayList<String>();
                for (String like : parts) {
                    if (!like.equals(""))
                        wallPapersLikedSlugs.add(like);
                }
            }

        } else {
            // The CrossPromo interstitial is shown only on a fresh launch.
            CrossPromo.ShowUnCancelableInterstitial();
        }
        // New fragments are created only when none were restored, so recreation reuses the
        // FragmentManager's instances rather than stacking new ones.
        if (mContent == null) {
            mContent = new MessiWallpaperFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mContent)
                    .commit();
        }


        if (mSlideMenuFragment == null) {
            mSlideMenuFragment = new SlideMenuFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.menu_frame, mSlideMenuFragment)
                    .commit();
        }

        // The menu fragment must exist before it is registered as the promotion callback listener
        // and the ads are loaded.
        CrossPromo.SetPromoCallbackListener(mSlideMenuFragment);
        CrossPromo.LoadAds();

        // The first load on a fresh start is skipped while RewardedInfo.shouldRewardUser returns
        // true.
        if (savedInstanceState == null) {
            if (!RewardedInfo.shouldRewardUser(this)) {
                checkForUpdates(true);
            }
        }


        // customize the SlidingMenu
        final SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(0.3f);
        sm.setFadeDegree(0.5f);
        setSlidingActionBarEnabled(true);

        // On phones the menu slides open 350 ms after a fresh launch.
        if (savedInstanceState == null) {
            if (!tabletMode)
                showFirstTimeHelp(true);
        }


        OurApplication.lastUsage = 0;


        // Resets the notification count to 0 and stamps the last-use time; onPause stamps it
        // again.
        StatCatcher sc = StatCatcher.getStat(this);
        sc.setNotificationCount(0);
        sc.setAlarmNotificationLastUse();

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Also called after each delivered batch in passNewWallpapers; the privacyDialog guard
        // keeps a single dialog open.
        displayPoliciesDialog();
    }


    /**
     * Mirrors the last value passed to setSmoothProgressVisibility.
     */
    public boolean isProgressShowing() {
        return isProgressShowing;
    }

    /**
     * Counts app opens for the rating prompt. "iod" is written once, on the first counted open,
     * and "nto" grows by one per call. For example, the third call leaves "nto" at 3, which passes
     * the count test in timeForRatingBox.
     */
    private void commitAnotherOpen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("iod"))
            editor.putLong("iod", System.currentTimeMillis());
        editor.putInt("nto", prefs.getInt("nto", 0) + 1);
        editor.apply();
    }

    /**
     * Adds search and settings as always-visible action items; their ids are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        PreferenceManager.getDefaultSharedPreferences(this);
        final MenuItem search_item = menu.add(0, R.id.menu_search, 0, R.string.menu_search);
        search_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        search_item.setIcon(R.drawable.ic_action_search);

        final MenuItem settings_item = menu.add(0, R.id.menu_settings, 0, R.string.menu_settings);
        settings_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        settings_item.setIcon(R.drawable.ic_action_settings);

        return true;
    }

    /**
     * Nulls the fragment's three static wallpaper lists; called on a notification launch and when
     * back exits the activity.
     */
    public void clearLists() {
        if (MessiWallpaperFragment.allWalls != null)
            MessiWallpaperFragment.allWalls = null;
        if (MessiWallpaperFragment.allWalls2 != null)
            MessiWallpaperFragment.allWalls2 = null;
        if (MessiWallpaperFragment.allWalls3 != null)
            MessiWallpaperFragment.allWalls3 = null;
    }

    /**
     * Stamps the last-use time before the metrics library's pause hook and super.onPause.
     */
    @Override
    protected void onPause() {
        StatCatcher.getStat(OurApplication.getInstance()).setAlarmNotificationLastUse();
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    /**
     * Home toggles the sliding menu. Settings opens RightMenuActivity with the in-memory liked ids
     * under "liked_walls". The server item shows the current server name. reset_dialogs re-enables
     * the rating prompt. Every item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        switch (item.getItemId()) {

            case android.R.id.home:
                toggle();
                break;

            case R.id.menu_search:
                openSearch();
                break;

            case R.id.menu_settings:
                i = new Intent();
                i.setClass(this, RightMenuActivity.class);
                i.putExtra("liked_walls", this.wallPapersLiked);
                this.startActivity(i);
                break;

            case R.id.menu_show_server:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle("Current server is:");
                b.setMessage(OurApplication.getInstance().getServerConfig().getCurrentServer());
                b.create().show();
                break;

            case R.id.reset_dialogs:
                resetDialogs();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides the fragments and flags, the liked lists are saved as comma-joined strings. This
     * happens only when both lists are non-empty and the same length, for example [5, 9] and ["a",
     * "b"] become "5,9" and "a,b".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContent != null)
            getSupportFragmentManager().putFragment(outState, "mContent", mContent);
        getSupportFragmentManager().putFragment(outState, "mSlideMenuFragment", mSlideMenuFragment);
        outState.putInt("whichCatOpen", whichCatOpen);
        outState.putBoolean("asyncGoing", asyncGoing);

        if (wallPapersLiked != null && !wallPapersLiked.isEmpty() && wallPapersLikedSlugs != null
                && !wallPapersLikedSlugs.isEmpty() && wallPapersLiked.size() == wallPapersLikedSlugs.size()) {
            String ar_list = "";
            String ar_list_slug = "";
            for (int i = 0; i < wallPapersLiked.size(); i++) {
                ar_list += ((i == 0 ? "" : ",") + wallPapersLiked.get(i));
                ar_list_slug += ((i == 0 ? "" : ",") + wallPapersLikedSlugs.get(i));
            }
            outState.putString("ar_list", ar_list);
            outState.putString("ar_list_slug", ar_list_slug);
        }
    }

    /**
     * Back first closes search, then on phones opens a hidden menu. Only when neither applies does
     * it finish the activity and drop the static lists.
     */
    @Override
    public void onBackPressed() {
        if (mContent.isInSearchMode()) {
            mContent.toggleSearchView();
        } else if (!tabletMode && !getSlidingMenu().isMenuShowing()) {
            getSlidingMenu().showMenu();
        } else {
            finish();
            clearLists();
        }
    }

    /**
     * -1 and -2 build their lists locally. Any other id clears the fragment, resets paging to page
     * 1 and starts AsyncWalls with either the cached first-page mixed URL (0) or that category's
     * page URL. When offline, the fragment stays cleared and nothing is loaded.
     */
    public void switchContent(Integer nextFragNum) {
        Logger.d("MainActivity switchContent for nextFragNum: " + nextFragNum);
        whichCatOpen = nextFragNum;
        currentPage = 1;
        if (nextFragNum == -1) {
            Logger.e("My Likes Called!");
            openLikedWallpapers();
        } else if (nextFragNum == -2) {
            Logger.e("Editors choice Called!");
            openEditorsChoiceWallpapers();
        } else {
            mContent.clearData();
            String url_to_use;

            if (nextFragNum == 0)
                url_to_use = allCatURL;
            else
                url_to_use = OurApplication.getInstance().getServerConfig().getOneCategoryUrl(nextFragNum, currentPage);
            Logger.e("url is  : " + url_to_use);

            if (Utils.isOnline(this, true)) {
                mContent.setLoading(true);
                TaskHelper.execute(new AsyncWalls(nextFragNum, this), url_to_use);
            }
        }
    }

    /**
     * showContent is posted 50 ms later rather than called directly. Picking the category that is
     * already open only closes search and the menu; the content and title stay as they are.
     */
    public void onSlideMenuPressed(String newName, int id) {
        Handler h = new Handler();
        mContent.closeSearch();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);
        if (id != whichCatOpen) {
            getSupportActionBar().setTitle(newName);
            switchContent(id);
        }
    }

    public void invalidateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    /**
     * The URL comes from whichCatOpen and currentPage. When offline, or while a load is already
     * running, the pager and indicator are hidden instead.
     */
    public void checkForUpdates(boolean showMessage) {
        Logger.d("check for updates " + asyncGoing);
        if (!asyncGoing && Utils.isOnline(this, showMessage)) {
            asyncGoing = true;
            mContent.showViewPagerAndIndicator();
            mContent.setLoading(true);
            AsyncWalls task = new AsyncWalls(whichCatOpen, this);
            String url;
            if (whichCatOpen == 0)
                url = allCatURL;
            else
                url = OurApplication.getInstance().getServerConfig().getOneCategoryUrl(whichCatOpen, currentPage);
            // On Honeycomb and later, execute() runs tasks one after another, so the thread-pool
            // executor lets this load run beside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        url);
            else
                task.execute(url);
        } else
            mContent.hideViewPagerAndIndicator();
    }


    /**
     * Safe to call before the content fragment exists; the flag is recorded either way.
     */
    public void setSmoothProgressVisibility(boolean isVisible) {
        if (mContent != null)
            mContent.setProgressBarVisible(isVisible);
        this.isProgressShowing = isVisible;
    }

    private Map<Integer, Integer> parseWallCatNumbers(JSONObject jo) {
        int[] cat_ids = getResources().getIntArray(R.array.ids_categories);
        Map<Integer, Integer> result = new HashMap<Integer, Integer>();
        for (int an_id : cat_ids) {
            result.put(an_id, jo.optInt(Integer.toString(an_id), -1));
        }
        return result;
    }


    private void getWallsTask() {
    }


    /**
     * Moves to the next page of the current category. currentPage changes only when online; offline
     * the grid's pending load is cleared, so the next scroll to the end asks again.
     */
    public void loadNextPage() {
        // For example, on category 5 at page 1, an online call raises currentPage to 2 and loads
        // getOneCategoryUrl(5, 2).
        if (Utils.isOnline(this, true)) {
            currentPage++;
            String url_to_use;
            if (whichCatOpen == 0) {
                url_to_use = OurApplication.getInstance().getServerConfig().getAllCategoriesUrl(currentPage);
            } else {
                url_to_use = OurApplication.getInstance().getServerConfig().getOneCategoryUrl(whichCatOpen, currentPage);
            }
            TaskHelper.execute(new AsyncWalls(whichCatOpen, this), url_to_use);
        } else
            mContent.setLoading(false);
    }


    /**
     * True once setNewLikedWallsFromNet has stored a server reply, including an empty "[]"; the
     * version reset in onCreate sets it back to false.
     */
    public boolean doWeHaveSavedLikes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean(KEY_ONLY_ONCE_FAV_REQ, false);
    }


    /**
     * Runs on the UI thread from onPostExecute. After handing the three lists to the fragment, it
     * checks the policy dialog and then clears asyncGoing so checkForUpdates can start again.
     */
    private void passNewWallpapers(ArrayList<WallPaper> walls,
                                   ArrayList<WallPaper> walls2,
                                   ArrayList<WallPaper> walls3) {
        mContent.notifyNewDataDelivered(walls, walls2, walls3);
        displayPoliciesDialog();
        asyncGoing = false;
    }

    /**
     * Loads one page of one category (or of the mixed feed) into three lists. The feed is
     * refetched only when its cache is absent or older than two hours, and a reply is cached only
     * when it parsed. Each instance is created and executed from the UI thread.
     */
    private class AsyncWalls extends AsyncTask<String, Void, Boolean> {

        /**
         * 2 * 60 * 60 * 1000 = 7,200,000 ms, well within int range.
         */
        private final static int TWO_HOURS = 2 * 60 * 60 * 1000;

        /**
         * Filled in the background from the "recent", "mostliked" and "mostdownloaded" arrays and
         * read in onPostExecute after the task completes.
         */
        final ArrayList<WallPaper> walls = new ArrayList<WallPaper>(),
                walls2 = new ArrayList<WallPaper>(),
                walls3 = new ArrayList<WallPaper>();

        private boolean isAll, isEditorsChoice;
        private int cat;
        private MainActivity ma;
        private final int[] skipTheseCategoriesInAllCats = {16, 23, 30, 36};

        /**
         * Category 0 marks the mixed feed and 36 editors' choice. The progress bar is shown at
         * once, on the creating thread.
         */
        public AsyncWalls(int cat, MainActivity ma) {
            this.isAll = cat == 0;
            this.isEditorsChoice = cat == 36;
            this.cat = cat;
            this.ma = ma;
            if (ma != null)
                ma.setSmoothProgressVisibility(true);
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            // Liked ids are fetched from the server at most once, before parsing, so parsed walls
            // can be flagged as liked. The result goes into the shared newLikesCount field,
            // which onPostExecute reads. A malformed reply is ignored and leaves the field as it
            // was.
            if (ma != null) {
                if (!ma.doWeHaveSavedLikes()) {
                    Logger.e("WE DONT HAVE SAVED LIKES");
                    try {
                        newLikesCount = ma.setNewLikedWallsFromNet();
                    } catch (JSONException e) {
                    }
                }
            }

            Logger.e("doInBackground in AsyncWalls...");

            String jsonData = "";

            long lastUpdate = 0;
            if (this.isAll) {
                lastUpdate = WallCacher.getLastGetMixedUpdate(ma, currentPage);
            } else {
                lastUpdate = WallCacher.getLastGetCatUpdate(ma, this.cat, currentPage);
            }
            long cur_time = System.currentTimeMillis();

            Logger.d("url: " + urls[0]);

            // For example, with lastUpdate at 10:00, a run at 11:30 uses the cached JSON and a run
            // at 12:01 downloads; a lastUpdate of 0 means no cache time is stored, so it always
            // downloads.
            boolean usingCache = false;

            //checking if the last update is too old
            if (lastUpdate == 0 || lastUpdate + TWO_HOURS < cur_time) {

                // If the download throws, jsonData stays "", which fails to parse, so nothing is
                // cached and the three lists stay empty.
                try {
                    // connect to the web using our static function made for that
                    jsonData = Utils.safeHttpGet(urls[0], ma);

                } catch (Exception e) {
                    e.getStackTrace();
                }
                //otherwise get the cached json
            } else {
                usingCache = true;
                if (this.isAll) {
                    jsonData = WallCacher.getGetMixedCache(ma, currentPage);
                } else {
                    jsonData = WallCacher.getGetCategoryCache(ma, this.cat, currentPage);
                }
            }

            //try to parse the walls
            boolean success = parseWallpapers(this.isAll, jsonData, ma);
            //if it went well, update the cache
            if (success && !usingCache)
                if (ma != null) {
                    // Only freshly downloaded JSON that parsed is saved, under the same page
                    // number that selected the cache slot.
                    if (isAll) {
                        WallCacher.saveGetMixed(ma, jsonData, currentPage);
                    } else {
                        WallCacher.saveGetCategory(ma, jsonData, cat, currentPage);
                    }
                }

            // Always true, and onPostExecute does not branch on it; failures show up only as empty
            // lists.
            return true;
        }


        /**
         * Runs on the UI thread. It refills both liked lists from preferences, which
         * setNewLikedWallsFromNet or AsyncLike may have changed, and updates the menu count when a
         * new total is known. It then delivers the lists, except for editors' choice, whose run
         * only refreshes the cache that openEditorsChoiceWallpapers reads.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Logger.e("Stage #0 " + walls.size());

            if (ma != null) {
                ma.setSmoothProgressVisibility(false);
                // the liked lists are refilled here, on the UI thread that toggles and reads them
                ma.getListOfWallPapersLiked();
                ma.getListOfWallPaperSlugsLiked();
                if (newLikesCount != null) {
                    ma.setMyLikesQuantity(newLikesCount);
                }
                if (!isEditorsChoice) {
                    ma.passNewWallpapers(this.walls, this.walls2, this.walls3);
                }
            }
            super.onPostExecute(result);
        }

        /**
         * A missing or null section is skipped and its list stays empty. Any JSONException,
         * including one from an empty string, returns false and may leave earlier lists filled.
         * Stored liked ids are passed along so parsed walls can be matched against them.
         */
        private boolean parseWallpapers(boolean isAll, String jsonData, MainActivity ma) {
            try {
                ArrayList<Long> liked_ids = Utils.getListOfWallPapersLiked(ma);
                JSONObject jo = new JSONObject(jsonData);
                int[] skipTheseCategories;
                if (isAll) {
                    skipTheseCategories = skipTheseCategoriesInAllCats;
                } else {
                    skipTheseCategories = null;
                }
                if (!jo.isNull("recent"))
                    Utils.wallFromJSON(jo.getJSONArray("recent"), walls, liked_ids, skipTheseCategories);
                if (!jo.isNull("mostliked"))
                    Utils.wallFromJSON(jo.getJSONArray("mostliked"), walls2, liked_ids, skipTheseCategories);
                if (!jo.isNull("mostdownloaded"))
                    Utils.wallFromJSON(jo.getJSONArray("mostdownloaded"), walls3, liked_ids, skipTheseCategories);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

    }


    /**
     * Each wallpaper is inserted at index 0, which reverses the stored order: "3,7,9" shows 9, 7,
     * 3. An exception, such as a slug list shorter than the id list, ends the loop and keeps the
     * walls built so far.
     */
    private void openLikedWallpapers() {
        ArrayList<WallPaper> liked_walls = new ArrayList<WallPaper>();
        getListOfWallPapersLiked();
        getListOfWallPaperSlugsLiked();

        try {
            for (int i = 0; i < wallPapersLiked.size(); i++) {
                WallPaper wall = WallPaper.fromUrlString(wallPapersLiked.get(i), wallPapersLikedSlugs.get(i));
                wall.setLiked(true); // we already liked this
                liked_walls.add(0, wall);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mContent.switchWallPapersToFavorites(liked_walls);
    }

    /**
     * The number of real walls is RewardedInfo's allowance capped by the cached category 36 page
     * 1. For example, an allowance of 4 with 10 cached shows 4; with only 2 cached it shows 2. A
     * missing or unreadable cache is logged, and no real walls are shown.
     */
    public void openEditorsChoiceWallpapers() {
        ArrayList<WallPaper> editorsWalls = new ArrayList<>();

        int availableEditorsChoiceWallsCount = RewardedInfo.getAvailableRewardedWallsCount(this);

        if (availableEditorsChoiceWallsCount > 0) {
            Logger.d("User can see " + availableEditorsChoiceWallsCount + " walls in 'editors choice' category");

            String jsonCache = WallCacher.getGetCategoryCache(this, 36, 1);
            try {
                ArrayList<Long> liked_ids = getListOfWallPapersLiked();
                JSONObject jo = new JSONObject(jsonCache);
                ArrayList<WallPaper> tmpList = new ArrayList<>();
                Utils.wallFromJSON(jo.getJSONArray("recent"), tmpList, liked_ids, null);
                if (tmpList.size() < availableEditorsChoiceWallsCount) {
                    availableEditorsChoiceWallsCount = tmpList.size();
                    Logger.d("Looks like we have less wall in cache then user can see...");
                }
                for (int i = 0; i < availableEditorsChoiceWallsCount; i++) {
                    editorsWalls.add(tmpList.get(i));
                }
            } catch (Throwable e) {
                Logger.e("Failed read walls from cache", e);
            }
        }


        // Six entries with category -2 are always appended after the real walls, so an allowance
        // of 4 gives 10 items in all.
        for (int i = 0; i < 6; i++) {
            WallPaper wallPaper = new WallPaper();
            wallPaper.setCategory(-2);
            editorsWalls.add(wallPaper);
        }

        mContent.switchWallPapersToEditorsChoice(editorsWalls);

        requestNotifficationPermissionIfNeedTo();

        // Refreshes the editors' choice cache in the background; because cat is 36, its result is
        // not delivered to the fragment.
        TaskHelper.execute(new AsyncWalls(36, this),
                OurApplication.getInstance().getServerConfig().getOneCategoryUrl(36, 1));
    }

    /**
     * Opens the sliding menu after a 350 ms delay, provided a sliding menu exists by then.
     */
    private void showFirstTimeHelp(final boolean anim) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSlidingMenu() != null) {
                    getSlidingMenu().showMenu(anim);
                }
            }
        }, 350);
    }

    /**
     * Reopens the menu on phones and reloads the current category.
     */
    public void backupInCaseWhiteScreen() {
        if (!tabletMode)
            showFirstTimeHelp(true);
        checkForUpdates(true);
    }

    private void setLikedFromNet() {


        JsonArrayRequest request = new JsonArrayRequest(favoritesURL + Utils.getAccountEmail(getApplicationContext()),

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            if (response != null && response.length() != 0) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                if (response.length() == 0) {
                                    prefs.edit().putBoolean(KEY_ONLY_ONCE_FAV_REQ, true).apply();
                                    newLikesCount = 0;
                                }
                                wallPapersLiked = new ArrayList<Long>();
                                wallPapersLikedSlugs = new ArrayList<String>();
                                String liked_string = "";
                                String liked_string_slugs = "";
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject jo_wall = response.getJSONObject(i);
                                    Long id = jo_wall.getLong("id");
                                    String slug = jo_wall.getString("url") + jo_wall.getString("file");
                                    wallPapersLiked.add(id);
                                    wallPapersLikedSlugs.add(slug);
                                    liked_string = id + (i == 0 ? "" : ",") + liked_string;
                                    liked_string_slugs = slug + (i == 0 ? "" : ",") + liked_string_slugs;
                                }
                                prefs.edit().putString(KEY_WALLS_LIKED, liked_string).
                                        putString(KEY_WALLS_LIKED_SLUG, liked_string_slugs).
                                        putBoolean(KEY_ONLY_ONCE_FAV_REQ, true).apply();
                                newLikesCount = wallPapersLiked.size();
                            }

                        } catch (JSONException e) {
                            newLikesCount = null;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        OurApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Called on the AsyncWalls background thread, so the synchronous commit() does not block the
     * UI. It returns null when offline or when the reply is empty. For "[]" it stores the flag and
     * returns 0. Otherwise it returns the number of likes. A malformed reply throws before the
     * flag is set, so the next task tries again.
     */
    private Integer setNewLikedWallsFromNet() throws JSONException {
        if (Utils.isOnline(this)) {
            String jsonString = null;
            try {
                String url = favoritesURL + Utils.getAccountEmail(getApplicationContext());
                try {
                    jsonString = Utils.safeHttpGet(url, getApplicationContext());
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } catch (HttpRequest.HttpRequestException e) {
            } catch (Exception e) {
            }
            if (jsonString != null && jsonString.length() != 0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (jsonString.equals("[]")) {
                    prefs.edit().putBoolean(KEY_ONLY_ONCE_FAV_REQ, true).commit();
                    return 0;
                } else {
                    JSONArray ja_likes = new JSONArray(jsonString);
                    String liked_string = "";
                    String liked_string_slugs = "";
                    for (int i = 0; i < ja_likes.length(); i++) {
                        JSONObject jo_wall = ja_likes.getJSONObject(i);
                        Long id = jo_wall.getLong("id");
                        String slug = jo_wall.getString("url") + jo_wall.getString("file");
                        // Each id and slug is prepended, so the stored strings hold the reply in
                        // reverse. For example, ids 1, 2, 3 are stored as "3,2,1". The activity's
                        // in-memory lists are refilled from them in onPostExecute, on the UI thread.
                        liked_string = id + (i == 0 ? "" : ",") + liked_string;
                        liked_string_slugs = slug + (i == 0 ? "" : ",") + liked_string_slugs;
                    }
                    prefs.edit().putString(KEY_WALLS_LIKED, liked_string).
                            putString(KEY_WALLS_LIKED_SLUG, liked_string_slugs).
                            putBoolean(KEY_ONLY_ONCE_FAV_REQ, true).commit();
                    return ja_likes.length();
                }
            }
        }
        return null;
    }

    /**
     * Refills the same list object rather than replacing it, so callers that hold it see the new
     * contents. If a token fails to parse, the ids before it are kept: "3,x,5" gives [3].
     */
    public ArrayList<Long> getListOfWallPapersLiked() {

        if (wallPapersLiked == null) {
            wallPapersLiked = new ArrayList<Long>();
        } else
            wallPapersLiked.clear();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String s_walls = prefs.getString(KEY_WALLS_LIKED, null);
        if (s_walls != null && !s_walls.equals("")) {
            String[] t_walls = s_walls.split(",");
            try {
                for (String t_wall : t_walls) {
                    wallPapersLiked.add(Long.parseLong(t_wall));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return wallPapersLiked;
    }

    /**
     * Like getListOfWallPapersLiked, this clears and refills the same list object, here with the
     * stored slugs split on commas.
     */
    public ArrayList<String> getListOfWallPaperSlugsLiked() {

        if (wallPapersLikedSlugs == null) {
            wallPapersLikedSlugs = new ArrayList<String>();
        } else
            wallPapersLikedSlugs.clear();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String s_walls = prefs.getString(KEY_WALLS_LIKED_SLUG, null);
        if (s_walls != null && !s_walls.equals("")) {
            String[] t_walls = s_walls.split(",");
            for (String t_wall : t_walls) {
                wallPapersLikedSlugs.add(t_wall);
            }
        }

        return wallPapersLikedSlugs;
    }


    /**
     * Toggles the wallpaper in memory only. A match by id removes that index from both lists;
     * otherwise the id and slug are appended. For example, [3, 7] with id 7 becomes [3], and with
     * id 9 becomes [3, 7, 9]. AsyncLike makes the matching change in preferences.
     */
    public void toggleLikedWallpaper(Long id, String slug) {
        boolean isInArray = false;
        if (wallPapersLiked != null) {
            for (int i = 0; i < wallPapersLiked.size(); i++)
                if (id == null ? wallPapersLiked.get(i) == null : id.equals(wallPapersLiked.get(i))) {
                    wallPapersLiked.remove(i);
                    wallPapersLikedSlugs.remove(i);
                    isInArray = true;
                    break;
                }
        } else {
            wallPapersLiked = new ArrayList<Long>();
            wallPapersLikedSlugs = new ArrayList<String>();
        }
        if (!isInArray) {
            wallPapersLiked.add(id);
            if (wallPapersLikedSlugs == null)
                wallPapersLikedSlugs = new ArrayList<String>();
            wallPapersLikedSlugs.add(slug);
        }
    }

    /**
     * Sends the like to the server and toggles the stored strings on a background thread; the
     * in-memory lists are handled separately by toggleLikedWallpaper.
     */
    public void launchAsyncLike(Long id, String slug) {
        TaskHelper.execute(new AsyncLike(this, id, slug));
    }

    /**
     * Static, so it refers to no activity except through the Context it is given.
     */
    public static class AsyncLike extends AsyncTask<Long, Void, Void> {

        private Context mContext;
        private Long id;
        private String slug;

        public AsyncLike(Context context, Long id, String slug) {
            mContext = context;
            this.id = id;
            this.slug = slug;
        }

        @Override
        protected Void doInBackground(Long... wallpaper_ids) {
            if (slug.startsWith("http://")) {
                slug = slug.replace("http://", "");
            }

            // The like URL is the server's like path, then the id, "/" and the account email. A
            // failure is only logged, and the stored strings are updated anyway.
            try {
                Utils.safeHttpGet(OurApplication.getInstance().getServerConfig().getLikeUrl() +
                        Long.toString(id) + "/" + Utils.getAccountEmail(mContext), mContext);
            } catch (Exception e) {
                try {
                    Crashlytics.logException(e);
                } catch (Exception e1) {
                }
            }


            // Toggles the id in the stored strings. With "3,7" stored, id 7 leaves "3" (and the
            // matching slug is dropped), while id 9 gives "3,7,9". With nothing stored, the id and
            // slug become the whole strings.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String s_walls = prefs.getString(KEY_WALLS_LIKED, "");
            String s_walls_slugs = prefs.getString(KEY_WALLS_LIKED_SLUG, "");
            String s_to_commit = "";
            String slugs_to_commit = "";
            String[] a_walls;
            String[] a_wallsslugs;
            if (s_walls.equals("")) {
                s_to_commit += id;
                slugs_to_commit += slug;
            } else {
                a_walls = s_walls.split(",");
                a_wallsslugs = s_walls_slugs.split(",");

                Boolean likedItAlready = false;

                for (int i = 0; i < a_walls.length; i++)
                    if (id == Integer.parseInt(a_walls[i]))
                        likedItAlready = true;
                    else {
                        s_to_commit += (s_to_commit.length() == 0 ? "" : ",") + a_walls[i];
                        slugs_to_commit += (slugs_to_commit.length() == 0 ? "" : ",") + a_wallsslugs[i];
                    }
                if (!likedItAlready) {
                    s_to_commit = s_walls + "," + id;
                    slugs_to_commit = s_walls_slugs + "," + slug;
                }
            }

            prefs.edit().putString(KEY_WALLS_LIKED, s_to_commit).putString(KEY_WALLS_LIKED_SLUG, slugs_to_commit
            ).apply();
            return null;
        }
    }

    private void showRatingBox() {
        actuallyShowRatingBox();
    }

    /**
     * The show count is raised before the dialog appears. Yes leads to processYesBtn and No to
     * processNoBtn. ratingDialog is kept so onStop can dismiss it.
     */
    private void actuallyShowRatingBox() {

        increseRatingShowCount();
        ViewGroup rating_box = (ViewGroup) getLayoutInflater().inflate(R.layout.enjoy_dialog, null);

        PlusOneButton plus = (PlusOneButton) rating_box.findViewById(R.id.plus_one_button);
        String url = "https://play.google.com/store/apps/details?id=com.jalsario.premiumwallpapers";
        plus.initialize(url, 0);

        ratingDialog = new AlertDialog.Builder(this)
                .setView(rating_box)
                .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        processYesBtn();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        processNoBtn();
                    }
                })
                .create();


        ratingDialog.show();
    }

    /**
     * Accepting opts out for good and opens the store page. Declining opts out once the prompt has
     * been shown at least twice; otherwise it waits 14 days, 1,209,600,000 ms, which fits in int.
     */
    private void processYesBtn() {
        LayoutInflater li = LayoutInflater.from(this);
        View rate = li.inflate(R.layout.rating_dialog, null);

        AlertDialog.Builder enjoyDialog = new AlertDialog.Builder(this);
        enjoyDialog.setView(rate);
        enjoyDialog.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface enjoyDialog, int which) {
                neverShowRatingAgain();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.jalsario.premiumwallpapers"));
                startActivity(myIntent);
            }
        });
        enjoyDialog.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface enjoyDialog, int which) {
                if (getRatingShowCount() >= 2)
                    neverShowRatingAgain();
                else
                    hideDialog(1000 * 60 * 60 * 24 * 14);
            }
        });
        enjoyDialog.create().show();
    }

    /**
     * Accepting opts out for good and starts the feedback email. Declining opts out after two or
     * more showings; otherwise it waits 21 days, 1,814,400,000 ms, still below the int limit of
     * 2,147,483,647.
     */
    private void processNoBtn() {
        LayoutInflater li = LayoutInflater.from(this);
        View feedback = li.inflate(R.layout.feedback_dialog, null);

        AlertDialog.Builder noEnjoyDialog = new AlertDialog.Builder(this);
        noEnjoyDialog.setView(feedback);
        noEnjoyDialog.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface enjoyDialog, int id) {
                neverShowRatingAgain();
                Utils.initEmailIntent(MainActivity.this);
            }
        });
        noEnjoyDialog.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface enjoyDialog, int which) {
                if (getRatingShowCount() >= 2) {
                    neverShowRatingAgain();
                } else
                    hideDialog(1000 * 60 * 60 * 24 * 21);
            }
        });
        noEnjoyDialog.create().show();
    }

    /**
     * Stores the current time and the wait; timeForRatingBox returns false until more than that
     * wait has passed.
     */
    private void hideDialog(long timeToWait) {
        // Get SharedPreferences object
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Set the last showed time as now
        prefs.edit().putLong("pref_last_dialog_showed_time", System.currentTimeMillis()).apply();
        prefs.edit().putLong("pref_time_to_wait", timeToWait).apply();
    }

    private int getRatingShowCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Get the stored preference or use the default value if it doesn't exist
        return prefs.getInt("pref_nums_rating_dialog_open", 0);
    }

    /**
     * Counts showings of the rating box; the decline handlers use the count to choose between a
     * permanent opt-out and another wait.
     */
    private void increseRatingShowCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int count = prefs.getInt("pref_nums_rating_dialog_open", 0);
        prefs.edit().putInt("pref_nums_rating_dialog_open", count + 1).apply();
    }

    /**
     * Three results: null means the user opted out ("kns" is set), false means not yet, true means
     * show. Showing needs at least 3 counted opens, more than 432,000,000 ms (5 * 24 * 60 * 60
     * * 1000, five days) since the first recorded open, and, after a "No, thanks", more than the
     * stored wait since that dismissal.
     */
    private Boolean timeForRatingBox() {
        // Get SharedPreferences object
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.contains("kns"))
            // Do not set anything because the user said so
            return null;
        if (prefs.getInt("nto", 0) < 3)
            // User must open app 3 times
            return false;
        long initial_open_date = prefs.getLong("iod", 0);
        if (initial_open_date == 0)
            return false;

        // The defaults are 0 and 0, so with no dismissal stored this test passes. After a
        // dismissal at time T with a 14-day wait, it returns false until T plus 14 days plus 1 ms.
        long current_date = System.currentTimeMillis();
        if (current_date - prefs.getLong("pref_last_dialog_showed_time", 0) <= prefs.getLong("pref_time_to_wait", 0))
            return false;

        // For example, with the first open at time F, the box becomes due at F + 432,000,001 ms,
        // provided the open count and wait tests passed.
        if (current_date > initial_open_date + 432000000)
            return true;
        else
            return false;
    }


    /**
     * Any stored "kns" value makes timeForRatingBox return null; resetDialogs removes it.
     */
    private void neverShowRatingAgain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("kns", true).apply();
    }

    /**
     * Dismisses a rating dialog that is still showing when the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                ratingDialog.dismiss();
            }
        }
    }


    private void openSearch() {
        mContent.toggleSearchView();
    }


    /**
     * The server is asked again only once 86,400,000 ms (24 hours) have passed since the last
     * parsed reply, while KEY_PROMOTION_SEEN is true and the device is online.
     */
    private void launchAsyncPromoRequest() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean fire = false;
        if (!prefs.contains(KEY_LAST_UPDATE_TIME) ||
                prefs.getLong(KEY_LAST_UPDATE_TIME, 0) + 24 * 60 * 60 * 1000 <= Calendar.getInstance().getTimeInMillis()) {
            fire = true;
        }
        if (prefs.getBoolean(KEY_PROMOTION_SEEN, true) && fire && Utils.isOnline(this)) {
            requestPromo();
        }
    }

    /**
     * The reply must be a bare integer. For example, with 3 stored, "5" marks a new unseen
     * promotion, stores 5 and refreshes the options menu, while "3" or "0" only stamps the time. A
     * non-numeric reply is ignored without stamping, so the next launch asks again.
     */
    private void requestPromo() {

        Logger.e("doInBackground firing");

        StringRequest request = new StringRequest(Request.Method.GET, selfPromotionURL,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        boolean promoResult = false;

                        try {
                            int new_promotion = Integer.parseInt(response);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            int last_promotion = prefs.getInt(KEY_LAST_PROMOTION, 0);
                            if (new_promotion != 0 && new_promotion > last_promotion) {
                                prefs.edit().putBoolean(KEY_PROMOTION_SEEN, false).putInt(KEY_LAST_PROMOTION,
                                        new_promotion).putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).
                                        commit();
                                promoResult = true;
                            } else {
                                prefs.edit().putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).commit();
                                promoResult = false;
                            }
                        } catch (HttpRequest.HttpRequestException e) {
                        } catch (Exception e) {
                        }
                        if (promoResult)
                            invalidateOptionsMenu();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        OurApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Clears the wait and the opt-out, but "nto" and "iod" stay, so the box can appear on the next
     * launch that meets the other tests.
     */
    private void resetDialogs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putLong("pref_last_dialog_showed_time", 0).apply();
        prefs.edit().putLong("pref_time_to_wait", 0).apply();
        prefs.edit().remove("kns").apply();
    }

    /**
     * The "watch the full video" notice appears once, and then its flag is cleared. The
     * notification prompt is checked on every resume.
     */
    @Override
    protected void onResume() {
        invalidateOptionsMenu();
        super.onResume();
        YandexMetrica.onResumeActivity(this);

        if (RewardedInfo.shouldDisplayerrorRewardedMessage(this)) {

            Logger.e("Time to tell user he should see full video to get reward");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.watch_full_video);
            builder.setPositiveButton(R.string.ok_sure, null);
            builder.create().show();
            RewardedInfo.setErrorRewardedMessageState(this, false);
        }

        requestNotifficationPermissionIfNeedTo();
    }

    /**
     * The prompt appears only while editors' choice (-2) is open and the helper says a request is
     * due. The request time is recorded through the helper.
     */
    private void requestNotifficationPermissionIfNeedTo() {
        if (NotificationPermissionHelper.shouldRequestNotificationPermission(this) && whichCatOpen == -2) {
            Logger.e("We should request permission to make notifications");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.turn_on_notification);
            builder.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NotificationPermissionHelper.openNotificationSettingsPage(MainActivity.this);
                }
            });
            builder.setNegativeButton(R.string.no_thanks, null);
            builder.create().show();
            NotificationPermissionHelper.setLastPermissionRequestTime(this, System.currentTimeMillis());
        } else {
            Logger.e("Looks like we have notification permission");
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getCurrentCategory() { return whichCatOpen; }

    /**
     * Sets the page that loadNextPage increments and that running AsyncWalls tasks read for their
     * cache slots.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
    }


    /**
     * The extra is true when at least one liked id is held in memory.
     */
    public void openAutoWallpaper() {
        Intent i = new Intent();
        i.setClass(this, AutoWallpaperPreference.class);
        i.putExtra("is_has_liked", wallPapersLiked != null && !wallPapersLiked.isEmpty());
        startActivity(i);
    }


    /**
     * Forwards the count to the slide menu fragment, which must already exist.
     */
    public void setMyLikesQuantity(int q) {
        mSlideMenuFragment.setMyLikesQty(q);
    }

    /**
     * On every start, downloads editors' choice page 1 when no cache for it exists, so
     * openEditorsChoiceWallpapers has walls to show.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (WallCacher.getGetCategoryCache(this, 36, 1) == null) {// if doing a first request
            TaskHelper.execute(new AsyncWalls(36, this),
                    OurApplication.getInstance().getServerConfig().getOneCategoryUrl(36, 1));
        }
    }

    /**
     * Runs only when online and while PrivacyPoliciesInfo says the choice is still needed. The
     * WebView loads the policy page, and the dialog cannot be cancelled. Accept stores true, while
     * decline stores false and finishes the activity.
     */
    private void displayPoliciesDialog() {
        if (Utils.isOnline(getApplicationContext(), true)) {
            if (PrivacyPoliciesInfo.shouldDisplayPrivacyPoliciesDialog(getApplicationContext())) { // If we have to show it
                Logger.e("Have to show privacy policies dialog");

                if (privacyDialog == null) {
                    WebView wv = new WebView(this);
                    wv.loadUrl("http://policy.example/policy.html");
                    // Returning true after loadUrl keeps links opened inside this WebView.
                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });

                    privacyDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.privacy_policies_title)
                            .setView(wv)
                            .setPositiveButton(R.string.accept, null)
                            .setNegativeButton(R.string.decline, null)
                            .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PrivacyPoliciesInfo.setPrivacyPoliciesUserChoice(MainActivity.this, true);
                                    dialog.dismiss();
                                    privacyDialog = null;
                                }
                            })
                            .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PrivacyPoliciesInfo.setPrivacyPoliciesUserChoice(MainActivity.this, false);
                                    dialog.dismiss();
                                    privacyDialog = null;
                                    finish();
                                }
                            }).create();

                    // Without cancel, back and outside taps cannot close the dialog, so only
                    // Accept or Decline ends it.
                    privacyDialog.setCancelable(false);
                    privacyDialog.show();
                }
            } else {
                Logger.e("Looks like privacy policies have been accepted");
            }
        }
    }
}
