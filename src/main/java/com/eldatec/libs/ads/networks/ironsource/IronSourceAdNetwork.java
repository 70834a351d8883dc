/*
 * Adapts the IronSource SDK to the library's AdNetwork base class. The constructor builds an
 * interstitial provider, a video ad provider and one IronSourceListener, and each of them holds a
 * reference back to this network. A config is accepted only if it carries an app id. initInternal
 * passes that id to IronSource.init for the interstitial and rewarded video units, then registers
 * the single listener for all three SDK callback kinds.
 */
package com.eldatec.libs.ads.networks.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedInterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.IronSource;
import com.eldatec.libs.ads.network.AdNetwork;
import com.eldatec.libs.core.Logger;

import java.util.HashMap;
import java.util.Map;

public class IronSourceAdNetwork extends AdNetwork {

    private static final String FIELD_APP_ID = "appId";

    private IronSourceListener listener;

    public IronSourceAdNetwork() {
        interstitial = new IronSourceInterstitialProvider(this);
        videoAd = new IronSourceVideoAdProvider(this);
        listener = new IronSourceListener(this);
    }

    /**
     * Convenience constructor that builds a one-entry config holding the app id and applies it
     * through setConfig.
     */
    public IronSourceAdNetwork(String appId) {
        this();
        Map<String, String> config = new HashMap<>(2);
        config.put(FIELD_APP_ID, appId);
        setConfig(config);
    }

    public IronSourceListener getListener() {
        return listener;
    }

    @Override
    protected boolean shouldApply(Map<String, String> config) {
        // The base class checks run first, so a config the parent rejects never reaches the app id
        // check.
        if (!super.shouldApply(config))
            return false;

        // Only presence of the key is checked, so an "appId" entry mapped to null or empty still
        // passes.
        if (!config.containsKey(FIELD_APP_ID)) {
            Logger.warn(this, "Can't apply config: missing keys");
            return false;
        }

        return true;
    }

    @Override
    protected void initInternal(Activity activity) {
        String appId = config.get(FIELD_APP_ID);
        // Only the interstitial and rewarded video units are initialised, matching the two
        // providers built in the constructor.
        IronSource.init(activity, appId, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        // The same listener object is registered under each interface, so every callback lands in
        // one place that shares a single tag.
        IronSource.setInterstitialListener((InterstitialListener)listener);
        IronSource.setRewardedVideoListener((RewardedVideoListener)listener);
        IronSource.setRewardedInterstitialListener((RewardedInterstitialListener)listener);

    }

    @Override
    public String getAnalyticsAcronym() {
        return "ss";
    }

    @Override
    public String getProviderName() {
        return "ironsource";
    }

    @Override
    public boolean isCrossPromoSupported() {
        return false;
    }
}
