package com.airpush.injector.internal;

/**
 * Class for listen different Ad events.
 */

public interface IAdEventsListener {
    /**
     * Delivered on the main thread once an ad is prepared.
     */
    void onAd();
    /**
     * Delivered on the request's worker thread.
     */
    void onError(Exception e);
}
