/*
 * Registers InterstitialCreative as the creative class this inflater handles, so code that gathers
 * supported classes can route those creatives here.
 */
package com.airpush.injector.internal.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.airpush.injector.internal.IAdInflater;
import com.airpush.injector.internal.parser.ICreative;

import java.util.List;

public class InterstitialInflater implements IAdInflater {
    @Nullable
    @Override
    public View inflateView(@NonNull ICreative creative, @NonNull View container) {
        return null;
    }

    @Override
    public void getSupportedCreatives(@NonNull List<Class<? extends ICreative>> supportedCreativeList) {
        // Appends to the caller's list instead of replacing it, so one shared list can gather
        // classes from several inflaters.
        supportedCreativeList.add(InterstitialCreative.class);
    }
}
