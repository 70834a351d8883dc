/*
 * Wraps an AdMob interstitial and a rewarded video ad. Each init method builds the ad object and
 * attaches a listener that turns SDK events into OnAdmobListener calls. It then requests the first
 * ad on the activity's UI thread. The reload methods reuse that object and check connectivity
 * again, while the show and reload methods require the matching init to have run first.
 * setOnAdmobListener must be called before any SDK event arrives, because every forwarding
 * callback calls onAdmobListener directly.
 */
package com.braranex.pluginads.manager;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.braranex.pluginads.utils.AnotherUtil;

public class AdmobManager {


    private static final String TAG = "PLUGINADS-AdmobManager";
    public InterstitialAd interstitialAd;
    public RewardedVideoAd rewardedVideoAd;
    public OnAdmobListener onAdmobListener;
    private boolean isAdmobInterInitialized;
    private boolean isAdmobVideoInitialized;

    /**
     * Each load attempt ends in either a Loaded or a LoadFalse call; Closed follows dismissal of a
     * shown ad, and Rewarded follows the user earning the video's reward.
     */
    public interface OnAdmobListener {
        void onAdmobInterLoaded();

        void onAdmobInterClosed();

        void onAdmobInterLoadFalse();

        void onAdmobVideoLoaded();

        void onAdmobVideoRewarded();

        void onAdmobVideoClosed();

        void onAdmobVideoLoadFalse();
    }

    /**
     * The ad object and its listener are created on the calling thread, which is a worker thread
     * when called from AdsController; only the load request is moved to the UI thread.
     */
    public void initAdmobInter(final Activity activity, final String admobInterId) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(admobInterId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed: admob inter");
                onAdmobListener.onAdmobInterClosed();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad: admob inter");
                onAdmobListener.onAdmobInterLoadFalse();
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: admob inter");
                onAdmobListener.onAdmobInterLoaded();
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

        // The Mobile Ads SDK requires loadAd to be called on the main thread, so the request is
        // posted there instead of running on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // Set as soon as the load is posted, so true means a load was requested, not that an ad is
        // ready.
        isAdmobInterInitialized = true;
    }

    /**
     * Checks connectivity when the runnable runs on the UI thread; when that check fails, this
     * method schedules no retry of its own.
     */
    public void reloadAdmobInter(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AnotherUtil.isWifiConnected(activity)) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                } else {
                    Log.d(TAG, "run: not connected, can't reload inter admob");
                }
            }
        });
    }


    public boolean isAdmobInterLoaded() {
        // Returns false before initAdmobInter has created the ad object, so callers can ask before
        // init.
        return interstitialAd != null ? interstitialAd.isLoaded() : false;
    }

    public void showAdmobInter() {
        interstitialAd.show();
    }

    public void initAdmobVideo(final Activity activity, final String admobVideoId) {
        // The SDK returns a rewarded video object tied to the activity. The listener is set inside
        // the UI runnable before loadAd, so the result of the first load reaches it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Log.d(TAG, "onRewardedVideoAdLoaded: admob video");
                        onAdmobListener.onAdmobVideoLoaded();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Log.d(TAG, "onRewardedVideoAdClosed: admob video");
                        onAdmobListener.onAdmobVideoClosed();
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        Log.d(TAG, "onRewarded: admob video");
                        onAdmobListener.onAdmobVideoRewarded();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Log.d(TAG, "onRewardedVideoAdFailedToLoad: admob video");
                        onAdmobListener.onAdmobVideoLoadFalse();
                    }

                    public void onRewardedVideoCompleted() {
                        Log.d(TAG, "onRewardedVideoCompleted: admob video");

                    }
                });
                // The rewarded API takes the ad unit id with each load request, not once on the
                // object.
                rewardedVideoAd.loadAd(admobVideoId, new AdRequest.Builder().build());
            }
        });
        // Like the interstitial flag, this becomes true when the first load is posted, before any
        // result comes back.
        isAdmobVideoInitialized = true;
    }

    /**
     * Takes the ad unit id again because the rewarded video loadAd needs it on every request;
     * rewardedVideoAd must already exist from initAdmobVideo.
     */
    public void reloadAdmobVideo(final Activity activity,final String admobVideoId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AnotherUtil.isWifiConnected(activity)) {
                    rewardedVideoAd.loadAd(admobVideoId, new AdRequest.Builder().build());
                } else {
                    Log.d(TAG, "run: not connected, can't reload video admob");
                }
            }
        });
    }


    public boolean isAdmobVideoLoaded() {
        // Returns false before initAdmobVideo has run.
        return rewardedVideoAd != null ? rewardedVideoAd.isLoaded() : false;
    }

    public void showAdmobVideo() {
        rewardedVideoAd.show();
    }

    /**
     * Every SDK callback above calls this listener, so it has to be set before either init method
     * triggers a load.
     */
    public void setOnAdmobListener(OnAdmobListener onAdmobListener) {
        this.onAdmobListener = onAdmobListener;
    }

    /**
     * Reports whether initAdmobInter has posted its load, not whether an ad is loaded.
     */
    public boolean isAdmobInterInitialized() {
        return isAdmobInterInitialized;
    }

    public boolean isAdmobVideoInitialized() {
        return isAdmobVideoInitialized;
    }
}
