/*
 * Holds one event to report: its target URL, HTTP method, storage id and count of failed send
 * attempts. The factory methods accept only strings that java.net.URL can parse and fix the
 * method: POST for ad events, GET for third-party events. Storages rebuild events through the
 * four-argument constructor to carry the id and attempt count.
 */
package com.airpush.injector.internal.statistics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

public class StatisticsEvent {

    private String url;
    private String method;

    /**
     * Zero for a newly created event; a real id appears only on events rebuilt from storage.
     */
    private int id = 0;
    private int sendAttemptsCount = 0;

    protected StatisticsEvent(@NonNull final String url, final String method) {
        this.url = url;
        this.method = method;
    }

    protected StatisticsEvent(@NonNull final String url, final String method,
                              final int sendAttemptsCount, final int id) {

        this.url = url;
        this.method = method;
        this.sendAttemptsCount = sendAttemptsCount;
        this.id = id;
    }

    /**
     * Creates StatisticsEvent of AirPush ad. Valid URL present url is required.
     */
    @Nullable
    public static StatisticsEvent createAirPushEvent(@NonNull final String url) {
        try {
            // Built only to check that the string parses. Text with no protocol, such as
            // "host/path", returns null.
            final URL urlObj = new URL(url);
        } catch (final MalformedURLException e) {
            return null;
        }

        // POST, so the communicator turns on output for this request.
        return new StatisticsEvent(url, "POST");
    }

    /**
     * Creates StatisticsEvent of third-party ad. Valid URL present url is required.
     */
    @Nullable
    public static StatisticsEvent createThirdPartyEvent(@NonNull final String url) {
        try {
            final URL urlObj = new URL(url);
        } catch (final MalformedURLException e) {
            return null;
        }

        // GET, so the communicator leaves output off.
        return new StatisticsEvent(url, "GET");
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    public int getId() {
        return id;
    }

    public int getSendAttemptsCount() {
        return sendAttemptsCount;
    }
}
