/*
 * Holds one player's line of a tournament ranking as nine final fields set once in the
 * constructor, each read back unchanged by a getter, so an entry can't change after it is built.
 */
package com.dorrevo.bikerace.fest;

/**
 * One player's line in a tournament's ranking.
 */
public class RankEntry {
    private final String playerId;
    private final int position;
    private final boolean ghost;
    private final int raceTime;
    private final float vehicleIndex;
    private final int score;
    private final boolean forFest;
    private final float progress;
    private final boolean eligible;

    /**
     * Arguments map to fields in order; raceTime is stored as an int and vehicleIndex and progress
     * as floats, with no conversion or range check.
     */
    public RankEntry(String playerId, int position, boolean ghost, int raceTime, float vehicleIndex, int score,
                     boolean forFest, float progress, boolean eligible) {
        this.playerId = playerId;
        this.position = position;
        this.ghost = ghost;
        this.raceTime = raceTime;
        this.vehicleIndex = vehicleIndex;
        this.score = score;
        this.forFest = forFest;
        this.progress = progress;
        this.eligible = eligible;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the same position field as getPosition, so the two names always agree.
     */
    public int getPlace() {
        return position;
    }

    public boolean isGhost() {
        return ghost;
    }

    public int getRaceTime() {
        return raceTime;
    }

    public float getVehicleIndex() {
        return vehicleIndex;
    }

    public int getScore() {
        return score;
    }

    public boolean isForFest() {
        return forFest;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isEligible() {
        return eligible;
    }
}
