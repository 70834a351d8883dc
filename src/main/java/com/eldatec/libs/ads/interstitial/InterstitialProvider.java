package com.eldatec.libs.ads.interstitial;

import com.eldatec.libs.ads.network.AdNetwork;

/**
 * All interstitial providers must extend this class.
 */
public abstract class InterstitialProvider<N extends AdNetwork> implements Interstitial {

	/**
	 * Uses the runtime subclass name, so each provider logs under its own name.
	 */
	protected final String LOG_TAG = this.getClass().getSimpleName();
	protected final N adNetwork;
	/**
	 * Listener for interstitial events, normally set by the {@link InterstitialManager}.
	 * Defaults to an empty listener.
	 */
	protected InterstitialListeners interstitialListener;
	
	
	public InterstitialProvider(N adNetwork) {
		// The listener is never null: it starts as the empty listener, and setListeners maps null
		// back to it.
		interstitialListener = EmptyInterstitialListener.SINGLETON;
		this.adNetwork = adNetwork;
	}
	
	@Override
	public InterstitialListeners getListeners() {
		return interstitialListener;
	}

	@Override
	public void setListeners(InterstitialListeners listeners) {
		interstitialListener = listeners == null ? EmptyInterstitialListener.SINGLETON : listeners;
	}
	
	private boolean regularAdsEnabled;
	
	@Override
	public void setRegularAdsEnabled(boolean enabled) {
		regularAdsEnabled = enabled;
	}
	
	private boolean crossPromoEnabled;
	
	@Override
	public void setCrossPromoEnabled(boolean enabled) {
		crossPromoEnabled = enabled;
	}
	
	// This gets set when we check if the ad is supported, so a client can then retrieve
	// the correct analytics acronym on demand
	private boolean crossPromoInUse;
	
	@Override
	public boolean isSupported(String tag) {
		// Reset on every call, so getAnalyticsAcronym reflects only the last tag checked.
		crossPromoInUse = false;
		if (InterstitialManager.CROSSPROMO_TAG.equals(tag)) {
			// Cross promo needs both the flag and network support.
			if (crossPromoEnabled && adNetwork.isCrossPromoSupported()) {
				crossPromoInUse = true;
				return true;
			}
			return false;
		}
		// Regular tags depend only on regularAdsEnabled, which is false until set.
		return regularAdsEnabled;
	}
	
	private static final String CROSSPROMO_ANALYTICS_ACRONYM = "xp";
	
	@Override
	public String getAnalyticsAcronym() {
		return (crossPromoInUse) ? adNetwork.getCrossPromoAnalyticsAcronym(): adNetwork.getAnalyticsAcronym();
	}
	
	@Override
	public void destroy() {
	}
}
