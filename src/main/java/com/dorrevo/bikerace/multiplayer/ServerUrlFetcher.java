/*
 * Fetches one line from a URL in an AsyncTask and reads the values of its first two query
 * parameters. FetchTask calls fetch off the UI thread, and onPostExecute hands the FetchResponse
 * to the listener on the UI thread. Because the task is made once in the constructor and an
 * AsyncTask runs only once, each fetcher can start only once.
 */
package com.dorrevo.bikerace.multiplayer;

import android.os.AsyncTask;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerUrlFetcher {

    public interface FetchListener {
        public void onFetched(FetchResponse response);
    }

    public class FetchResponse {
        public String firstValue;
        public String secondValue;

        /**
         * Takes the text after the first "?", splits it on "&", and keeps the values of the first
         * two pairs, so "path?u=abc&v=def" gives "abc" and "def". Any malformed input, including a
         * null line, clears both fields and returns false.
         */
        public boolean parseQuery(String queryString) {
            try {
                String[] u_v = queryString.split("\\?")[1].split("&");
                firstValue = u_v[0].split("=")[1];
                secondValue = u_v[1].split("=")[1];
                return true;
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(e);
                firstValue = null;
                secondValue = null;
                return false;
            }
        }
    }

    private final FetchTask fetchTask;

    public ServerUrlFetcher(String url, FetchListener listener) {
        fetchTask = new FetchTask(url, listener);
    }

    public void start() {
        if (fetchTask != null) {
            fetchTask.execute();
        }
    }

    /**
     * A non-200 status or an IOException returns a response with both fields null. The return
     * value of parseQuery is ignored, so callers must check the fields.
     */
    private FetchResponse fetch(String targetUrl) {
        FetchResponse response = new FetchResponse();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(targetUrl);
            conn=(HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.connect();
            if (conn.getResponseCode()==200) {
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader buff = new BufferedReader(in);
                String queryString = buff.readLine();
                response.parseQuery(queryString);
            }
        } catch (IOException e) {
            ErrorReporter.getInstance().reportError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    private class FetchTask extends AsyncTask<Void, Void, FetchResponse> {
        String url;
        FetchListener listener;

        public FetchTask(String url, FetchListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected FetchResponse doInBackground(Void... voids) {
            return runInBackground(voids);
        }

        /**
         * Any exception that escapes fetch leaves the response null, so the listener can receive
         * null as well as a response with empty fields.
         */
        protected FetchResponse runInBackground(Void... voids) {
            FetchResponse response = null;
            try {
                response = fetch(url);
            } catch (Exception e) {
                if (GameConfig.isDebug()) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(FetchResponse fetchResponse) {
            deliver(fetchResponse);
        }

        protected void deliver(FetchResponse fetchResponse) {
            if (listener != null) {
                listener.onFetched(fetchResponse);
            }
        }
    }
}
