// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk.IronSource, not served by any
// registry). Once initialised, a load always fills and a rewarded video is always on hand (both reported on
// the main thread); a shown ad opens the placeholder com.google.android.gms.ads.AdActivity, and closing it,
// the video watched, reports the reward (video) and then the close. A shown ad is used up.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.ironsource.mediationsdk.model.Placement;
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
    private static Activity activity;
    private static boolean interstitialReady;
    private static boolean videoAvailable;

    /**
     * The app key and the ad units are ignored in this stub, which reaches no ad network; the
     * activity is kept only to open ads from.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.activity = activity;
        loadRewardedVideo();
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
        // With no interstitial ready, this stub returns without a word, where IronSource reports
        // onInterstitialAdShowFailed.
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        AdActivity.open(activity, "IronSource interstitial", new Runnable() {
            @Override
            public void run() {
                interstitialListener.onInterstitialAdClosed();
            }
        });
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
    }

    public static void loadInterstitial() {
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void onResume(Activity activity) {
        if (IronSource.activity != null) {
            IronSource.activity = activity;
        }
    }

    /**
     * Does nothing in this stub.
     */
    public static void onPause(Activity activity) {
    }

    public static void showRewardedVideo(String placementName) {
        // Likewise silent here, where IronSource reports onRewardedVideoAdShowFailed.
        if (!videoAvailable) {
            return;
        }
        videoAvailable = false;
        AdActivity.open(activity, "IronSource rewarded video", new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.onRewardedVideoAdEnded();
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
                rewardedVideoListener.onRewardedVideoAdClosed();
                loadRewardedVideo();
            }
        });
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    private static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                videoAvailable = true;
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
            }
        });
    }
}
