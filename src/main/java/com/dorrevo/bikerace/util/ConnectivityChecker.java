/*
 * Tracks internet reachability in a static flag. check first clears the flag, then, if the device
 * reports an active network, starts a background probe. The probe sets the flag to true only when
 * a fixed HTTP endpoint answers with status 204 and an empty body. isConnected reads the flag
 * without waiting, so right after check it stays false until the probe has finished.
 */
package com.dorrevo.bikerace.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectivityChecker {
    private static volatile boolean connected;
    private static int generation;

    /**
     * Reports only whether the system sees an active network that is connected or connecting; it
     * does not test that anything can actually be reached.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isConnected()
    {
        return connected;
    }

    public static void check(Context context)
    {
        // Cleared first, so a probe that fails, or that never starts because no network is active,
        // leaves the flag false.
        int probeGeneration;
        synchronized (ConnectivityChecker.class)
        {
            probeGeneration = ++generation;
            connected = false;
        }
        if (isNetworkAvailable(context))
        {
            ConnectivityProbeTask task = new ConnectivityProbeTask(probeGeneration);
            // The thread-pool executor lets the probe run in parallel with other AsyncTasks
            // instead of queueing behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static class ConnectivityProbeTask extends AsyncTask<Void, Void, Void>
    {
        private final int probeGeneration;

        ConnectivityProbeTask(int probeGeneration)
        {
            this.probeGeneration = probeGeneration;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            boolean reachable = false;
            HttpURLConnection urlc = null;
            try
            {
                URL url;
                url = new URL("http://clients3.google.com/generate_204");

                urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                // The 1.5-second connect and read timeouts keep the probe short. A timeout raises
                // an IOException, which leaves connected false.
                urlc.setConnectTimeout(1500);
                urlc.setReadTimeout(1500);

                urlc.connect();

                int responseCode = urlc.getResponseCode();
                int contentLength = urlc.getContentLength();

                // Requiring both status 204 and zero content length rejects any response that
                // carries content or has another status.
                reachable = (responseCode == HttpURLConnection.HTTP_NO_CONTENT && contentLength == 0);
            }
            catch (IOException e)
            {
                reachable = false;
            }
            finally
            {
                if (urlc != null)
                    urlc.disconnect();
            }

            synchronized (ConnectivityChecker.class)
            {
                if (probeGeneration == generation)
                    connected = reachable;
            }

            return null;
        }
    }
}
