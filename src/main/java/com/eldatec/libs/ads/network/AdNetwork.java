package com.eldatec.libs.ads.network;

import android.app.Activity;

import com.eldatec.libs.ads.interstitial.Interstitial;
import com.eldatec.libs.ads.videoad.VideoAd;

import java.util.Map;

/**
 * An ad network with its interstitial and video providers. The network is started once, by the
 * first provider that gets an activity, when its config applies.
 */
public abstract class AdNetwork {

    protected Interstitial interstitial;
    protected VideoAd videoAd;
    protected Map<String, String> config;
    private boolean initialized;

    public void setConfig(Map<String, String> config) {
        if (shouldApply(config)) {
            this.config = config;
        }
    }

    protected boolean shouldApply(Map<String, String> config) {
        return config != null;
    }

    /**
     * Returns true when the network was started by this call.
     */
    public boolean init(Activity activity) {
        if (initialized || config == null) {
            return false;
        }
        initInternal(activity);
        initialized = true;
        return true;
    }

    protected abstract void initInternal(Activity activity);

    public abstract String getAnalyticsAcronym();

    public String getCrossPromoAnalyticsAcronym() {
        return getAnalyticsAcronym() + "_xp";
    }

    public abstract String getProviderName();

    public abstract boolean isCrossPromoSupported();

    public Interstitial getInterstitial() {
        return interstitial;
    }

    public VideoAd getVideoAd() {
        return videoAd;
    }
}
