package com.eldatec.libs.ads.interstitial;

import com.eldatec.libs.ads.AdsConditions;

/**
 * Forwards interstitial events to the wrapped listener, notifying the conditions when a one time
 * ad is viewed.
 */
public class InterstitialManagerListeners implements InterstitialListeners {

	private InterstitialListeners listener;
	private AdsConditions conditions;
	

	/**
	 * No null checks here. InterstitialManager rejects a null listener or conditions before
	 * building this.
	 */
	public InterstitialManagerListeners(InterstitialListeners listener, AdsConditions conditions) {
		this.listener = listener;
		this.conditions = conditions;
	}
	
	@Override
	public void onInterstitialClick(Interstitial provider, String tag) {
		listener.onInterstitialClick(provider, tag);
	}
	
	@Override
	public void onInterstitialRequest(Interstitial provider, String tag) {
		listener.onInterstitialRequest(provider, tag);
	}
	
	@Override
	public void onInterstitialView(Interstitial provider, String tag) {
		// The tag only has to contain the one time tag somewhere, for example
		// "one_time_ad#spring". A null tag throws NullPointerException.
		if (tag.indexOf(InterstitialManager.ONE_TIME_TAG) != -1) {
			// A one time ad carries the one time tag, so record that its campaign was displayed.
			conditions.notifyOneTimeCampaignDisplayed();
		}
		listener.onInterstitialView(provider, tag);
	}
	
	@Override
	public void onInterstitialClose(Interstitial provider, String tag) {
		listener.onInterstitialClose(provider, tag);
	}
	
	@Override
	public void onInterstitialFail(Interstitial provider, String tag) {
		listener.onInterstitialFail(provider, tag);
	}

	@Override
	public void onInterstitialNoShow(Interstitial provider, String tag) {
		listener.onInterstitialNoShow(provider, tag);
	}
	
	@Override
	public void onInterstitialCache(Interstitial provider, String tag) {
		listener.onInterstitialCache(provider, tag);
	}
}
