/*
 * Registers TFGAdNet as an ad network that supplies only video ads; the constructor assigns no
 * interstitial provider. Initialisation hands the SDK the configured app id and the video
 * provider's listener, so every SDK event goes to that provider. Cross promotion is supported, and
 * the provider name, analytics acronym and cross-promo acronym are all the same string.
 */
package com.eldatec.libs.ads.networks.tfgadnet;

import android.app.Activity;

import com.eldatec.libs.ads.network.AdNetwork;
import com.eldatec.libs.adspot.ITFGAdNetListener;
import com.eldatec.libs.adspot.TFGAdNet;
import com.eldatec.libs.core.Logger;

import java.util.HashMap;
import java.util.Map;

public class TFGAdNetAdNetwork extends AdNetwork {

    private static final String FIELD_APP_ID = "appId";

    private static final String PROVIDER_NAME = "tfgadnet";

    public TFGAdNetAdNetwork() {
        videoAd = new TFGAdNetVideoAdsProvider(this);
    }

    public TFGAdNetAdNetwork(String appId) {
        this();

        // One-entry config holding the app id, applied through the base class.
        Map<String, String> config = new HashMap<>(1);
        config.put(FIELD_APP_ID, appId);
        setConfig(config);
    }

    @Override
    protected void initInternal(Activity activity) {

        // The cast relies on videoAd still being the provider set in the constructor. Any other
        // type throws ClassCastException here.
        ITFGAdNetListener listener = ((TFGAdNetVideoAdsProvider) videoAd).getTFGAdNetListener();
        // The value stored under the app id key is what the SDK receives as its app name argument.
        String appName = config.get(FIELD_APP_ID);

        Logger.warn(this, "Initializing TFGAdNet");
        TFGAdNet.initialize(activity, appName, listener);
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    public String getAnalyticsAcronym() {
        return PROVIDER_NAME;
    }

    @Override
    public String getCrossPromoAnalyticsAcronym() {
        return PROVIDER_NAME;
    }

    @Override
    public boolean isCrossPromoSupported() {
        return true;
    }
}
