package com.airpush.injector.internal;

/**
 * Class for listen different banner events.
 *
 * @see IAdEventsListener
 */

public interface BannerEventsListener extends IAdEventsListener {
    /**
     * On this callback banner can be refreshed
     */
    void timeToRefresh();
}
