/*
 * Static helpers for the user id, the network state, blocking GETs, parsing wallpapers and reading
 * likes. The user id is the first Google account's name, or ANDROID_ID when there is none. Server
 * JSON arrays become WallPaper lists through the public wallFromJSON overloads. Both pass each
 * object to the private overload, which builds it with WallPaper.fromJsonObject and then sets a
 * category read from its image URL. Liked ids and liked slugs are kept as comma-joined strings
 * under two separate preference keys, and getLikedWall pairs them back by position.
 */
package com.jalsario.premiumwallpapers.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.jalsario.premiumwallpapers.HttpRequest;
import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.util.TaskHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, the live wallpaper, the widget and the notification.
 */
public class Utils {

    /**
     * The user id sent with likes and favourites: the first Google account's e-mail, else the
     * device's ANDROID_ID. Never null.
     */
    public static String getAccountEmail(Context context) {
        // When reading accounts throws SecurityException, the exception is logged and the code
        // falls through to ANDROID_ID.
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            // Only the first Google account counts; with none, the method goes on to ANDROID_ID.
            if (accounts.length > 0)
                return accounts[0].name;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null, and mapping it to "" keeps the non-null promise.
        return androidId == null ? "" : androidId;
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A missing active network (null) counts as offline, and so does one that exists but is
        // not connected.
        return info != null && info.isConnected();
    }

    /**
     * With showMessage the user is told when there is no connection, so only the UI thread may
     * pass true.
     */
    public static boolean isOnline(Context context, boolean showMessage) {
        boolean online = isOnline(context);
        // The toast appears only for the offline case, and only when the caller asked for it.
        if (!online && showMessage)
            Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
        return online;
    }

    public static boolean isOnlineWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Any connected type other than TYPE_WIFI, mobile data for example, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Blocking GET; the body of a 200 reply, else "". Call it off the UI thread.
     */
    public static String safeHttpGet(String url, Context context) {
        // A null URL returns "" without making a request.
        if (url == null)
            return "";
        try {
            HttpRequest request = HttpRequest.get(url);
            return request.ok() ? request.body() : "";
        } catch (HttpRequest.HttpRequestException e) {
            // A failure thrown as HttpRequestException is logged and also yields "". Callers
            // therefore get the same empty result for every kind of failure.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Appends the wallpapers of src to out, with their category read from the "url" path; those
     * in a skipped category are left out, and those in likedIds are marked liked.
     */
    public static void wallFromJSON(JSONArray src, ArrayList<WallPaper> out, ArrayList<Long> likedIds,
                                    int[] skipCategories) throws JSONException {
        // Elements are handled in order. If an element is not an object, getJSONObject throws
        // JSONException, and the walls already added to out stay there.
        for (int i = 0; i < src.length(); i++) {
            WallPaper wall = wallFromJSON(src.getJSONObject(i));
            // A null wallpaper means fromJsonObject rejected the object, so it is skipped along
            // with any wall in a skipped category.
            if (wall == null || isIn(wall.getCategory(), skipCategories))
                continue;
            // With likedIds null, no wall is marked liked.
            wall.setLiked(likedIds != null && likedIds.contains(wall.getId()));
            out.add(wall);
        }
    }

    /**
     * Appends the wallpapers at the given positions of src.
     */
    public static void wallFromJSON(JSONArray src, ArrayList<WallPaper> out, int[] positions) throws JSONException {
        // Positions are used as given. An index outside src makes getJSONObject throw
        // JSONException, and a repeated position adds the same wallpaper twice.
        for (int position : positions) {
            WallPaper wall = wallFromJSON(src.getJSONObject(position));
            if (wall != null)
                out.add(wall);
        }
    }

    private static WallPaper wallFromJSON(JSONObject jo) {
        // optString never gives null, so categoryFromUrl always receives a String even when "url"
        // is missing.
        WallPaper wall = WallPaper.fromJsonObject(jo);
        if (wall != null)
            wall.setCategory(categoryFromUrl(jo.optString(WallPaper.KEY_URL)));
        return wall;
    }

    /**
     * The category id in ".../wallpapers/<category>/...", or 0.
     */
    private static int categoryFromUrl(String url) {
        int start = url.indexOf(WallPaper.IMAGES_FOLDER);
        if (start < 0)
            return 0;
        // The category is the text after the folder, up to the next slash. For example, a rest of
        // "5/hd/a.jpg" yields 5, and a rest with no slash is parsed whole.
        String rest = url.substring(start + WallPaper.IMAGES_FOLDER.length());
        int end = rest.indexOf('/');
        try {
            // A part that is not a number, such as "hd", falls to the catch and gives 0.
            return Integer.parseInt(end < 0 ? rest : rest.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null array means no category is skipped.
     */
    private static boolean isIn(int value, int[] values) {
        if (values != null)
            for (int v : values)
                if (v == value)
                    return true;
        return false;
    }

    public static WallPaper LikedWallpaperFromJsonLive(JSONObject jo) {
        // This parses a single object the same way as the array overloads, category included.
        return wallFromJSON(jo);
    }

    public static ArrayList<Long> getListOfWallPapersLiked(Context context) {
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            // A malformed id throws out of the loop. Ids read before it are kept, and those after
            // it are dropped.
            for (String id : getLikedStrings(context, R.string.key_walls_linked))
                ids.add(Long.parseLong(id));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public static ArrayList<String> getLikedUrls(Context context) {
        return getLikedStrings(context, R.string.key_walls_linked_slug);
    }

    /**
     * A missing key gives an empty list. Empty pieces, as from ",," or a trailing comma, are
     * skipped.
     */
    private static ArrayList<String> getLikedStrings(Context context, int keyId) {
        ArrayList<String> values = new ArrayList<String>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = prefs.getString(context.getString(keyId), null);
        if (stored != null)
            for (String value : stored.split(","))
                if (!value.equals(""))
                    values.add(value);
        return values;
    }

    public static ArrayList<WallPaper> getLikedWall(ArrayList<Long> ids, ArrayList<String> slugs) {
        ArrayList<WallPaper> walls = new ArrayList<WallPaper>();
        // Ids and slugs are paired by index, and the longer list's extra entries are ignored. For
        // example, 3 ids and 2 slugs give at most 2 walls.
        for (int i = 0; i < ids.size() && i < slugs.size(); i++) {
            try {
                WallPaper wall = WallPaper.fromUrlString(ids.get(i), slugs.get(i));
                if (wall != null)
                    walls.add(wall);
            } catch (NumberFormatException e) {
                // A NumberFormatException from fromUrlString drops only that pair, and the loop
                // goes on.
                e.printStackTrace();
            }
        }
        return walls;
    }

    /**
     * The category most of the walls are in; 0 when there are none.
     */
    public static int getFavoritesCategory(ArrayList<WallPaper> walls, Context context) {
        // Counts per category are kept as the list is walked. For categories 3,5,5,3: 3 reaches 1,
        // 5 reaches 1 (not above 1), 5 reaches 2 and wins, then 3 reaches 2 but not above it. Ties
        // go to the category that first reached the top count.
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int favorite = 0;
        int most = 0;
        for (WallPaper wall : walls) {
            Integer count = counts.get(wall.getCategory());
            count = count == null ? 1 : count + 1;
            counts.put(wall.getCategory(), count);
            if (count > most) {
                most = count;
                favorite = wall.getCategory();
            }
        }
        return favorite;
    }

    /**
     * Fills the server host into a URL template, the way ServerConfig does.
     */
    public static String getUrl(String urlTemplate, String userEmail) {
        // The template's first %s receives the host and the second the e-mail. Locale.ENGLISH
        // keeps any number formatting in the template independent of the device locale.
        return String.format(Locale.ENGLISH, urlTemplate, "api.server.example", userEmail);
    }

    /**
     * Counts a download or set on the server, in the background.
     */
    public static void ratingUp(long id) {
        // The task gets OurApplication's instance rather than a caller's context, and the id cast
        // to int.
        TaskHelper.execute(new AsyncRatingUp(OurApplication.getInstance(), (int) id));
    }

    public static boolean isSamsung(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXXHDPIScreen(Context context) {
        // The >= comparison means xxxhdpi and denser screens count too.
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH;
    }

    public static boolean isHDPIScreen(Context context) {
        // The >= comparison makes xhdpi and denser screens count as hdpi as well.
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * The slug stored with a like, as the server gives it (url + file): the hd URL
     * "http://host/wallpapers/5/hd/a.jpg" gives "host/wallpapers/5/a.jpg".
     */
    public static String getSlugFromUrl(String url) {
        // String.replace removes every occurrence of the prefix and turns every "/hd/" into "/",
        // not just the first.
        return url.replace(WallPaper.HTTP_PREFIX, "").replace("/hd/", "/");
    }

    public static void initEmailIntent(Activity activity) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that send e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
