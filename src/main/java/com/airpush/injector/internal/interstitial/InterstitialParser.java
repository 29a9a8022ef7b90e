/*
 * Turns raw response bytes into a JSONObject for the interstitial path; bad JSON is printed and
 * gives null, which later steps must accept.
 */
package com.airpush.injector.internal.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.parser.ICreativeParser;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialParser implements ICreativeParser<JSONObject> {
    @Nullable
    @Override
    public JSONObject parseRaw(@NonNull byte[] raw) {
        JSONObject ret = null;
        try {
            // new String(raw) decodes with the platform default charset, and the text must be a
            // JSON object: "{}" parses, but "[]" or "" throws JSONException and leaves ret null.
            ret = new JSONObject(new String(raw));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean validation(@NonNull Object preparedData) {
        return false;
    }

    @Nullable
    @Override
    public ICreative makeCreative(@NonNull JSONObject preparedData) {
        return null;
    }
}
