/*
 * A no-op implementation of the interstitial callbacks, shared through one static instance, for
 * any place where a provider needs a listener but no one acts on its events.
 */
package com.eldatec.libs.ads.interstitial;

/**
 * Listener that ignores every event.
 */
public class EmptyInterstitialListener implements InterstitialListeners {

    /**
     * It holds no state, so one shared instance can serve every provider.
     */
    public static final EmptyInterstitialListener SINGLETON = new EmptyInterstitialListener();

    @Override
    public void onInterstitialClick(Interstitial provider, String tag) {
    }

    @Override
    public void onInterstitialRequest(Interstitial provider, String tag) {
    }

    @Override
    public void onInterstitialView(Interstitial provider, String tag) {
    }

    @Override
    public void onInterstitialClose(Interstitial provider, String tag) {
    }

    @Override
    public void onInterstitialFail(Interstitial provider, String tag) {
    }

    @Override
    public void onInterstitialNoShow(Interstitial provider, String tag) {
    }

    @Override
    public void onInterstitialCache(Interstitial provider, String tag) {
    }
}
