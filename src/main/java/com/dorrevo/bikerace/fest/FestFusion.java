/*
 * Keeps the fest storage, player data and eligibility lookups passed to its constructor; it
 * declares no methods that use them.
 */
package com.dorrevo.bikerace.fest;

/**
 * Power-up fusion of the fest garage.
 */
public class FestFusion {
    private final FestStorage storage;
    private final FestData data;
    private final Eligibility eligibility;

    public FestFusion(FestStorage storage, FestData data, Eligibility eligibility) {
        this.storage = storage;
        this.data = data;
        this.eligibility = eligibility;
    }
}
