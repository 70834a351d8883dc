// Stand-in for the maker's own video ad service (com.eldatec.libs.adspot.TFGAdNet, its ad server's client; served
// by no registry). Once initialised a video is always ready; a shown video opens the placeholder
// com.google.android.gms.ads.AdActivity, and closing it, the video watched, reports the finish as completed.
package com.eldatec.libs.adspot;

import android.app.Activity;

import com.google.android.gms.ads.AdActivity;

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
