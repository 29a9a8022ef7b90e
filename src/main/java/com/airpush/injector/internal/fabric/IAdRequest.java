package com.airpush.injector.internal.fabric;

import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * IAdRequest is helper to transfer data for SDK.
 * This interface does:
 *     1. HTTP request settings.
 *     2. Directly compression and decompression data for type request.
 */
public interface IAdRequest {
    /**
     * Method to get URL for current creature
     * @return URL for current request
     * @throws MalformedURLException
     */
    @NonNull URL getUrl() throws MalformedURLException;

    /**
     * Method returns method for request
     * @return request method
     */
    @NonNull String getMethod();

    /**
     * Method returns request body which be send
     * @return body
     */
    @NonNull byte[] getRequestBody();

    /**
     * Method decompresses data for request.
     * Method should be reverted compress method.
     * @param body Compressed data for request
     * @return Not compressed data
     */
    @NonNull byte[] decompress(byte[] body);


    /**
     * Method returns request headers list for request
     * @return headers for request
     */
    @NonNull HashMap<String, String> getHeaders();

    /**
     * Method compress data with some algorithm.
     * Method should be reverted decompress method.
     * @param body request body
     * @return compressed data
     */
    @NonNull byte[] compress(@NonNull byte[] body);
}
