/*
 * Tries an ordered array of creative parsers on one payload and returns the first creative that
 * any of them builds, or null if none does.
 */
package com.airpush.injector.internal.parser;

import android.support.annotation.NonNull;

public final class BasicParserManager implements IParserManager {

    @NonNull
    private ICreativeParser[] parsers;

    public BasicParserManager(@NonNull final ICreativeParser[] parsers) {
        this.parsers = parsers;
    }

    @Override
    public final ICreative parse(final byte[] data) {
        ICreative creative = null;
        Object prepared = null;
        for (ICreativeParser parser : parsers) {

            // The raw parse runs only until some parser returns non-null. Each later parser reuses
            // that parsed object, only validating it and trying to build from it.
            if (prepared == null) {
                prepared = parser.parseRaw(data);
            }

            if (prepared == null || !parser.validation(prepared)) {
                continue;
            }

            // A null creative falls through to the next parser instead of ending the search.
            creative = parser.makeCreative(prepared);
            if (creative != null) {
                break;
            }
        }

        return creative;
    }
}
