/*
 * Performs one ad request through an AdsRepository and turns the raw response bytes into a
 * creative using the caller's parser manager. The repository deletes the stored ad for a request
 * when its response cannot be parsed, and deletes it again after the ad has been shown.
 */
package com.airpush.injector.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.airpush.injector.internal.ads.repository.AdsRepository;
import com.airpush.injector.internal.ads.storage.AdsCryptedStorage;
import com.airpush.injector.internal.ads.storage.AdsDbStorage;
import com.airpush.injector.internal.api.AdsCommunicator;
import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.fabric.IAdRequest;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.parser.IParserManager;

import java.io.IOException;

public final class BasicInternalEntryPoint implements IInternalEntryPoint {

    private AdsRepository adsRepository;

    protected BasicInternalEntryPoint(Context ctx) {
        AdsCommunicator adsCommunicator = new AdsCommunicator();
        // The repository pairs a network communicator with storage in which AdsCryptedStorage
        // wraps AdsDbStorage.
        adsRepository = new AdsRepository(adsCommunicator, new AdsCryptedStorage(ctx, new AdsDbStorage()));
    }

    @Override
    public ICreative requestAd(@NonNull AdRequestConfigBuilder.AdRequestConfig config, @NonNull IParserManager parserManager) throws IOException, AdException {
        IAdRequest request = config.getAdRequest();
        byte[] rawData = adsRepository.requestAd(request);
        ICreative creative;

        // No bytes means no ad; the caller turns the null creative into a NoAdException.
        if (rawData == null) {
            creative = null;
        } else {
            creative = parserManager.parse(rawData);
            if (creative == null) {
                // A response that no parser accepts is deleted from the repository for this
                // request.
                adsRepository.deleteAd(request);
            }
        }
        return creative;
    }

    @Override
    public boolean adShowed(@NonNull AdRequestConfigBuilder.AdRequestConfig config) {
        // Called after a successful prepare, it removes the ad held for the same request.
        return adsRepository.deleteAd(config.getAdRequest());
    }
}
