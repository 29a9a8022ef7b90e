/*
 * Keyed store for ad payloads: get returns null on a miss, and remove reports whether anything was
 * deleted.
 */
package com.airpush.injector.internal.ads.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.fabric.IAdRequest;

public interface IAdsStorage {

    @Nullable
    byte[] get(@NonNull IAdRequest req);

    void add(@NonNull IAdRequest req, @NonNull byte[] data);

    boolean remove(@NonNull IAdRequest req);
}
