package com.jalsario.premiumwallpapers.base;

import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * TEMPORARY skeleton: the wallpaper screen comes with issue #5.
 */
public class NewWallpaperZoom extends AppCompatActivity {

    public void imageForSharingDownloaded(File file) {
    }

    public void setAsyncGoing(boolean asyncGoing) {
    }

    public void downloadWallSuccess() {
    }
}
