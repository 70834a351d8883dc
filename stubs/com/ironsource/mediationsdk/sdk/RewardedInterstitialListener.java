// Stand-in for the IronSource SDK's rewarded interstitial listener (not served by any registry).
package com.ironsource.mediationsdk.sdk;

public interface RewardedInterstitialListener {
    void onInterstitialAdRewarded();
}
