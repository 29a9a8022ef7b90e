/*
 * Queues statistics events in storage and sends them one at a time, oldest first, each on a new
 * background thread. logEvent stores every non-null event and then starts a send chain; an atomic
 * flag keeps at most one chain active at a time. Each step either removes a sent event and moves
 * straight on to the next, or on failure raises its attempt count, moves its timestamp to now and
 * retries after half a minute. With no network the chain waits ten minutes. Events at the attempt
 * limit are deleted unsent. init must run before getInstance.
 */
package com.airpush.injector.internal.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.airpush.injector.internal.common.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores statistics events in the local storage and sends them, retrying later if sending fails
 * or internet is not available.
 */
public final class Statistics implements IStatistics {
    /**
     * Attempts start at 0 and rise by one per failure, so after the third failure the count is 3
     * and the event is deleted on its next turn: at most three sends per event.
     */
    @VisibleForTesting
    static final int MAX_SEND_ATTEMPTS_COUNT = 3;

    private static final long MINUTE = 60 * 1000;

    private static IStatistics instance;

    private IStatisticsStorage storage;
    private IStatisticsCommunicator communicator;
    /**
     * True while one event is being handled; a second chain cannot start until it is cleared.
     */
    private AtomicBoolean isInProgress = new AtomicBoolean(false);
    /**
     * Delayed retries run on the main thread, and each one starts a new worker thread through
     * sendExistedEvents.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context ctx;

    private Statistics(@NonNull final Context ctx,
                       @NonNull final IStatisticsStorage storage,
                       @NonNull final IStatisticsCommunicator communicator) {
        this.storage = storage;
        this.communicator = communicator;
        this.ctx = ctx;
    }

    /**
     * Once an instance exists, later calls do nothing, so the first context passed is the one
     * kept. The encrypting storage wraps the database storage.
     */
    public static synchronized void init(@NonNull final Context ctx) {
        if (instance == null) {
            final IStatisticsCommunicator communicator = new StatisticsCommunicator();

            final StatisticsCryptedStorage cryptStatStorage =
                    new StatisticsCryptedStorage(ctx, new StatisticsDbStorage(ctx));

            instance = new Statistics(ctx, cryptStatStorage, communicator);
        }
    }

    public static synchronized IStatistics getInstance() {
        if (instance == null) {
            throw new IllegalStateException(Statistics.class.getSimpleName()
                    + " is not initialized, call init(Context ctx, IStatisticsStorage storage, IStatisticsCommunicator communicator) method first.");
        }
        return instance;
    }

    @Override
    public void logEvent(@Nullable final StatisticsEvent... event) {
        if (event == null || event.length == 0) {
            return;
        }

        for (StatisticsEvent el : event) {
            if (el != null) {
                storage.add(el);
            }
        }

        sendExistedEvents();
    }

    private void sendExistedEvents() {
        // If a chain already holds the flag this returns at once. The running chain calls this
        // method again after each event, which picks up rows added in the meantime.
        if (isInProgress.compareAndSet(false, true)) {
            final StatisticsEvent event = storage.getOldestEvent();
            if (event == null) {
                // Storage is empty: release the flag so the next logEvent can start a chain.
                isInProgress.set(false);
                return;
            }

            final Runnable asyncTask = new Runnable() {
                @Override
                public void run() {

                    // The event has used up its attempts: drop it without sending and go on to the
                    // next one.
                    if (event.getSendAttemptsCount() >= MAX_SEND_ATTEMPTS_COUNT) {
                        storage.remove(event.getId());
                        isInProgress.set(false);
                        sendExistedEvents();
                    } else if (!NetworkUtils.isInternetAvailable(ctx)) {
                        isInProgress.set(false);
                        // The flag is cleared before waiting, so events logged during the ten
                        // minutes can still try a send at once.
                        sendExistedEventsAfterDelay(10 * MINUTE);
                    } else {
                        try {

                            final boolean sended =
                                    communicator.sendEvent(event, NetworkUtils.getUserAgent(ctx));

                            if (sended) {
                                storage.remove(event.getId());
                                isInProgress.set(false);
                                sendExistedEvents();
                                return;
                            }
                        } catch (IOException e) {
                            // An I/O error, such as a timeout, takes the same retry path as a
                            // reply other than 200.
                            e.printStackTrace();
                        }

                        storage.incrementSendAttemptsCount(event.getId());
                        // The new timestamp moves the event to the back of the oldest-first order,
                        // so other events get a turn before it is retried.
                        storage.updateCreatedAtToNow(event.getId());
                        isInProgress.set(false);
                        sendExistedEventsAfterDelay(MINUTE / 2);
                    }
                }
            };

            new Thread(asyncTask).start();
        }
    }

    private void sendExistedEventsAfterDelay(final long delayMills) {
        // Keeps at most one pending delayed retry. Posting a new one drops any earlier one, so a
        // half-minute wait can replace a ten-minute one and the other way round.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendExistedEvents();
            }
        }, delayMills);
    }
}
