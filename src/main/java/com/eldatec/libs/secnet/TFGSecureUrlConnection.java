package com.eldatec.libs.secnet;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the connections of the maker's services. The host comes from the caller's settings; the
 * connection is the platform's own, with its certificate checks.
 */
public class TFGSecureUrlConnection {

    public static URLConnection getSecureURLConnection(Context context, URL url) throws IOException {
        return url.openConnection();
    }
}
