/*
 * Parses an ad-settings payload that arrives XML-escaped: the constructor unescapes the text,
 * parses it as a JSON object, and copies each known key into a field. Whenever a key is missing or
 * JSON null, a default takes its place. After construction the object is only read, through its
 * getters. Keys inherited from JsonKeys are read by constant and the rest by string literal.
 */
package com.airpush.injector.internal.banners.vast.models;

import com.airpush.injector.internal.common.JsonKeys;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class VastAdParams extends JsonKeys {

    private String adtype;

    private int refreshTime;

    private int closeRefreshTime;

    private int clickRefreshTime;

    private boolean sdkRedirect;

    private long delay;

    private int doubleClick;

    private long closeDelay;

    private boolean addClose;

    private int contentBar;

    private String adparams;

    private String cicon;

    private String videoPlayerBG;

    private int tagTypeContentbar;

    private int tagTypeEndcard;

    private int playerHeight;

    private int contentBarHeight;

    private int enableIframe;

    private String trackUrl;

    /**
     * Boxed so that a missing "optout" key stays null, which callers can tell apart from an
     * explicit false.
     */
    private Boolean optOut;

    /**
     * Throws JSONException when the unescaped text is not a JSON object, or when a present key
     * holds a value of the wrong type, such as a non-numeric refresh time; no object is produced
     * in that case.
     */
    public VastAdParams(String xmlResult) throws JSONException {
        playerHeight = 180;
        contentBarHeight = 50;
        enableIframe = 0;
        // Entities must be unescaped before parsing; otherwise quotes arrive as &quot; and the
        // text is not valid JSON.
        xmlResult = unescapeXMLChars(xmlResult);
        final JSONObject jsonObject = new JSONObject(xmlResult);

        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // falls back to the value before the colon.
        this.adtype = jsonObject.isNull(AD_TYPE) ? null : jsonObject.getString(AD_TYPE);
        // The three refresh intervals each default to 45 when not supplied.
        this.refreshTime = jsonObject.isNull(REFRESH_TIME) ? 45 : jsonObject.getInt(REFRESH_TIME);
        this.closeRefreshTime = jsonObject.isNull(CLOSE_REFRESH_TIME) ? 45 : jsonObject.getInt(CLOSE_REFRESH_TIME);
        this.clickRefreshTime = jsonObject.isNull(CLICK_REFRESH_TIME) ? 45 : jsonObject.getInt(CLICK_REFRESH_TIME);

        // Redirect handling and the close control are on by default, so only an explicit false
        // turns them off.
        this.sdkRedirect = jsonObject.isNull(IS_SDK_REDIRECT) ? true : jsonObject.getBoolean(IS_SDK_REDIRECT);
        this.delay = jsonObject.isNull(CLICK_DELAY) ? 500 : jsonObject.getLong(CLICK_DELAY);
        this.doubleClick = jsonObject.isNull(DOUBLE_CLICK) ? 0 : jsonObject.getInt(DOUBLE_CLICK);
        // The payload gives the close delay in seconds and it is stored in milliseconds: cdd 3
        // yields 3000, while a missing cdd yields 1000, one second. Multiplying by 1000L widens to
        // long before the product is formed, so large values do not overflow an int.
        this.closeDelay = jsonObject.isNull(CLOSE_DELAY) ? 1000 : jsonObject.getInt(CLOSE_DELAY) * 1000L;
        this.addClose = jsonObject.isNull(ADD_CLOSE) ? true : jsonObject.getBoolean(ADD_CLOSE);

        this.contentBar = (jsonObject.isNull("contentBar")) ? 0 : jsonObject.getInt("contentBar");
        this.adparams = jsonObject.isNull("adparams") ? null : jsonObject.getString("adparams");
        this.cicon = jsonObject.isNull("cicon") ? null : jsonObject.getString("cicon");
        this.videoPlayerBG = jsonObject.isNull("videoBg") ? null : jsonObject.getString("videoBg");
        this.tagTypeContentbar = (jsonObject.isNull("istagContentbar")) ? 0 : jsonObject.getInt("istagContentbar");
        this.tagTypeEndcard = (jsonObject.isNull("istagEndcard")) ? 0 : jsonObject.getInt("istagEndcard");
        // When these keys are absent, the 180 and 50 set at the top of the constructor are
        // overwritten with the same defaults.
        this.playerHeight = (jsonObject.isNull("playerHeight")) ? 180 : jsonObject.getInt("playerHeight");
        this.contentBarHeight = (jsonObject.isNull("contentBarHeight")) ? 50 : jsonObject.getInt("contentBarHeight");
        this.enableIframe = (jsonObject.isNull("enableIframe")) ? 0 : jsonObject.getInt("enableIframe");
        this.trackUrl = (jsonObject.isNull(TRACK_URL)) ? null : jsonObject.getString(TRACK_URL);
        // Left unassigned when the key is absent, so getOptOut returns null.
        if (!jsonObject.isNull("optout")) {
            this.optOut = jsonObject.getBoolean("optout");
        }
    }

    public String getAdtype() {
        return adtype;
    }

    public String getAdparams() {
        return adparams;
    }

    public boolean isSdkRedirect() {
        return sdkRedirect;
    }

    public String getVideoPlayerBG() {
        return videoPlayerBG;
    }

    public String getCicon() {
        return cicon;
    }

    public long getDelay() {
        return delay;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public int getCloseRefreshTime() {
        return closeRefreshTime;
    }

    public int getClickRefreshTime() {
        return clickRefreshTime;
    }

    public int getDoubleClick() {
        return doubleClick;
    }

    public long getCloseDelay() {
        return closeDelay;
    }

    public boolean isAddClose() {
        return addClose;
    }

    public int getContentBar() {
        return contentBar;
    }

    public int getTagTypeEndcard() {
        return tagTypeEndcard;
    }

    public int getTagTypeContentbar() {
        return tagTypeContentbar;
    }

    public int getPlayerHeight() {
        return playerHeight;
    }

    public int getContentBarHeight() {
        return contentBarHeight;
    }

    public int getEnableIframe() {
        return this.enableIframe;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public Boolean getOptOut() {
        return optOut;
    }

    /**
     * replaceAll takes regex patterns, but these contain no special characters and match
     * literally. "&amp;" is replaced last, so "&amp;quot;" ends up as "&quot;" rather than a quote
     * character.
     */
    private String unescapeXMLChars(String str) {
        return str.replaceAll("&apos;", "\'")
                .replaceAll("&quot;", "\"")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&");
    }
}
