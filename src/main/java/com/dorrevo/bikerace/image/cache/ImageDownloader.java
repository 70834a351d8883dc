/*
 * Reads a URL's whole body into memory on a new thread for each request. It passes the bytes, or
 * null on any failure, to the listener on that background thread, not on the caller's thread.
 * getCacheKey separately turns a URL into a short name for storing the result.
 */
package com.dorrevo.bikerace.image.cache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image's bytes on a thread of its own and hands them to a listener, or null when the
 * download fails.
 */
public class ImageDownloader {

    public interface DownloadListener {
        void onDataReceived(String url, byte[] bytes);
    }

    /**
     * A file-name-safe key for the URL; thumbnails get a key of their own.
     */
    public static String getCacheKey(String url, boolean thumbnail) {
        // The hash is printed as unsigned hex, so a negative hashCode such as -1 becomes
        // "ffffffff" with no minus sign. The prefix keeps a thumbnail and a full image of the same
        // URL apart.
        return (thumbnail ? "thumb_" : "img_") + Integer.toHexString(url.hashCode());
    }

    public static void download(final ImageRequest request, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = null;
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    bytes = out.toByteArray();
                } catch (Exception e) {
                    // Any exception, including the IOException that getInputStream throws for an
                    // HTTP error status, ends in a null result instead of partial data.
                    bytes = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                listener.onDataReceived(request.getUrl(), bytes);
            }
        }).start();
    }
}
