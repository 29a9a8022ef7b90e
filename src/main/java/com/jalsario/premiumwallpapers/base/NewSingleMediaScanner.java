package com.jalsario.premiumwallpapers.base;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Scans one saved file into the media store, so the gallery shows it.
 */
public class NewSingleMediaScanner {

    public NewSingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
