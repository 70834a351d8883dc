/*
 * Lets the manager pick providers either by priority order or round robin when checking for and
 * showing interstitials.
 */
package com.eldatec.libs.ads.interstitial;

interface InterstitialProviderStrategy
{
	public boolean isReadyToShow(String levelName, String placement);

	/**
	 * Returns true only if some provider was asked to show the placement.
	 */
	public boolean showInterstitial(String levelName, String placement);
}
