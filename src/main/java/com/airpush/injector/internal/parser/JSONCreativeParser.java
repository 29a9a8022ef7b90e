/*
 * Supplies the raw-parse step for JSON-based creative parsers: the bytes are read as text and
 * parsed into a JSON object, leaving validation and creative building to subclasses.
 */
package com.airpush.injector.internal.parser;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incapsulate json parsing logic.
 */
public abstract class JSONCreativeParser implements ICreativeParser<JSONObject> {

    @Override
    @Nullable
    public final JSONObject parseRaw(@NonNull final byte[] rawData) {
        // new String(byte[]) decodes with the platform default charset.
        final String string = new String(rawData);
        JSONObject result;

        try {
            result = new JSONObject(string);
        } catch (JSONException e) {
            // Malformed JSON gives null, which the parser manager treats as no parsed data and
            // hands to the next parser.
            result = null;
        }
        return result;
    }

}
