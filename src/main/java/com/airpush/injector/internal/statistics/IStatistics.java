package com.airpush.injector.internal.statistics;

import android.support.annotation.Nullable;

public interface IStatistics {

    /**
     * Stores the events and sends them to their urls, now or later.
     */
    void logEvent(@Nullable StatisticsEvent... events);
}
