/*
 * Callbacks that script in a web page can make into native code, passing URLs, JSON or property
 * text as strings; MraidView builds an implementation that forwards log text to Logger.
 */
package com.airpush.injector.internal.interstitial;

public interface MraidJsBridge {
    void printJSLog(String logText);

    void setExpandProperties(String props);

    void createCalendarEvent(String eventJSON);

    void close();

    void expand(String url);

    void useCustomClose(boolean useCustomClose);

    void playVideo(String url);

    void storePicture(String url, String name);

    void resize();

    void open(String url);

    void setOrientationProperties(String props);

    void showDialer(String str);

    void sendSms(String number, String body);

    void showLocation(String latitude, String longitude);

    void downloadApp(String url);
}
