/*
 * Serves ad bytes for a request, trying the cache first. A stored copy is returned if one exists;
 * otherwise the communicator fetches the ad, its status is checked, and the body is stored before
 * it is returned. Storage SQLExceptions are printed and swallowed, so a broken cache only costs a
 * network call.
 */
package com.airpush.injector.internal.ads.repository;

import android.database.SQLException;

import com.airpush.injector.internal.ads.storage.IAdsStorage;
import com.airpush.injector.internal.api.CommunicatorResponse;
import com.airpush.injector.internal.api.ICommunicator;
import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.fabric.IAdRequest;

import java.io.IOException;

public final class AdsRepository implements IAdsRepository {


    private IAdsStorage storage;
    private ICommunicator communicator;

    public AdsRepository(ICommunicator communicator, IAdsStorage storage) {
        this.storage  = storage;
        this.communicator = communicator;
    }

    @Override
    public byte[] requestAd(IAdRequest req) throws IOException, AdException {

        byte[] ad = null;
        try {
            ad = storage.get(req);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        if (ad == null) {
            CommunicatorResponse apiResp = communicator.requestAd(req);
            // Validation runs before add, so a non-200 response throws and its body is never
            // cached.
            AdStatusValidator.validateOrThrow(apiResp.getResponseCode());

            try {
                storage.add(req, apiResp.getBody());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            ad = apiResp.getBody();
        }
        return ad;
    }

    public boolean deleteAd(IAdRequest req) {
        try {
            // Returns false both when no entry matched and when the storage threw.
            return storage.remove(req);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
