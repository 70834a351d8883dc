// Stand-in for the Chartboost SDK's delegate (com.chartboost.sdk.ChartboostDelegate, not served by any
// registry): the callbacks that the game's listener overrides, each doing nothing by default.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Each callback does nothing unless a subclass overrides it, and the three should methods return
 * true, so requests and displays always go ahead by default.
 */
public abstract class ChartboostDelegate {

    public boolean shouldDisplayRewardedVideo(String location) {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didDismissRewardedVideo(String location) {
    }

    public void didCloseRewardedVideo(String location) {
    }

    public void didClickRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void willDisplayVideo(String location) {
    }
}
