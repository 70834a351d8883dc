package com.eldatec.libs.ads;

import com.eldatec.libs.ads.interstitial.Interstitial;

/**
 * Supplies the rules that decide which providers run and when ads may be shown.
 */
public interface AdsConditions {

    boolean isProviderEnabled(Interstitial provider);

    boolean areInterstitialsEnabled(String tag);

    boolean isCrossPromoModeEnabled(AdType adType);

    boolean shouldShowInterstitial(String tag);

    void setOneTimeAdBlocked(boolean blocked);

    boolean isOneTimeAdEnabled();

    String getOneTimeCampaignName();

    void notifyOneTimeCampaignDisplayed();

    float getCrossPromoOpeningOneTimeAdTimeoutInSec();
}
