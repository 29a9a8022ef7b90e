package com.airpush.injector.internal.common;

public class NetworksMethods {

    /**
     * The HTTP method of a stored statistics event: POST, or else GET.
     */
    public static String fromString(String method) {
        return "POST".equalsIgnoreCase(method) ? "POST" : "GET";
    }
}
