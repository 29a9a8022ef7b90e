/*
 * Stand-in for Fabric, which no registry serves: a plain stand-in that only remembers that it
 * was started.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
