/*
 * All three methods have empty bodies, so every call discards its argument.
 */
package com.airpush.injector.internal.common;

public class Logger {
    public static void logEvent(String event) {

    }

    public static void logError(String message) {

    }

    public static void logError(Exception ex) {

    }
}
