package com.airpush.injector.internal.parser;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Incapsulate logic of parsing and creative creation for specific creative type.
 * @param <PD> - parsed data type.
 */
public interface ICreativeParser<PD> {

    /**
     * Takes Object because the manager passes whatever an earlier parser produced, not necessarily
     * PD.
     */
    boolean validation(@NonNull final Object rawData);

    /**
     * Returns null when the bytes are not in this parser's format, so the next parser tries its
     * own parse.
     */
    @Nullable PD parseRaw(@NonNull final byte[] rawData);

    /**
     * Called only after validation passed. Null means no creative, and the manager moves on.
     */
    @Nullable ICreative makeCreative(@NonNull final PD validatedData);
}
