/*
 * Fetches cross-promotion ads from a server, keeps them in static state, and hands them to the app
 * for display and tracking. Initialize stores the app id and a session holding a context; LoadAds
 * runs a background request that parses the JSON and drops ads for apps already installed, then on
 * the main thread publishes the list, notifies the callback and replays any interstitial requested
 * before loading finished. Random picks and GetSimpleList advance a per-ad rotation index that
 * selects one image and label from each variant array. Impressions and clicks are reported by
 * fire-and-forget GET requests on new threads, and a click also opens the ad's reference URL with
 * tracking parameters.
 */
package com.welnora.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welnora.crosspromo.activity.InterstitialActivity;
import com.welnora.crosspromo.view.PromoFloatingButton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromo {
    private static String AppId;
    private static final String SERVER_URL = "https://crosspromo.example:82";
    private static final String CONTENT_URL = SERVER_URL + "/getBanners/%s/%s";


    /**
     * Placeholders are filled in order with app id, ad id, image id and device id; the impression
     * URL uses the same order.
     */
    private static final String CLICK_URL = SERVER_URL + "/setBannerClick/%s/%s/%s/%s";
    private static final String IMPRESSION_URL = SERVER_URL + "/setBannerShow/%s/%s/%s/%s";
    /**
     * Null until a load returns a non-empty list; a later failed or empty load leaves the previous
     * list in place.
     */
    private static ArrayList<AdItem> AdList;

    /**
     * Rebuilt at the start of each fetch: ads with the scene flag go to the closable list, ads
     * with the start flag to the uncancelable one, and one ad can be in both.
     */
    private static ArrayList<AdItem> AdListInterstitialClosable;
    private static ArrayList<AdItem> AdListInterstitialUnClosable;
    private static CrossPromo Session;
    /**
     * Set by onPostExecute after a load, on success or failure, and never reset; until then the
     * Show methods only record a pending request.
     */
    private static boolean Loaded = false;


    /**
     * Requests made before loading ended; onPostExecute shows at most one of them, preferring the
     * uncancelable one.
     */
    private static boolean PendingCancelableInterstitial=false;
    private static boolean PendingUnCancelableInterstitial=false;
    private PromoCallback promoCallback;

    public PromoCallback getPromoCallback() {
        return promoCallback;
    }

    private static String GetImpressionUrl(String adId, String imageId, String deviceId) {
        return String.format(Locale.ENGLISH, IMPRESSION_URL, AppId, adId, imageId, deviceId);
    }

    private static String GetClickUrl(String adId, String imageId, String deviceId) {
        return String.format(Locale.ENGLISH, CLICK_URL, AppId, adId, imageId, deviceId);
    }

    /**
     * Has no effect before Initialize, and a later Initialize creates a session without a
     * callback, so this must follow each Initialize.
     */
    public static void SetPromoCallbackListener(PromoCallback promoCallback) {
        if (Session != null) {
            Session.promoCallback = promoCallback;
        }
    }

    /**
     * One seventh of the shorter screen side, so it is the same in both orientations; a 1080 by
     * 1920 display gives 1080 / 7 = 154 after truncation.
     */
    public static int GetBannerHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (Math.min(dm.widthPixels, dm.heightPixels) * (1f / 7f));
    }

    /**
     * Uses the current width only, so a 1080 by 1920 display gives 154 in portrait and 1920 / 7 =
     * 274 in landscape.
     */
    public static int GetCurrentWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels * (1f / 7f));
    }

    public static int GetCurrentHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }



    public static boolean IsPortraitOrientation(Activity context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        return height>width;
    }


    /**
     * Returns the shared list itself, null before any non-empty load, without advancing any
     * rotation index.
     */
    public static ArrayList<AdItem> GetLoadedAds() {
        return AdList;
    }

    /**
     * Null when no ads are loaded; otherwise the chosen ad's rotation index is advanced.
     */
    public static AdItem GetRandomAd() {
        return (AdItem)CrossPromo.GetRandomAd(AdList, false);
    }

    public static SimpleAdItem GetSimpleRandomAd() {
        return (SimpleAdItem)CrossPromo.GetRandomAd(AdList, true);
    }

    // Picks one entry of each array by the item's current rotation index
    private static SimpleAdItem GetCurrentSimpleItemByIndex(AdItem adItem) {
        // The shared fields are assigned by reference, so promoCategories is the same map object
        // as the source ad's.
        SimpleAdItem simpleAdItem = new SimpleAdItem();
        simpleAdItem.setPackageName(adItem.getPackageName());
        simpleAdItem.setCompanyId(adItem.getCompanyId());
        simpleAdItem.setAdName(adItem.getAdName());
        simpleAdItem.setAppIconUrl(adItem.getAppIconUrl());
        simpleAdItem.setReferenceUrl(adItem.getReferenceUrl());
        simpleAdItem.setId(adItem.getId());
        simpleAdItem.setFlatIconUrl(adItem.getFlatIconUrl());
        simpleAdItem.setPromoCategories(adItem.getPromoCategories());


        // A null array throws NullPointerException and an empty one ArithmeticException on the
        // modulo; the empty catch leaves just that field null. Example: index 4 with three big
        // images takes entry 4 % 3 = 1.
        try {
            int index = adItem.getIndex() % adItem.getBigImageUrl().length;
            simpleAdItem.setBigImageUrl(adItem.getBigImageUrl()[index]);
        } catch (Exception e) {
        }
        try {
            int index = adItem.getIndex() % adItem.getStandartImageUrl().length;
            simpleAdItem.setStandartImageUrl(adItem.getStandartImageUrl()[index]);
        } catch (Exception e) {
        }
        try {
            int index = adItem.getIndex() % adItem.getSmallImageUrl().length;
            simpleAdItem.setSmallImageUrl(adItem.getSmallImageUrl()[index]);
        } catch (Exception e) {
        }


        try {
            int index = adItem.getIndex() % adItem.getBigLabel().length;
            simpleAdItem.setBigLabel(adItem.getBigLabel()[index]);
        } catch (Exception e) {
        }
        try {
            int index = adItem.getIndex() % adItem.getSmallLabel().length;
            simpleAdItem.setSmallLabel(adItem.getSmallLabel()[index]);
        } catch (Exception e) {
        }
        try {
            int index = adItem.getIndex() % adItem.getStandartLabel().length;
            simpleAdItem.setStandartLabel(adItem.getStandartLabel()[index]);
        } catch (Exception e) {
        }
        try {
            int index = adItem.getIndex() % adItem.getBannerImageUrl().length;
            simpleAdItem.setBannerImageUrl(adItem.getBannerImageUrl()[index]);
        } catch (Exception e) {
        }
        try {
            int index = adItem.getIndex() % adItem.getInterstitialImageUrl().length;
            simpleAdItem.setInterstitialImageUrl(adItem.getInterstitialImageUrl()[index]);
        } catch (Exception e) {
        }

        return simpleAdItem;
    }

    /**
     * Advances every ad's rotation index by one, so successive calls cycle through the variants;
     * before any ads load it returns an empty list.
     */
    public static ArrayList<SimpleAdItem> GetSimpleList() {
        ArrayList<SimpleAdItem> simpleAdItems = new ArrayList<>();
        if (AdList == null) {
            return simpleAdItems;
        }
        for (AdItem adItem : AdList) {
            adItem.setIndex(adItem.getIndex() + 1);
            simpleAdItems.add(GetCurrentSimpleItemByIndex(adItem));
        }
        return simpleAdItems;
    }


    /**
     * Blocks until the response body is read and discarded, and swallows every failure without
     * retry; callers run it on a new thread because Android rejects network calls on the main
     * thread.
     */
    private static void UploadStatistic(String stringUrl) {
        try {
            InputStream is = null;
            StringBuilder chaine = new StringBuilder("");
            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = rd.readLine()) != null) {
                chaine.append(line);
            }
            rd.close();
            connection.disconnect();
        } catch (Exception e) {

        }

    }

    /**
     * Reads Session.context on the calling thread, so Initialize must come first.
     */
    public static void TrackImpression(final String adItemId, final String bannerUrl) {

        final String android_id = Settings.Secure.getString(Session.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        new Thread() {
            public void run() {
                // The image id is the second-to-last token after splitting on slashes and dots, so
                // a path ending in banners/42.png yields 42; a URL with fewer than two tokens
                // throws here, ending only this thread.
                String[] tokens = bannerUrl.split("/|\\.");
                String imageId = tokens[tokens.length - 2];
                UploadStatistic(GetImpressionUrl(adItemId, imageId, android_id));
            }
        }.start();

    }

    public static void TrackClick(final AbstractAdItem adItem, final String bannerUrl) {
        final String android_id = Settings.Secure.getString(Session.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Unlike TrackImpression, this parsing runs on the calling thread, so a URL with fewer
        // than two tokens throws to the caller before the request is sent or the page opened.
        String[] tokens = bannerUrl.split("/|\\.");
        final String imageId = tokens[tokens.length - 2];


        new Thread() {
            public void run() {
                UploadStatistic(GetClickUrl(adItem.getId(), imageId, android_id));
            }
        }.start();


        // The click id is a fresh random UUID per call, so repeated clicks on the same banner stay
        // distinct.
        String fullUrl = adItem.getReferenceUrl() + "?android_id=" + android_id + "&banner_id=" + imageId + "&adid=" + adItem.getId() + "&appid=" + AppId + "&click_id=" + UUID.randomUUID();
        Log.d("PROMO", "TRACKINGURL = " + fullUrl);
        // Hands the URL to whichever app handles ACTION_VIEW, using the context given to
        // Initialize.
        Session.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)));


    }

    // Weighted random choice by priority; falls back to the first item
    public static AbstractAdItem GetRandomAd(ArrayList<AdItem> list, boolean simple) {
        // Null for a null or empty list, which the Show methods treat as nothing to display.
        if (list == null || list.isEmpty()) {
            return null;
        }
        int priorityAmount = 0;
        for (AdItem adItem : list) {
            priorityAmount += adItem.getPriority();
        }
        // The number is uniform over 0 to the priority total inclusive, and an ad wins when it
        // falls in that ad's range above the running level. Example: priorities 2 and 3 give total
        // 5 and six outcomes; 1 and 2 pick the first ad, 3 to 5 the second, and 0 matches none.
        int number = (int) (Math.random() * (priorityAmount + 1));
        int level = 0;
        for (AdItem adItem : list) {
            int range = adItem.getPriority();
            if (number > level && number <= level + range) {
                adItem.setIndex(adItem.getIndex() + 1);
                return simple ? GetCurrentSimpleItemByIndex(adItem) : adItem;
            }
            level += range;
        }
        // Reached when the number is 0 or no range contains it, as when every priority is zero;
        // the first ad then wins, so in the example above it is drawn with chance 3 in 6.
        list.get(0).setIndex(list.get(0).getIndex() + 1);
        return simple ? GetCurrentSimpleItemByIndex(list.get(0)) : list.get(0);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, as for any
     * AsyncTask.
     */
    static class GetAdsRequest extends AsyncTask<Void, Void, ArrayList<AdItem>> {
        @Override
        protected ArrayList<AdItem> doInBackground(Void... params) {
            ArrayList<AdItem> adlist = new ArrayList<>();

            // Reset before the request so a reload does not keep ads from an earlier one.
            AdListInterstitialClosable = new ArrayList<>();
            AdListInterstitialUnClosable = new ArrayList<>();
            try {


                InputStream is = null;
                StringBuilder chaine = new StringBuilder();
                URL url = new URL(GetContentUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line = "";
                while ((line = rd.readLine()) != null) {
                    chaine.append(line);

                }
                rd.close();
                connection.disconnect();

                // The body must be a JSON array of objects; a missing required key makes getString
                // or getInt throw, which the outer catch turns into a null result and a failure
                // callback for the whole batch.
                JSONArray baseArray = new JSONArray(chaine.toString());
                for (int i = 0; i < baseArray.length(); i++) {
                    JSONObject jsonAd = (JSONObject) baseArray.get(i);
                    String packageName = jsonAd.getString("app_id");
                    boolean exist = CrossPromo.CheckPackage(packageName);
                    if (!exist) {
                        AdItem adItem = new AdItem();
                        adItem.setPackageName(packageName);
                        adItem.setAdName(jsonAd.getString("name"));
                        adItem.setPriority(jsonAd.getInt("priority"));

                        // countFrequency is the rotation offset for all of this ad's arrays; image
                        // paths get the server address as prefix and labels an empty one.
                        int countFrequency = jsonAd.getInt("countFrequency");
                        adItem.setIndex(-1);

                        adItem.setBigImageUrl(parseArray(jsonAd, "big_image", CrossPromo.SERVER_URL, countFrequency));
                        adItem.setStandartImageUrl(parseArray(jsonAd, "standart_image", CrossPromo.SERVER_URL, countFrequency));
                        adItem.setSmallImageUrl(parseArray(jsonAd, "little_image", CrossPromo.SERVER_URL, countFrequency));
                        adItem.setBannerImageUrl(parseArray(jsonAd, "small_images", CrossPromo.SERVER_URL, countFrequency));
                        adItem.setSmallLabel(parseArray(jsonAd, "little_label", "", countFrequency));
                        adItem.setStandartLabel(parseArray(jsonAd, "standart_label", "", countFrequency));
                        adItem.setBigLabel(parseArray(jsonAd, "big_label", "", countFrequency));
                        adItem.setId(jsonAd.getString("id"));
                        adItem.setInterstitialImageUrl(parseArray(jsonAd, "interstitials_images", CrossPromo.SERVER_URL, countFrequency));

                        adItem.setAppIconUrl(CrossPromo.SERVER_URL + jsonAd.getString("icon"));
                        adItem.setReferenceUrl(jsonAd.getString("url"));
                        // Only the exact string 1 sets a flag and adds the ad to the matching
                        // interstitial list.
                        String interstitial=jsonAd.getString("interstitials_start");
                        if(interstitial!=null&&interstitial.equals("1"))
                        {
                            adItem.setStartInterstitial(true);
                            AdListInterstitialUnClosable.add(adItem);
                        }
                        else
                        {
                            adItem.setStartInterstitial(false);
                        }

                        interstitial=jsonAd.getString("interstitials_scenary");
                        if(interstitial!=null&&interstitial.equals("1"))
                        {
                            adItem.setSceneInterstitial(true);
                            AdListInterstitialClosable.add(adItem);
                        }
                        else
                        {
                            adItem.setSceneInterstitial(false);
                        }
                        adItem.setFlatIconUrl(CrossPromo.SERVER_URL + jsonAd.getString("flat_icon"));

                        // promo_pictures is optional: this inner catch keeps the ad when the key
                        // is absent or malformed, leaving promoCategories null.
                        try
                        {
                            JSONArray promoPictures = jsonAd.getJSONArray("promo_pictures");
                            if(promoPictures!=null&&promoPictures.length()>0)
                            {
                                HashMap<String,String> promoCategories=new HashMap<String, String>();
                                for(int j=0;j<promoPictures.length();j++)
                                {
                                    JSONObject jsonObject=(JSONObject)promoPictures.get(j);
                                    promoCategories.put(jsonObject.getString("label"), CrossPromo.SERVER_URL + jsonObject.getString("image"));
                                }
                                adItem.setPromoCategories(promoCategories);
                            }

                        }
                        catch (JSONException e)
                        {

                        }
                        adlist.add(adItem);
                    }
                }
                return adlist;
            } catch (java.lang.Throwable e) {
                return null;
            }
        }

        // Entries are stored rotated, starting at counter modulo the array length
        private String[] parseArray(JSONObject jsonAd, String label, String prefix, int counter) {
            // Returns null when the label is missing or not an array, and a zero-length array when
            // it is empty.
            try {
                JSONArray jsonArray = jsonAd.getJSONArray(label);
                String[] images = new String[jsonArray.length()];

                // The zero-length check avoids a modulo by zero. Example: three entries with
                // counter 4 start at slot 1, so entries 0, 1 and 2 land in slots 1, 2 and 0.
                int index = jsonArray.length() == 0 ? 0 : counter % jsonArray.length();
                if (prefix == null) {
                    prefix = "";
                }
                for (int j = 0; j < jsonArray.length(); j++) {
                    String tmp = jsonArray.get(j).toString();

                    if (index >= jsonArray.length()) {
                        index = 0;
                    }
                    images[index] = prefix + tmp;
                    index++;
                }

                return images;
            } catch (JSONException e) {
                return null;
            }

        }

        public void onPostExecute(ArrayList<AdItem> response) {
            try {
                PromoCallback promoCallback = Session.getPromoCallback();
                if (response == null) {
                    if (promoCallback != null) {
                        promoCallback.onAdsFailedToLoad();
                    }
                } else if (!response.isEmpty()) {
                    AdList = response;
                    if (promoCallback != null) {
                        promoCallback.onAdsReceived(AdList);
                    }
                }
                // Set even after a failure, so pending interstitials are still tried with whatever
                // lists the fetch built.
                Loaded=true;
                // If both kinds were requested, only the uncancelable one is shown and the
                // cancelable pending flag stays set.
                if(PendingUnCancelableInterstitial)
                {
                    ShowUnCancelableInterstitial();
                }
                else if(PendingCancelableInterstitial)
                {
                    ShowCancelableInterstitial();
                }

            } catch (java.lang.Throwable e) {
            }
        }

    }

    /**
     * Sends the default locale's three-letter language code, such as eng or deu, and falls back to
     * eng when getISO3Language throws for a locale that has none.
     */
    private static String GetContentUrl() {
        String locale = "eng";
        try {
            locale = Locale.getDefault().getISO3Language();
        } catch (java.lang.Throwable e) {

        }
        return String.format(Locale.ENGLISH, CONTENT_URL, AppId, locale);
    }

    public Context getContext() {
        return context;
    }

    private Context context;

    private CrossPromo(Context context) {
        this.context = context;

    }


    /**
     * Must be called before the other methods, which either do nothing without a session or read
     * its context directly; calling again replaces the session and drops its callback but keeps
     * the loaded ads.
     */
    public static void Initialize(Context context, String appId) {
        AppId = appId;
        Session = new CrossPromo(context);
    }

    public static void ShowTransitionInterstitial(PromoFloatingButton promoFloatingButton) {
        if (Session != null) {
            promoFloatingButton.openActivityAnimation();
        }
    }

    public static void ShowCancelableInterstitial() {
        if (Session != null) {

            if(!Loaded)
            {
                PendingCancelableInterstitial=true;
            }
            else
            {
                PendingCancelableInterstitial=false;

                // Null when no ad has the scene flag, and then nothing is shown; the picked ad's
                // rotation index also chooses which interstitial image is sent.
                SimpleAdItem currentAd = (SimpleAdItem)CrossPromo.GetRandomAd(AdListInterstitialClosable, true);
                if (currentAd != null) {
                    Intent intent = new Intent(Session.context, InterstitialActivity.class);
                    intent.putExtra("contentUrl", currentAd.getInterstitialImageUrl());
                    intent.putExtra("referenceUrl", currentAd.getReferenceUrl());
                    Session.context.startActivity(intent);
                }
            }
        }
    }

    public static void ShowUnCancelableInterstitial() {
        if (Session != null) {

            if(!Loaded)
            {
                PendingUnCancelableInterstitial=true;
            }
            else
            {
                PendingUnCancelableInterstitial=false;
                // Draws from ads with the start flag and adds a cancelable extra set to true.
                SimpleAdItem currentAd = (SimpleAdItem)CrossPromo.GetRandomAd(AdListInterstitialUnClosable, true);
                if (currentAd != null) {
                    Intent intent = new Intent(Session.context, InterstitialActivity.class);
                    intent.putExtra("contentUrl", currentAd.getInterstitialImageUrl());
                    intent.putExtra("cancelable", true);
                    intent.putExtra("referenceUrl", currentAd.getReferenceUrl());
                    Session.context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Does nothing before Initialize; each call starts a new request that rebuilds the
     * interstitial lists.
     */
    public static void LoadAds() {
        if (Session != null) {
            new GetAdsRequest().execute();
        }
    }

    /**
     * Returns true unless getPackageInfo throws NameNotFoundException, that is, when the package
     * is installed.
     */
    private static boolean CheckPackage(String packageName) {
        PackageManager pm = Session.context.getPackageManager();
        boolean exist = true;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
        }
        return exist;
    }

}
