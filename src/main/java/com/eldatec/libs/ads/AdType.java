/*
 * Kinds of ad; interstitial is the only kind listed here.
 */
package com.eldatec.libs.ads;

public enum AdType {
    INTERSTITIAL
}
