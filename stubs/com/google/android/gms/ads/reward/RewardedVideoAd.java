// Stand-in for Google Mobile Ads' legacy RewardedVideoAd (not served by any registry). A load always fills,
// reported on the main thread; show() opens AdActivity, and closing it, the video watched, reports the
// reward and then the close. A shown video is used up: load again before the next show.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.open(context, "Rewarded video", new Runnable() {
            @Override
            public void run() {
                listener.onRewarded(new RewardItem());
                listener.onRewardedVideoAdClosed();
            }
        });
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
    }
}
