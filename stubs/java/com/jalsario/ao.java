/*
 * Stand-in for the outside class com.jalsario.ao, which is not in the tree: an empty receiver that
 * accepts the null Intent Runable hands it. Its name hides what it is, so nothing is added to it.
 */
package com.jalsario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ao extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
