package com.eldatec.libs.ads.network;

import com.eldatec.libs.ads.AdType;

/**
 * Sent through the EventManager when an ad has been cached.
 */
public class AdCacheEvent {
    public final AdType adType;
    public final String tag;

    public AdCacheEvent(AdType adType, String tag) {
        this.adType = adType;
        this.tag = tag;
    }
}
