// Stand-in for Google Mobile Ads' legacy InterstitialAd (not served by any registry). A load always fills,
// reported on the main thread as the SDK does; show() opens AdActivity, and closing it reports onAdClosed.
// A shown ad is used up: load again before the next show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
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
        AdActivity.open(context, "Interstitial " + adUnitId, new Runnable() {
            @Override
            public void run() {
                adListener.onAdClosed();
            }
        });
        adListener.onAdOpened();
        adListener.onAdImpression();
    }
}
