package com.eldatec.libs.ads.networks.ironsource;

import android.app.Activity;

import com.ironsource.c.e.m;
import com.ironsource.c.e.t;
import com.ironsource.c.e.x;
import com.ironsource.c.g_2;
import com.eldatec.libs.ads.network.AdNetwork;
import com.eldatec.libs.core.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One IronSourceListener is shared by both providers. They reach it through getListener to store
 * the tag before each request.
 */
public class IronSourceAdNetwork extends AdNetwork {

    private static final String FIELD_APP_ID = "appId";

    private IronSourceListener listener;

    public IronSourceAdNetwork() {
        interstitial = new IronSourceInterstitialProvider(this);
        videoAd = new IronSourceVideoAdProvider(this);
        listener = new IronSourceListener(this);
    }

    /**
     * This config holds only the appId key, which is the key shouldApply requires.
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
        if (!super.shouldApply(config))
            return false;

        // Without appId, initInternal would pass null as the id, so the config is refused here
        // instead.
        if (!config.containsKey(FIELD_APP_ID)) {
            Logger.warn(this, "Can't apply config: missing keys");
            return false;
        }

        return true;
    }

    @Override
    protected void initInternal(Activity activity) {
        String appId = config.get(FIELD_APP_ID);
        g_2.a(activity, appId, g_2.a_2.INTERSTITIAL, g_2.a_2.REWARDED_VIDEO);
        // The same listener object is registered under each of the three interfaces it implements,
        // so every callback reads one shared tag field.
        g_2.a((m)listener);
        g_2.a((x)listener);
        g_2.a((t)listener);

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
