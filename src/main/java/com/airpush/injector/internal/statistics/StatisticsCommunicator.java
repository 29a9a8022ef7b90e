/*
 * Sends one event as an HTTP request to its URL, with the event's method and the given user agent,
 * writing no body and reporting delivery only for status 200.
 */
package com.airpush.injector.internal.statistics;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Default implementation of statistics communicator.
 */
public final class StatisticsCommunicator implements IStatisticsCommunicator {

    @Override
    public boolean sendEvent(@NonNull final StatisticsEvent event, @NonNull final String userAgent)
            throws IOException {

        final URL url = new URL(event.getUrl());
        final URLConnection conn = url.openConnection();

        try {
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("connection", "close");
            conn.addRequestProperty("User-Agent", userAgent);
            ((HttpURLConnection) conn).setRequestMethod(event.getMethod());
            conn.setUseCaches(false);
            // Output is for POST only: with output on, the platform sends a GET as a POST.
            conn.setDoOutput("POST".equals(event.getMethod()));
            // Connect and read each time out after five seconds. A timeout reaches the caller as
            // an IOException, which Statistics counts as a failed attempt.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // Any status other than 200, including other 2xx codes, returns false, and the event
            // is retried.
            return (((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK);
        } finally {
            ((HttpURLConnection) conn).disconnect();
        }
    }
}
