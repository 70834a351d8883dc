package com.dorrevo.bikerace.fest;

/**
 * The fame scale: the total xp each player level starts at.
 */
public class FestTutorial {
    private static final int MAX_LEVEL = 30;

    private final FestStorage storage;

    public FestTutorial(FestStorage storage) {
        this.storage = storage;
    }

    /**
     * Level 1 starts at 0 xp and each level needs 100 xp more than the one before.
     */
    public int getXpForLevel(int level) {
        int n = Math.max(0, Math.min(level, MAX_LEVEL) - 1);
        return 50 * n * (n + 1);
    }

    public int getMaxLevel() {
        return MAX_LEVEL;
    }
}
