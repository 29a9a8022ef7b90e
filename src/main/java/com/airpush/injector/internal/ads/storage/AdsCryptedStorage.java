/*
 * Storage wrapper that passes every payload through CryptoUtils.xor with the device's ANDROID_ID
 * before writing and after reading, and leaves removal unchanged. A null from the wrapped store
 * stays null and is not transformed.
 */
package com.airpush.injector.internal.ads.storage;

import android.content.Context;
import android.database.SQLException;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.airpush.injector.internal.common.CryptoUtils;
import com.airpush.injector.internal.fabric.IAdRequest;

public class AdsCryptedStorage extends AdsStorageDecorator {

    /**
     * The field is static, so each new instance overwrites the one key that all instances share.
     */
    private static String key;

    public AdsCryptedStorage(Context ctx, IAdsStorage source) {
        super(source);
        key = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public byte[] get(@NonNull IAdRequest req) throws SQLException {
        byte[] raw = super.get(req);
        return raw != null ? CryptoUtils.xor(raw, key) : null;
    }

    @Override
    public void add(@NonNull IAdRequest req, @NonNull byte[] data) throws SQLException {
        super.add(req, CryptoUtils.xor(data, key));
    }

    @Override
    public boolean remove(@NonNull IAdRequest req) throws SQLException {
        return super.remove(req);
    }
}
