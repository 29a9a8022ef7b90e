package com.airpush.injector.internal.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ImagesDownloader {

    /**
     * The decoded image, or null when the url is empty or bad, the download fails or the data is
     * no image.
     */
    @Nullable
    @WorkerThread
    public Bitmap download(String url) {
        try (InputStream in = open(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Opens a GET of the url that asks for gzip and unzips what comes gzipped.
     */
    static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Accept-Encoding", "gzip");
        InputStream in = conn.getInputStream();
        return "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }
}
