/*
 * Holds one track ranking line as five final fields set in the constructor and returned unchanged
 * by getters, so an entry can't be altered once built.
 */
package com.dorrevo.bikerace.fest;

/**
 * One player's line in the ranking of a single track.
 */
public class RankedPlayer {
    private final String playerId;
    private final int expGained;
    private final boolean ghost;
    private final int position;
    private final float bestTime;

    /**
     * No argument is checked: a null playerId or a negative expGained is stored as given.
     */
    public RankedPlayer(String playerId, int expGained, boolean ghost, int position, float bestTime) {
        this.playerId = playerId;
        this.expGained = expGained;
        this.ghost = ghost;
        this.position = position;
        this.bestTime = bestTime;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getExpGained() {
        return expGained;
    }

    public boolean isGhost() {
        return ghost;
    }

    public int getPosition() {
        return position;
    }

    public float getBestTime() {
        return bestTime;
    }
}
