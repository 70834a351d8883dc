package com.dorrevo.bikerace.fest;

/**
 * The gem machine's spins.
 */
public class FestSpins {
    private final FestStorage storage;
    private final Eligibility eligibility;
    private final FestData data;

    public FestSpins(FestStorage storage, Eligibility eligibility, FestData data) {
        this.storage = storage;
        this.eligibility = eligibility;
        this.data = data;
    }
}
