package com.airpush.injector.internal.common.exceptions;

/**
 * Why no ad could be requested, parsed, prepared or shown.
 */
public class AdException extends Exception {

    public AdException() {
    }

    public AdException(String message) {
        super(message);
    }
}
