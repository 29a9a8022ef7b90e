/*
 * Source of raw ad bytes for a request; failures surface as IOException or AdException.
 */
package com.airpush.injector.internal.ads.repository;

import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.fabric.IAdRequest;

import java.io.IOException;

public interface IAdsRepository {

    byte[] requestAd(IAdRequest req) throws IOException, AdException;
}
