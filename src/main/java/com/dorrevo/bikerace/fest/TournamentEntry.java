/*
 * Holds one tournament track's id, its world and level, a shop offer id, a request string and the
 * ranking array, all set in the constructor and read through getters.
 */
package com.dorrevo.bikerace.fest;

/**
 * A track of a tournament: the world and level it is raced on, and its ranking.
 */
public class TournamentEntry {
    private final String id;
    private final int worldId;
    private final int level;
    private final String shopOfferId;
    private final String fbRequest;
    /**
     * This is the only non-final field, yet nothing here reassigns it; getRankings returns the
     * stored array itself, so a caller's change to its elements shows in this entry.
     */
    private RankedPlayer[] rankings;

    public TournamentEntry(String id, int worldId, int level, String shopOfferId, String fbRequest, RankedPlayer[] rankings) {
        this.id = id;
        this.worldId = worldId;
        this.level = level;
        this.shopOfferId = shopOfferId;
        this.fbRequest = fbRequest;
        this.rankings = rankings;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns id, so the track and the entry id are the same string.
     */
    public String getTrack() {
        return id;
    }

    public int getWorldId() {
        return worldId;
    }

    public int getLevel() {
        return level;
    }

    public String getShopOfferId() {
        return shopOfferId;
    }

    public String getFbRequest() {
        return fbRequest;
    }

    public RankedPlayer[] getRankings() {
        return rankings;
    }
}
