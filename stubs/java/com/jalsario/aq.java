/*
 * Stand-in for the outside class com.jalsario.aq, which is not in the tree: an empty service.
 * Its name hides what it is, so nothing is added to it.
 */
package com.jalsario;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class aq extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
