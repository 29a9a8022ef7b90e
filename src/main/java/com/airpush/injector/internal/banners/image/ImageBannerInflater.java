/*
 * Turns an ImageBannerCreative into its view and adds that creative type to the caller's list of
 * supported creatives.
 */
package com.airpush.injector.internal.banners.image;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.airpush.injector.internal.IAdInflater;
import com.airpush.injector.internal.parser.ICreative;

import java.util.List;

/**
 * The class represent ImageBanner inflater
 */

public class ImageBannerInflater implements IAdInflater {

    @Nullable
    @Override
    public View inflateView(@NonNull ICreative creative, @NonNull View container) {
        // Builds the view on the application context rather than the container's. The cast throws
        // ClassCastException if any other creative type is passed.
        return new ImageBannerView(container.getContext().getApplicationContext(), (ImageBannerCreative) creative);
    }

    @Override
    public void getSupportedCreatives(@NonNull List<Class<? extends ICreative>> supportedCreativeList) {
        supportedCreativeList.add(ImageBannerCreative.class);
    }
}
