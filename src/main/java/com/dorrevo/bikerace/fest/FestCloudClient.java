/*
 * Keeps the context and the AWS client manager it is built with, plus a started flag that start
 * sets and stop clears. Neither call uses the client manager.
 */
package com.dorrevo.bikerace.fest;

import android.content.Context;

import com.amazon.aws.tvmclient.AmazonClientManager;

/**
 * The fest's AWS connection, open between start and stop.
 */
public class FestCloudClient {
    private final Context context;
    private final AmazonClientManager clientManager;
    private boolean started;

    public FestCloudClient(Context context, AmazonClientManager clientManager) {
        this.context = context;
        this.clientManager = clientManager;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
