package com.eldatec.libs.adspot;

import android.app.Activity;

/**
 * The maker's own video ad service. Ads are not served here: no ad is ever ready, so show does
 * nothing.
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
        return false;
    }

    public static void show(Activity activity) {
    }
}
