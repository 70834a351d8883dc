/*
 * Volley HurlStack whose connections are opened by TFGSecureUrlConnection using the stored
 * Context; request execution is otherwise inherited from HurlStack.
 */
package com.eldatec.libs.support.provider.top;

import android.content.Context;

import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.eldatec.libs.secnet.TFGSecureUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TopHttpStack extends HurlStack implements HttpStack {

    private final Context context;

    public TopHttpStack(Context context) {
        this.context = context;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) TFGSecureUrlConnection.getSecureURLConnection(context, url);
    }
}
