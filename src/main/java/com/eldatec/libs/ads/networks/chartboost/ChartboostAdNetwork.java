/*
 * Adapts the Chartboost SDK to the library's AdNetwork base. The constructor wires up an
 * interstitial provider, a video provider and one shared delegate, and each of them points back at
 * this network. The two-argument constructor feeds the app id and signature through setConfig.
 * init turns off SDK auto-caching before running the base init, then registers the shared listener
 * as the SDK delegate. initInternal starts the SDK with the two configured values.
 */
package com.eldatec.libs.ads.networks.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.eldatec.libs.ads.network.AdNetwork;
import com.eldatec.libs.core.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link AdNetwork} implementation for Chartboost.
 */
public class ChartboostAdNetwork extends AdNetwork {

	/**
	 * Config keys that shouldApply requires and initInternal reads.
	 */
	static final String FIELD_APP_ID = "appId";
	static final String FIELD_SIGNATURE = "signature";

	/**
	 * Single delegate shared by both providers, which store their request tags on it so SDK
	 * callbacks can be reported with those tags.
	 */
	private ChartboostListener listener;

	public ChartboostAdNetwork() {
		this.interstitial = new ChartboostInterstitialProvider(this);
		this.videoAd = new ChartboostVideoAdProvider(this);
		this.listener = new ChartboostListener(this);
	}


	public ChartboostAdNetwork(String appId, String signature) {
		this();
		// Capacity 2 matches the two keys put below.
		Map<String, String> config = new HashMap<>(2);
		config.put(FIELD_APP_ID, appId);
		config.put(FIELD_SIGNATURE, signature);
		this.setConfig(config);
	}

	public ChartboostListener getListener() {
		return listener;
	}

	@Override
	protected boolean shouldApply(Map<String, String> newConfig) {
		if (!super.shouldApply(newConfig))
			return false;

		// A config missing either key is rejected even when the base class accepts it, because
		// initInternal reads both keys.
		boolean areKeysOk = newConfig.containsKey(FIELD_APP_ID) && newConfig.containsKey(FIELD_SIGNATURE);

		if (!areKeysOk) {
			Logger.warn(this, "Can't apply config: missing keys");
			return false;
		}

		return true;
	}

	@Override
	public boolean init(Activity activity) {
		// configuration of the SDK, to turn off cache
		Chartboost.setAutoCacheAds(false);

		// Auto-caching is switched off before the base init runs, and the base result is returned
		// unchanged.
		boolean applied = super.init(activity);

		// The logging level and delegate are set after the base init whether or not the config was
		// applied.
		Chartboost.setLoggingLevel(CBLogging.Level.INTEGRATION);
		Chartboost.setDelegate(listener);

		return applied;
	}

	@Override
	protected void initInternal(Activity activity) {
		Chartboost.startWithAppId(activity, config.get(FIELD_APP_ID), config.get(FIELD_SIGNATURE));
	}

	@Override
	public String getAnalyticsAcronym() {
		return "cb";
	}

	@Override
	public String getProviderName() {
		return "chartboost";
	}

	@Override
	public boolean isCrossPromoSupported() {
		return true;
	}
}
