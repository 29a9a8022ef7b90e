/*
 * Wraps another event storage: each event's URL is passed through CryptoUtils.xor with a
 * device-derived key and Base64-encoded before storing, and reversed on read. Method, attempt
 * count and id are copied unchanged, and remove, increment and timestamp calls pass straight
 * through.
 */
package com.airpush.injector.internal.statistics;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.airpush.injector.internal.common.CryptoUtils;

/**
 * Crypted storage for statistics events.
 */
public class StatisticsCryptedStorage implements IStatisticsStorage {

    /**
     * Inner storage that only ever receives encoded URLs.
     */
    IStatisticsStorage dbStorage;
    private String key;

    public StatisticsCryptedStorage(@NonNull final Context ctx,
                                    @NonNull final IStatisticsStorage dbStorage) {

        this.dbStorage = dbStorage;
        // The key is the device's ANDROID_ID setting with a fixed suffix. The same key is used by
        // add and getOldestEvent.
        this.key = Settings.Secure.getString(
                ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "VB76tr^%g";
    }

    @Override
    public void add(@NonNull final StatisticsEvent event) {
        // crypt url
        final String cryptedUrl = Base64.encodeToString(CryptoUtils.xor(event.getUrl().getBytes(), key), Base64.DEFAULT);

        if (cryptedUrl != null) {
            // A new event object carries the encoded URL, so the caller's event keeps its plain
            // URL.
            dbStorage.add(
                    new StatisticsEvent(cryptedUrl, event.getMethod(),
                            event.getSendAttemptsCount(), event.getId()));
        }
    }

    @Override
    public boolean remove(final int eventId) {
        return dbStorage.remove(eventId);
    }

    @Override
    public StatisticsEvent getOldestEvent() {
        StatisticsEvent event;

        final StatisticsEvent rawEvent = dbStorage.getOldestEvent();
        // An empty inner storage yields null, which Statistics reads as nothing left to send.
        if (rawEvent == null) {
            event = null;
        } else {
            // decrypt url
            final String url = new String(CryptoUtils.xor(Base64.decode(rawEvent.getUrl(), Base64.DEFAULT), key));

            // The returned event holds the decoded URL while the stored row stays encoded.
            event = new StatisticsEvent(url, rawEvent.getMethod(),
                    rawEvent.getSendAttemptsCount(), rawEvent.getId());
        }

        return event;
    }

    @Override
    public void incrementSendAttemptsCount(final int eventId) {
        dbStorage.incrementSendAttemptsCount(eventId);
    }

    @Override
    public void updateCreatedAtToNow(int eventId) {
        dbStorage.updateCreatedAtToNow(eventId);
    }

}
