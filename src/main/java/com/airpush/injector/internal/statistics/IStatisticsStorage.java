package com.airpush.injector.internal.statistics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The queue of events not sent yet, oldest first; each stored event gets its own id.
 */
public interface IStatisticsStorage {

    void add(@NonNull StatisticsEvent event);

    boolean remove(int eventId);

    @Nullable
    StatisticsEvent getOldestEvent();

    void incrementSendAttemptsCount(int eventId);

    void updateCreatedAtToNow(int eventId);
}
