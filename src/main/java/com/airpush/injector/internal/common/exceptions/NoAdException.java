package com.airpush.injector.internal.common.exceptions;

/**
 * The reply held no ad that a parser accepts.
 */
public class NoAdException extends AdException {
}
