/*
 * Receives IronSource interstitial, rewarded video and rewarded interstitial callbacks and relays
 * them to the generic listener sets of the network's interstitial and video ad providers. A single
 * tag field labels every relayed event. The providers set it just before fetch, show or cache, so
 * whichever call set it last labels all later callbacks of both ad types. videoCompleted is
 * cleared when a rewarded video starts and set when the reward callback arrives.
 */
package com.eldatec.libs.ads.networks.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedInterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.eldatec.libs.ads.interstitial.InterstitialListeners;
import com.eldatec.libs.ads.videoad.VideoAdListeners;
import com.eldatec.libs.core.Logger;

public class IronSourceListener implements InterstitialListener, RewardedVideoListener, RewardedInterstitialListener  {
    private final IronSourceAdNetwork ironSourceAdNetwork;
    private String tag;
    private boolean videoCompleted;

    public IronSourceListener(IronSourceAdNetwork ironSourceAdNetwork) {
        this.ironSourceAdNetwork = ironSourceAdNetwork;
    }

    /**
     * Looked up through the network on each event instead of cached, so it always uses the
     * provider the network currently holds.
     */
    private InterstitialListeners getInterstitialListener() {
        return ironSourceAdNetwork.getInterstitial().getListeners();
    }

    private VideoAdListeners getVideoAdListener() {
        return ironSourceAdNetwork.getVideoAd().getListeners();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Opening is not relayed. The view event comes from onInterstitialAdShowSucceeded instead.
     */
    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdReady() {
        Logger.log(this, "didCacheInterstitial");
        getInterstitialListener().onInterstitialCache(ironSourceAdNetwork.getInterstitial(), tag);
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        Logger.warn(this, "didFailToLoadInterstitial;  error= ", error);
        // Load failures and show failures both map to onInterstitialFail, so downstream listeners
        // cannot tell them apart.
        getInterstitialListener().onInterstitialFail(ironSourceAdNetwork.getInterstitial(), tag);
    }

    @Override
    public void onInterstitialAdClosed() {
        Logger.log(this, "didCloseInterstitial");
        getInterstitialListener().onInterstitialClose(ironSourceAdNetwork.getInterstitial(), tag);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Logger.log(this, "didDisplayInterstitial");
        getInterstitialListener().onInterstitialView(ironSourceAdNetwork.getInterstitial(), tag);
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        // Guards against a null error so the log line still prints.
        Logger.log(this, "onInterstitialAdShowFailed: %s", error != null ? error.toString() : "");
        getInterstitialListener().onInterstitialFail(ironSourceAdNetwork.getInterstitial(), tag);
    }

    @Override
    public void onInterstitialAdClicked() {
        Logger.log(this, "didClickInterstitial");
        getInterstitialListener().onInterstitialClick(ironSourceAdNetwork.getInterstitial(), tag);
    }

    /**
     * Rewarded interstitial rewards are not relayed anywhere.
     */
    @Override
    public void onInterstitialAdRewarded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger.log(this, "onRewardedVideoAdOpened");
    }


    @Override
    public void onRewardedVideoAdClosed() {
        Logger.log(this, "didCloseRewardedVideo");
        getVideoAdListener().onVideoAdClose(ironSourceAdNetwork.getVideoAd(), tag);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Logger.log(this, "Rewarded video new availability = " + available);
        // Only a change to available becomes a cache event. Losing availability is just logged.
        // Because the SDK loads videos by itself, this can fire without a cache call and carries
        // whatever tag was set last.
        if( available )  {
            Logger.log(this, "didCacheRewardedVideo");
            getVideoAdListener().onVideoAdCache(ironSourceAdNetwork.getVideoAd(), tag);
        }
    }

    public void onRewardedVideoAdStarted() {
        Logger.log(this, "willDisplayVideo");
        // Clears the flag so a reward from an earlier playback does not count for this one.
        videoCompleted = false;
    }

    public void onRewardedVideoAdEnded() {
        Logger.log(this, "onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement reward) {
        Logger.log(this, "didCompleteRewardedVideo");
        // The flag is set before listeners are notified, so anything reading it during the
        // callback already sees true. The reward placement is not passed on.
        videoCompleted = true;
        getVideoAdListener().onVideoAdFinishWithReward(ironSourceAdNetwork.getVideoAd(), tag);
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Logger.log(this, "onRewardedVideoAdShowFailed");
        // A failed show is reported as a close, the same event as a normal close with no reward,
        // rather than as a failure.
        getVideoAdListener().onVideoAdClose(ironSourceAdNetwork.getVideoAd(), tag);
    }
}
