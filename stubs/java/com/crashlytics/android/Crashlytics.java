/*
 * Stand-in for Crashlytics, which no registry serves: a plain stand-in with the members the app
 * calls. Nothing is reported anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
    }
}
