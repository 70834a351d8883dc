// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost, not served by any registry): no ads
// are served here, so nothing is ever cached and show calls do nothing.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
    private static ChartboostDelegate delegate;

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * Returns true when an ad was on screen and got closed by the back press.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static void showInterstitial(String location) {
    }

    public static void cacheInterstitial(String location) {
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void showRewardedVideo(String location) {
    }

    public static void cacheRewardedVideo(String location) {
    }

    public static boolean hasRewardedVideo(String location) {
        return false;
    }
}
