/*
 * Turns an HTTP status into pass or fail: only exactly 200 returns normally, and any other code,
 * 204 or 304 included, throws AdInternalException.
 */
package com.airpush.injector.internal.ads.repository;

import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.common.exceptions.AdInternalException;

public class AdStatusValidator {

    public static void validateOrThrow(int status) throws AdException {
        switch (status) {
            case 200:
                return;
            default:
                throw new AdInternalException();
        }
    }
}
