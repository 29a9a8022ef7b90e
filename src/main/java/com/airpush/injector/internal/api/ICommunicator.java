package com.airpush.injector.internal.api;

import com.airpush.injector.internal.fabric.IAdRequest;

import java.io.IOException;

/**
 * The API for receive data from ad server
 */

public interface ICommunicator {

    /**
     * Failures to reach or read from the ad server are thrown as IOException.
     */
    CommunicatorResponse requestAd(IAdRequest request) throws IOException;
}
