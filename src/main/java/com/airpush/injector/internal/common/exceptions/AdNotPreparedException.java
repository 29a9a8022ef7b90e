package com.airpush.injector.internal.common.exceptions;

/**
 * The ad is not ready to be shown.
 */
public class AdNotPreparedException extends AdException {
}
