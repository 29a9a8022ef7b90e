/*
 * Turns a TextBannerCreative into a TextBannerView and registers that creative class in the
 * caller's list of supported creatives.
 */
package com.airpush.injector.internal.banners.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.airpush.injector.internal.IAdInflater;
import com.airpush.injector.internal.parser.ICreative;

import java.util.List;

/**
 * The class represent TextBanner inflater
 */

public class TextBannerInflater implements IAdInflater {

    @Nullable
    @Override
    public View inflateView(@NonNull ICreative creative, @NonNull View container) {
        // Uses the container's own context. The cast throws ClassCastException for any other
        // creative type.
        return new TextBannerView(container.getContext(), (TextBannerCreative) creative);
    }

    @Override
    public void getSupportedCreatives(@NonNull List<Class<? extends ICreative>> supportedCreativeList) {
        supportedCreativeList.add(TextBannerCreative.class);
    }
}
