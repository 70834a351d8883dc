package com.dorrevo.bikerace.billing.keys;

/**
 * The Google Play licence key that billing checks purchase signatures with. The real key is not in
 * the tree, so none is given here: with an empty key every signature check fails and no purchase
 * is accepted.
 */
public class BillingKeys {

    public static String getPublicKey() {
        return "";
    }
}
