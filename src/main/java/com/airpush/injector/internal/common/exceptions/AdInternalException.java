package com.airpush.injector.internal.common.exceptions;

/**
 * The ad server answered with a status other than 200.
 */
public class AdInternalException extends AdException {
}
