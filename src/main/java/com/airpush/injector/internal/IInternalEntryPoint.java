package com.airpush.injector.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.parser.IParserManager;

import java.io.IOException;

/**
 * Defines provider, which can be used in AdVisualizator for call
 * requestAd method in ads.
 *
 */
public interface IInternalEntryPoint {

    /**
     * Request ad to AdProvider
     *
     * @param provider            {@link IParserManager}
     * @param adRequestConfig
     * @return      {@link ICreative}, obtained from server
     * @throws {@link IOException}
     * @throws {@link AdException}
     */
    @Nullable
    ICreative requestAd(@NonNull final AdRequestConfigBuilder.AdRequestConfig adRequestConfig,
                        @NonNull final IParserManager provider) throws IOException, AdException;

    /**
     * Request to AdProvider, that ad was showed
     *
     * @param adRequestConfig
     * @return      is request successful
     */
    boolean adShowed(@NonNull final AdRequestConfigBuilder.AdRequestConfig adRequestConfig);

}
