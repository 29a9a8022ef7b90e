package com.airpush.injector.internal.statistics;

import android.support.annotation.NonNull;

import java.io.IOException;

public interface IStatisticsCommunicator {

    /**
     * Sends one event; true when the server took it.
     */
    boolean sendEvent(@NonNull StatisticsEvent event, @NonNull String userAgent) throws IOException;
}
