/*
 * Carries the result of one ad request from an ICommunicator: the raw body bytes, the response
 * code and the header map. Each is stored as given and returned by reference from its getter.
 */
package com.airpush.injector.internal.api;

import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * Simple holder for response data
 */

public final class CommunicatorResponse {

    @NonNull
    private byte[] body;

    private int responseCode;

    @NonNull
    private HashMap<String, String> headers;

    public CommunicatorResponse(@NonNull byte[] body, int responseCode, @NonNull HashMap<String, String> headers) {
        this.body = body;
        this.responseCode = responseCode;
        this.headers = headers;
    }

    @NonNull public byte[] getBody() {
        return body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull public HashMap<String, String> getHeaders() {
        return headers;
    }
}
