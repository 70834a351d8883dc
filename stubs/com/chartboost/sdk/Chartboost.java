// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost, not served by any registry). Once started,
// a cache always fills (reported on the main thread), for any location; a shown ad opens the placeholder
// com.google.android.gms.ads.AdActivity, and closing it, the video watched, reports the completion (video)
// and then the dismiss and close. A shown ad is used up: cache again before the next show.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.google.android.gms.ads.AdActivity;

public class Chartboost {
    private static ChartboostDelegate delegate = new ChartboostDelegate() {};
    private static Activity activity;
    private static boolean interstitialCached;
    private static boolean videoCached;

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
    }

    public static void onCreate(Activity activity) {
        onResume(activity);
    }

    public static void onStart(Activity activity) {
        onResume(activity);
    }

    public static void onResume(Activity activity) {
        if (Chartboost.activity != null) {
            Chartboost.activity = activity;
        }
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

    public static void showInterstitial(final String location) {
        if (!interstitialCached) {
            return;
        }
        interstitialCached = false;
        AdActivity.open(activity, "Chartboost interstitial", new Runnable() {
            @Override
            public void run() {
                delegate.didDismissInterstitial(location);
                delegate.didCloseInterstitial(location);
            }
        });
        delegate.didDisplayInterstitial(location);
    }

    public static void cacheInterstitial(final String location) {
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialCached = true;
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitialCached;
    }

    public static void showRewardedVideo(final String location) {
        if (!videoCached) {
            return;
        }
        videoCached = false;
        AdActivity.open(activity, "Chartboost rewarded video", new Runnable() {
            @Override
            public void run() {
                delegate.didCompleteRewardedVideo(location, 1);
                delegate.didDismissRewardedVideo(location);
                delegate.didCloseRewardedVideo(location);
            }
        });
        delegate.didDisplayRewardedVideo(location);
    }

    public static void cacheRewardedVideo(final String location) {
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                videoCached = true;
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return videoCached;
    }
}
