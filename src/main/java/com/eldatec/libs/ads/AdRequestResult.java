package com.eldatec.libs.ads;

/**
 * Outcome of a request to show an ad.
 */
public enum AdRequestResult {
    SUCCESS,
    DISABLED,
    MISSING_PROVIDER,
    DENIED,
    UNAVAILABLE
}
