/*
 * Sends a background GET request that raises the rating of the wallpaper whose id is given at
 * construction, but only while the device is online.
 */
package com.jalsario.premiumwallpapers.async;

import android.content.Context;
import android.os.AsyncTask;

import com.jalsario.premiumwallpapers.HttpRequest;
import com.jalsario.premiumwallpapers.base.Utils;

public class RatingUpAsyncTask extends AsyncTask<String, String, Boolean> {

    private Context mContext;
    private int imageId;
    private final String urlForRating = "http://api.wallpaper-host.example/api/v2/wallpapers/up/";

    public RatingUpAsyncTask(Context context, int imageId ) {
        mContext = context;
        this.imageId = imageId;
    }

    protected Boolean doInBackground(String... url) {

        if (Utils.isOnline(mContext, false)) {
            try {
                // The id is appended to the base path, so id 42 requests .../up/42.
                HttpRequest.get(urlForRating + String.valueOf(imageId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true even when offline or when the request fails.
        return true;
    }
}
