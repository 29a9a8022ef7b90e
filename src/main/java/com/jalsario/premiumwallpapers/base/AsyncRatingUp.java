/*
 * Sends a rating-up request for one wallpaper id to the server on a background thread, and only
 * when the device is online.
 */
package com.jalsario.premiumwallpapers.base;

import android.content.Context;
import android.os.AsyncTask;

import com.jalsario.premiumwallpapers.HttpRequest;
import com.jalsario.premiumwallpapers.OurApplication;

public class AsyncRatingUp extends AsyncTask<String, String, Boolean> {
    private Context mContext;
    /**
     * Wallpaper id passed to the server config to build the rating-up URL.
     */
    private int id;
    public AsyncRatingUp(Context c, int id) {
        this.mContext = c;
        this.id = id;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (Utils.isOnline(mContext, false)) {
            try {
                // The response body is read and discarded, and any failure is only printed.
                HttpRequest.get(OurApplication.getInstance().getServerConfig().getRatingUpUrl(id)).body();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true whether the request was sent, skipped or failed.
        return true;

    }
}
