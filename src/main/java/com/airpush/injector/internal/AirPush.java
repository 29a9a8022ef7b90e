/*
 * Keeps an API key and an app id in process-wide public static fields, which can be read and
 * written directly or through the static accessors.
 */
package com.airpush.injector.internal;

public class AirPush {

    public static String apiKey;
    public static String appId;

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        AirPush.apiKey = apiKey;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        AirPush.appId = appId;
    }
}
