package com.eldatec.libs.adspot;

import android.app.Activity;

import com.google.android.gms.ads.AdActivity;

/**
 * The maker's own video ad service, standing in for its server: once initialised a video is always
 * ready; a shown video opens the placeholder AdActivity, and closing it, the video watched, reports
 * the finish as completed.
 */
public class TFGAdNet {

    public enum FinishState {
        COMPLETED,
        SKIPPED
    }

    public static class TFGAdNetError {
    }

    private static ITFGAdNetListener listener;

    public static void initialize(Activity activity, String appName, ITFGAdNetListener listener) {
        TFGAdNet.listener = listener;
    }

    public static boolean isReady() {
        return listener != null;
    }

    public static void show(Activity activity) {
        final ITFGAdNetListener shown = listener;
        AdActivity.open(activity, "TFGAdNet video", new Runnable() {
            @Override
            public void run() {
                shown.onTFGAdNetFinish("video", FinishState.COMPLETED);
            }
        });
        shown.onTFGAdNetStart("video");
    }
}
