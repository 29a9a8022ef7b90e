/*
 * Base wrapper that forwards each storage call unchanged to the store given at construction.
 * Subclasses override a method, change the data, and call super, so the inner store still does the
 * actual work.
 */
package com.airpush.injector.internal.ads.storage;

import android.support.annotation.NonNull;

import com.airpush.injector.internal.fabric.IAdRequest;

public class AdsStorageDecorator implements IAdsStorage {

    private IAdsStorage wrapped;

    public AdsStorageDecorator(IAdsStorage source) {
        wrapped = source;
    }

    @Override
    public byte[] get(@NonNull IAdRequest req) {
        return wrapped.get(req);
    }

    @Override
    public void add(@NonNull IAdRequest req, @NonNull byte[] data) {
        wrapped.add(req, data);
    }

    @Override
    public boolean remove(@NonNull IAdRequest req) {
        return wrapped.remove(req);
    }
}
