package com.dorrevo.bikerace.duel.model;

/**
 * The track of a duel: levelId is the world and phase the level within it, as DuelActivity
 * passes them to the race.
 */
public class DuelLevel {

    public int levelId;
    public int phase;

    public DuelLevel(int levelId, int levelVariant) {
        this.levelId = levelId;
        this.phase = levelVariant;
    }

    /**
     * The id the duel server and the logs know the track by, e.g. "3-7".
     */
    public String getId() {
        return levelId + "-" + phase;
    }
}
