/*
 * Events an interstitial provider reports, each naming the provider and the ad's tag, from request
 * and caching through view and click to close, failure or no-show.
 */
package com.eldatec.libs.ads.interstitial;

public interface InterstitialListeners {

    void onInterstitialClick(Interstitial provider, String tag);

    void onInterstitialRequest(Interstitial provider, String tag);

    void onInterstitialView(Interstitial provider, String tag);

    void onInterstitialClose(Interstitial provider, String tag);

    void onInterstitialFail(Interstitial provider, String tag);

    void onInterstitialNoShow(Interstitial provider, String tag);

    void onInterstitialCache(Interstitial provider, String tag);
}
