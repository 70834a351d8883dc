// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk.IronSource, not served by any
// registry): no ads are served here, so nothing is ever ready and show calls do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedInterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static RewardedInterstitialListener rewardedInterstitialListener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setRewardedInterstitialListener(RewardedInterstitialListener listener) {
        rewardedInterstitialListener = listener;
    }

    public static void showInterstitial(String placementName) {
    }

    public static void loadInterstitial() {
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void showRewardedVideo(String placementName) {
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }
}
