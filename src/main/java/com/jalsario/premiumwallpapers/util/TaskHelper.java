package com.jalsario.premiumwallpapers.util;

import android.os.AsyncTask;

/**
 * Runs tasks on the thread pool, so they do not wait behind each other.
 */
public class TaskHelper {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
