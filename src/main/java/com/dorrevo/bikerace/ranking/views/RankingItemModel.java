package com.dorrevo.bikerace.ranking.views;

import com.dorrevo.bikerace.ranking.RankingEntry;

/**
 * One row of an end-of-race ranking list: its entry, and whether the row is hidden while its
 * floating copy moves.
 */
public class RankingItemModel {
    public final RankingEntry entry;
    public boolean hidden;

    public RankingItemModel(RankingEntry entry) {
        this.entry = entry;
    }

    /**
     * A shown copy of another row.
     */
    public RankingItemModel(RankingItemModel other) {
        this.entry = other.entry;
    }
}
