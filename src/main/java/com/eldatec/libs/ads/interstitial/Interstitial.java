/*
 * The contract each network's interstitial provider meets. It takes listener wiring, switches for
 * regular and cross-promo ads, the host activity's lifecycle calls, and fetch, show and
 * availability requests by tag and location.
 */
package com.eldatec.libs.ads.interstitial;

import android.app.Activity;

/**
 * An interstitial provider of one ad network.
 */
public interface Interstitial {

    void setListeners(InterstitialListeners listeners);

    InterstitialListeners getListeners();

    void setRegularAdsEnabled(boolean enabled);

    void setCrossPromoEnabled(boolean enabled);

    boolean isSupported(String tag);

    String getAnalyticsAcronym();

    void destroy();

    void onActivityCreate(Activity activity);

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();

    /**
     * Returns false when the provider consumed the back press.
     */
    boolean onActivityBackPressed();

    void show(String tag, String location);

    void fetch(String tag, String location);

    /**
     * Availability is asked by location alone, not by tag.
     */
    boolean isAvailable(String location);
}
