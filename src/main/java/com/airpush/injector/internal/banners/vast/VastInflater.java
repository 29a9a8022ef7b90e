/*
 * Turns a video creative into a view. inflateView chooses VastWebView or VastNativeView from the
 * creative's player type, using the context of the view it is passed. getSupportedCreatives adds
 * the video creative class to the list it is given.
 */
package com.airpush.injector.internal.banners.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.airpush.injector.internal.IAdInflater;
import com.airpush.injector.internal.banners.vast.models.VastVideoParams;
import com.airpush.injector.internal.parser.ICreative;

import java.util.List;

public class VastInflater implements IAdInflater {
    /**
     * The creative is cast to VastCreative, so any other type throws ClassCastException.
     */
    @Nullable
    @Override
    public View inflateView(@NonNull ICreative creative, @NonNull View v) {
        // Player type 0 plays in a web view, anything else in the native player
        return (((VastCreative)creative).getVideoParams().getPlayerType() == VastVideoParams.WEB) ?
                new VastWebView(v.getContext(), (VastCreative)creative) : new VastNativeView(v.getContext(), (VastCreative)creative);
    }

    @Override
    public void getSupportedCreatives(@NonNull List<Class<? extends ICreative>> supportedCreativeList) {
        supportedCreativeList.add(VastCreative.class);
    }
}
