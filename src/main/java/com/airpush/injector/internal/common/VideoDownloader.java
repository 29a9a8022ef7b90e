package com.airpush.injector.internal.common;

import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoDownloader {

    /**
     * Saves the video at url to outPath; false, and no file, when that fails.
     */
    @WorkerThread
    public boolean download(String url, String outPath) {
        try (InputStream in = ImagesDownloader.open(url); OutputStream out = new FileOutputStream(outPath)) {
            GZIPCompressor.copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.logError(e);
            new File(outPath).delete();
            return false;
        }
    }
}
