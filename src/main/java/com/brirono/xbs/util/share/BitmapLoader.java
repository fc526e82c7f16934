/*
 * Fetches an image with HttpURLConnection, decodes it with BitmapFactory and returns a copy scaled
 * to exactly the requested size. loadScaledBitmap and load are plain aliases of loadBitmap.
 */
package com.brirono.xbs.util.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image (on the caller's worker thread) and scales it to a share thumbnail. */
public class BitmapLoader {

    /** Returns null when the image can't be had. */
    public static Bitmap loadBitmap(String url, int width, int height) {
        try {
            // Each timeout is 10 seconds. A stalled server makes the call throw a timeout, which
            // the catch turns into null. A malformed url ends the same way.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for data it can't decode. The scaling ignores aspect
                // ratio, so a 400x200 image asked for as 100x100 comes back squashed to 100x100.
                return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
            } finally {
                // Runs whether decoding returned or threw, so the connection is always released.
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap loadScaledBitmap(String url, int width, int height) {
        return loadBitmap(url, width, height);
    }

    public static Bitmap load(String url, int width, int height) {
        return loadBitmap(url, width, height);
    }
}
