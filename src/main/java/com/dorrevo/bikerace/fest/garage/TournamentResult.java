package com.dorrevo.bikerace.fest.garage;

/**
 * An ended tournament whose reward is not claimed yet: the player's rank and the xp of each rank.
 */
public class TournamentResult {
    private final String tournamentId;
    private final int rank;
    private final float[] xpByRank;

    public TournamentResult(String tournamentId, int rank, float[] xpByRank) {
        this.tournamentId = tournamentId;
        this.rank = rank;
        this.xpByRank = xpByRank;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public int getRank() {
        return rank;
    }

    public float[] getXpByRank() {
        return xpByRank;
    }
}
