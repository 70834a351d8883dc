/*
 * Receives Chartboost SDK callbacks and forwards each interstitial event to the network
 * interstitial's listeners and each rewarded-video event to the video ad's listeners. Every
 * forwarded event carries the last tag the matching provider stored, not the callback's location.
 * The network creates one instance and registers it as the SDK delegate in init. The providers
 * call setInterstitialTag or setVideoTag before every show, fetch or cache. A flag tracks video
 * completion: willDisplayVideo resets it, didCompleteRewardedVideo sets it, and
 * didDismissRewardedVideo reports it.
 */
package com.eldatec.libs.ads.networks.chartboost;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.eldatec.libs.ads.interstitial.InterstitialListeners;
import com.eldatec.libs.ads.videoad.VideoAdListeners;
import com.eldatec.libs.core.Logger;

/**
 * This listener is sync-ed with {@link ChartboostAdNetwork} delegate and is used to transmit data back to
 * {@link com.eldatec.libs.ads.interstitial.Interstitial} and {@link com.eldatec.libs.ads.videoad.VideoAd} listeners.
 */
public class ChartboostListener extends ChartboostDelegate {

	private final ChartboostAdNetwork chartboostAdNetwork;
	/**
	 * Only the most recent tag per ad type is kept, so when two requests overlap, callbacks for
	 * the earlier one are reported with the later tag.
	 */
	private String interstitialTag, videoTag;
	/**
	 * Starts false. It is set only by didCompleteRewardedVideo and cleared only by
	 * willDisplayVideo, so at dismissal it reflects completions since the last willDisplayVideo.
	 */
	private boolean videoCompleted;

	public ChartboostListener(ChartboostAdNetwork chartboostAdNetwork) {
		this.chartboostAdNetwork = chartboostAdNetwork;
	}

	/**
	 * Looked up on every callback rather than stored, so it always reads the network's current
	 * interstitial.
	 */
	private InterstitialListeners getInterstitialListener() {
		return chartboostAdNetwork.getInterstitial().getListeners();
	}

	private VideoAdListeners getVideoAdListener() {
		return chartboostAdNetwork.getVideoAd().getListeners();
	}

	public void setInterstitialTag(String tag) {
		this.interstitialTag = tag;
	}

	public void setVideoTag(String tag) {
		this.videoTag = tag;
	}

	@Override
	public boolean shouldDisplayRewardedVideo(String s) {
		return true;
	}

	@Override
	public boolean shouldDisplayInterstitial(String s) {
		return true;
	}

	@Override
	public boolean shouldRequestInterstitial(String s) {
		return true;
	}

	/**
	 * Called when an Interstitial has been successfully fetched from the Chartboost server and is ready to be shown.
	 *
	 * @param interstitialLocation The location of the Interstitial.
	 */
	@Override
	public void didCacheInterstitial(String interstitialLocation) {
		Logger.log(this, "didCacheInterstitial; location=" + interstitialLocation);
		// The location is only logged. Listeners receive interstitialTag instead.
		getInterstitialListener().onInterstitialCache(chartboostAdNetwork.getInterstitial(), interstitialTag);
	}

	@Override
	public void didFailToLoadInterstitial(String interstitialLocation, CBError.CBImpressionError error) {
		Logger.warn(this, "didFailToLoadInterstitial; location=" + interstitialLocation + ", error=" + error);
		getInterstitialListener().onInterstitialFail(chartboostAdNetwork.getInterstitial(), interstitialTag);
	}

	@Override
	public void didDismissInterstitial(String interstitialLocation) {
		// Dismissal is only logged. Listeners learn that the ad ended through
		// didCloseInterstitial.
		Logger.log(this, "didDismissInterstitial; location=" + interstitialLocation);
	}

	@Override
	public void didCloseInterstitial(String interstitialLocation) {
		Logger.log(this, "didCloseInterstitial; location=" + interstitialLocation);
		getInterstitialListener().onInterstitialClose(chartboostAdNetwork.getInterstitial(), interstitialTag);
	}

	@Override
	public void didClickInterstitial(String interstitialLocation) {
		Logger.log(this, "didClickInterstitial; location=" + interstitialLocation);
		getInterstitialListener().onInterstitialClick(chartboostAdNetwork.getInterstitial(), interstitialTag);
	}

	@Override
	public void didDisplayInterstitial(String interstitialLocation) {
		Logger.log(this, "didDisplayInterstitial; location=" + interstitialLocation);
		getInterstitialListener().onInterstitialView(chartboostAdNetwork.getInterstitial(), interstitialTag);
	}

	/**
	 * Called when a Rewarded Video has been successfully fetched from the Chartboost server and is ready to be shown.
	 *
	 * @param location The location of the RewardedVideo.
	 */
	@Override
	public void didCacheRewardedVideo(String location) {
		Logger.log(this, "didCacheRewardedVideo; location=" + location);
		getVideoAdListener().onVideoAdCache(chartboostAdNetwork.getVideoAd(), videoTag);
	}

	@Override
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
		Logger.log(this, "didFailToLoadRewardedVideo; location=" + location + ", error=" + error);
		getVideoAdListener().onVideoAdFail(chartboostAdNetwork.getVideoAd(), videoTag);
	}

	@Override
	public void didDismissRewardedVideo(String location) {
		Logger.log(this, "didDismissRewardedVideo; location=" + location);
		// Dismissal maps to a finish event carrying the completion flag. For example, a video
		// dismissed without didCompleteRewardedVideo since willDisplayVideo reports false.
		getVideoAdListener().onVideoAdFinish(chartboostAdNetwork.getVideoAd(), videoTag, videoCompleted);
	}

	@Override
	public void didCloseRewardedVideo(String location) {
		Logger.log(this, "didCloseRewardedVideo; location=" + location);
		// Close is reported separately from the finish sent on dismissal.
		getVideoAdListener().onVideoAdClose(chartboostAdNetwork.getVideoAd(), videoTag);
	}

	@Override
	public void didClickRewardedVideo(String location) {
		Logger.log(this, "didClickRewardedVideo; location=" + location);
		getVideoAdListener().onVideoAdClick(chartboostAdNetwork.getVideoAd(), videoTag);
	}

	@Override
	public void didCompleteRewardedVideo(String location, int reward) {
		Logger.log(this, "didCompleteRewardedVideo; location=" + location);
		// The reward amount is ignored. The flag is set before notifying so that a later dismiss
		// reports the video as completed.
		this.videoCompleted = true;
		getVideoAdListener().onVideoAdFinishWithReward(chartboostAdNetwork.getVideoAd(), videoTag);
	}

	@Override
	public void didDisplayRewardedVideo(String location) {
		Logger.log(this, "didDisplayRewardedVideo; location=" + location);
		getVideoAdListener().onVideoAdStart(chartboostAdNetwork.getVideoAd(), videoTag);
	}

	@Override
	public void willDisplayVideo(String location) {
		Logger.log(this, "willDisplayVideo; location=" + location);
		// Reset before each video is displayed so that a completion from an earlier video is not
		// reported for this one.
		this.videoCompleted = false;
	}
}
