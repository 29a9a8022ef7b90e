package com.airpush.injector.internal.common.old;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and app fields of an ad request, read through Util.
 */
public class Data {

    public Data(Context ctx) {
        new Util(ctx);
    }

    /**
     * The form fields of an ad request: the api key and app id, then what Util reports about the
     * SDK, the device, its screen and its connection. Runs on the request's worker thread.
     */
    public static Map<String, String> setValues(Context ctx, String apiKey, String appId) {
        Util.setApiKey(apiKey);
        Map<String, String> values = new HashMap<>();
        values.put("apikey", apiKey);
        values.put("appid", appId);
        values.put("sdkversion", Util.getSDKVersion());
        values.put("packagename", Util.getPackageName(ctx));
        values.put("appname", Util.getAppName(ctx));
        values.put("session_id", Util.getSESSION_ID());
        values.put("android_id_md5", Util.getAndroidIdinMd5(ctx));
        values.put("android_id_sha", Util.getAndroidIdinSHA(ctx));
        values.put("advertiser_id", Util.getAdvertiser_id(ctx));
        values.put("manufacturer", Util.getManufacturer());
        values.put("model", Util.getPhoneModel());
        values.put("os_version", Util.getVersion());
        values.put("language", Util.getLanguage());
        values.put("carrier", Util.getCarrier(ctx));
        values.put("network_operator", Util.getNetworkOperator(ctx));
        values.put("connection_type", String.valueOf(Util.getConnectionType(ctx)));
        values.put("network_subtype", Util.getNetworksubType(ctx));
        values.put("screen_size", Util.getScreen_size(ctx));
        values.put("screen_dpi", Util.getScreenDpi(ctx));
        values.put("tablet", String.valueOf(Util.isTablet(ctx)));
        values.put("latitude", Util.getLatitude());
        values.put("longitude", Util.getLongitude());
        return values;
    }
}
