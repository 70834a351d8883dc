package com.eldatec.libs.ads;

import com.eldatec.libs.ads.interstitial.InterstitialManager;

public class AdUtils {

    /**
     * One time ad tags start with the one time prefix, for example "one_time_ad#spring".
     */
    public static boolean isOneTimeAdTag(String tag) {
        return tag != null && tag.startsWith(InterstitialManager.ONE_TIME_TAG);
    }
}
