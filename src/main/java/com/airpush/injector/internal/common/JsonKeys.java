/*
 * Central list of the JSON key names used in ad payloads, kept as protected constants so that
 * subclasses such as VastAdParams can refer to them without qualification. The string values are
 * the names on the wire, so changing one changes which payload field a parser reads.
 */
package com.airpush.injector.internal.common;

public class JsonKeys {
    protected static final String REFRESH_TIME = "refreshtime";
    protected static final String DATA = "data";
    protected static final String TEXT = "text";
    protected static final String TEXT_COLOR = "text_color";
    protected static final String BANNER_BG = "banner_bg";
    protected static final String WIDTH = "width";
    protected static final String HEIGHT = "height";
    protected static final String AD_TYPE = "adtype";
    protected static final String IS_TAG = "istag";
    protected static final String TAG = "tag";
    protected static final String IS_SDK_REDIRECT = "is_sdk_redirect";
    /**
     * VastAdParams reads cld as a long, with a default of 500.
     */
    protected static final String CLICK_DELAY = "cld";
    protected static final String DOUBLE_CLICK = "cldc";
    /**
     * VastAdParams treats cdd as a count of seconds and multiplies it by 1000.
     */
    protected static final String CLOSE_DELAY = "cdd";
    protected static final String AD_IMAGE = "adimage";
    protected static final String ADD_CLOSE = "addClose";
    protected static final String CLOSE_REFRESH_TIME = "crt";
    protected static final String CLICK_REFRESH_TIME = "clkt";
    protected static final String SMS = "sms";
    protected static final String NUMEBR = "number";
    protected static final String CAMPAIGN_ID = "campaignid";
    protected static final String BANNER_TYPE = "banner_type";
    protected static final String CREATIVE_ID = "creativeid";
    protected static final String API_URL = "api_url";
    protected static final String TITLE = "title";
    protected static final String MESSAGE = "message";
    protected static final String URL = "url";
    protected static final String TRACK_URL = "track_url";
    protected static final String IMP_BEACON = "imp_beacon";
    protected static final String CLICK_BEACON = "click_beacon";
    protected static final String IMP_URL = "impurl";
    /**
     * CLOSE_ICON and ENABLE_IFRAME have the same values as the literals "cicon" and "enableIframe"
     * that VastAdParams reads directly.
     */
    protected static final String CLOSE_ICON = "cicon";
    protected static final String ENABLE_IFRAME = "enableIframe";
    protected static final String STATUS = "status";
    protected static final String ERROR = "error";
}
