/*
 * Turns a raw ad-server response into an ImageBannerCreative in three steps the caller runs in
 * order. parseRaw decodes the bytes into JSON, validation checks that the JSON describes a usable
 * image banner, and makeCreative copies the fields out. makeCreative reads the data object without
 * null checks, so it relies on validation having passed. Tracking URLs are built from the api_url
 * template by substituting event codes, and beacon lists fall back to empty arrays.
 */
package com.airpush.injector.internal.banners.image;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.ViewUtils;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.parser.ICreativeParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is implementation of parsing rules from Json to ImageBannerCreative
 */

public class ImageBannerParser implements ICreativeParser<JSONObject> {
    private static final String FILED_TAG = "tag";
    private static final String FILED_STATUS = "status";
    private static final String FILED_MESSAGE = "message";
    private static final String FILED_DATA = "data";

    private static final String FILED_CREATIVE_ID = "creativeid";
    private static final String FILED_CAMPAIGN_ID = "campaignid";
    private static final String FILED_IS_TAG = "istag";
    private static final String FILED_API_URL = "api_url";
    private static final String FILED_AD_TYPE = "adtype";

    private static final String FILED_BANNER_TYPE = "banner_type";
    private static final String FILED_TEXT = "text";
    private static final String FILED_URL = "url";
    private static final String FILED_AD_IMAGE = "adimage";
    private static final String FILED_BANNER_BG = "banner_bg";
    private static final String FILED_REFRESH_TIME = "refreshtime";
    private static final String FILED_IMP_BEACON = "imp_beacon";
    private static final String FILED_CLICK_BEACON = "click_beacon";
    private static final String FILED_TITLE = "title";
    private static final String FILED_TEXT_COLOR = "text_color";
    private static final String FILED_WIDTH = "width";
    private static final String FILED_HEIGHT = "height";

    /**
     * Defaults used when the response omits refreshtime, width or height: 30, and a 320 by 50
     * banner.
     */
    private static final int DEFAULT_REFRESH_AD_TIME = 30;
    private static final int BANNER_HEIGHT_MOBILE = 50;
    private static final int BANNER_WIDTH_MOBILE = 320;

    /**
     * Codes substituted for %event% in api_url to form the click, impression and error tracking
     * URLs.
     */
    private static final int EVENT_BANNER_CLICK = 13;
    private static final int EVENT_BANNER_IMPRESSION = 14;
    private static final int EVENT_BANNER_ERROR = 89;

    @Nullable
    @Override
    public JSONObject parseRaw(@NonNull byte[] raw) {
        JSONObject object = null;
        try {
            // Decodes with the platform default charset. Malformed JSON is swallowed and null is
            // returned, which validation then rejects because it is not a JSONObject.
            object = new JSONObject(new String(raw));
        }catch (JSONException e){
        }
        return object;
    }

    @Override
    public boolean validation(@NonNull Object preparedData) {
        boolean valid = false;

        if (preparedData instanceof JSONObject){
            JSONObject jsonObject = (JSONObject) preparedData;

            try {
                // All five checks must hold: status 200, adtype BAU and message Success in any
                // case, a non-empty data object, and banner_type exactly "image". A missing data
                // object makes optJSONObject return null, so length() throws, the catch below runs
                // and valid stays false.
                valid= jsonObject.optInt(FILED_STATUS, 0) == 200
                    && (jsonObject.optString(FILED_AD_TYPE, "")).equalsIgnoreCase("BAU")
                    && jsonObject.optJSONObject(FILED_DATA).length() != 0
                    && (jsonObject.optString(FILED_MESSAGE, "").equalsIgnoreCase("Success"))
                    && (jsonObject.optString(FILED_BANNER_TYPE, "").equals("image"));

                if(valid) {
                    JSONObject data = jsonObject.optJSONObject(FILED_DATA);

                    // An image banner also needs a non-empty click url and image url, and a
                    // background colour the platform can parse.
                    valid = data != null && !data.optString(FILED_URL,"").isEmpty() && !data.optString(FILED_AD_IMAGE,"").isEmpty()
                            && ViewUtils.isColor(data.optString(FILED_BANNER_BG, "#000000"));
                }
            } catch (Exception e) {
                Logger.logEvent(e.getMessage());
            }
        }

        return valid;
    }

    @Nullable
    @Override
    public ICreative makeCreative(@NonNull JSONObject preparedData) {
        ImageBannerCreative creative = new ImageBannerCreative();

        // refreshtime is read from the top level, not from data; when it is absent the value
        // becomes 30.
        creative.setRefreshTime(preparedData.optInt(FILED_REFRESH_TIME, DEFAULT_REFRESH_AD_TIME));

        // This is non-null only because validation checked it; calling makeCreative without
        // validation risks a NullPointerException.
        JSONObject data = preparedData.optJSONObject(FILED_DATA);

        creative.setUrl(data.optString(FILED_URL,""));
        creative.setAdImageUrl(data.optString(FILED_AD_IMAGE,""));
        // Absent fields take defaults: a black background and a 320 by 50 size.
        creative.setBannerBackgroundColor(data.optString(FILED_BANNER_BG, "#000000"));
        creative.setWidth(data.optInt(FILED_WIDTH, BANNER_WIDTH_MOBILE));
        creative.setHeight(data.optInt(FILED_HEIGHT, BANNER_HEIGHT_MOBILE));

        creative.setApiUrl(data.optString(FILED_API_URL,""));
        // With no api_url the three own-server event URLs stay null. For example, api_url
        // "track?e=%event%" yields click "track?e=13", impression "track?e=14" and error
        // "track?e=89".
        if (!creative.getApiUrl().isEmpty()){
            creative.setApClickEvent(prepareEvent(creative.getApiUrl(), String.valueOf(EVENT_BANNER_CLICK)));
            creative.setApImpressionEvent(prepareEvent(creative.getApiUrl(), String.valueOf(EVENT_BANNER_IMPRESSION)));
            creative.setApErrorEvent(prepareEvent(creative.getApiUrl(), String.valueOf(EVENT_BANNER_ERROR)));
        }

        creative.setTpImpressionEvents(parseThirdPartyEvents(FILED_IMP_BEACON, data));
        creative.setTpClickEvents(parseThirdPartyEvents(FILED_CLICK_BEACON, data));

        return creative;
    }

    private String prepareEvent(String imp_url, String event) {
        // Replaces every occurrence of the placeholder. A template without it is returned
        // unchanged, so all three events then share one URL.
        if(imp_url.contains("%event%"))
            return imp_url.replace("%event%", event);

        return imp_url;
    }

    @NonNull
    private String[] parseThirdPartyEvents(String key, JSONObject jsonObject) {
        String[] raw;
        try {
            // A missing key, a non-array value or a bad element throws JSONException. The whole
            // list is then replaced by an empty array rather than kept partly filled.
            JSONArray jsonArr = jsonObject.getJSONArray(key);
            raw = new String[jsonArr.length()];
            for (int i=0; i<jsonArr.length(); i++){
                raw[i] = jsonArr.getString(i);
            }
        }catch (JSONException e){
            raw = new String[0];
        }

        return raw;
    }
}
