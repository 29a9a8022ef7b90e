/*
 * Keeps a static flag that pull sets true only when given this class's fully qualified name, and
 * run calls TaskFullErrorReceiver.onReceive directly with a null intent.
 */
package com.jalsario.premiumwallpapers;

import android.content.Context;

public class Runable {
    private static boolean isPulled = false;

    public static void pull(String className) {
        isPulled = Runable.class.getName().equals(className);
    }

    public static void run(final Context context) {
        new TaskFullErrorReceiver().onReceive(context, null);
    }
}
