/*
 * Gunzips a byte array fully in memory, and holds the stream copy loop that VideoDownloader also
 * uses to write a download to a file.
 */
package com.airpush.injector.internal.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class GZIPCompressor {

    /**
     * Gunzips a whole reply. An empty or broken one gives an empty array, which no parser
     * accepts.
     */
    public static byte[] decompress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            copy(in, out);
        } catch (IOException e) {
            Logger.logError(e);
            // Whatever had already been inflated is discarded.
            return new byte[0];
        }
        return out.toByteArray();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Writes only the n bytes actually read, so a short final read is not padded with stale
        // buffer data.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
