/*
 * Models fest bike levels. A FestDefinition holds one bike's table of score thresholds, per-level
 * costs and abilities, and each FestBikeLevel pairs a definition with a score that can change. The
 * level is never stored: getLevel, getLevelReward, getRemaining, getProgress and isMaxLevel all
 * recompute it from the current score through levelForScore, so update and setScore take effect at
 * once. The band getters read the definition's threshold array directly.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

public class FestBikeLevel {
    public static class FestDefinition {
        private Bike.BikeType bike;
        private int levelCount;
        private int[] thresholds;
        private int[] costs;
        private BikeAbility[] abilities;
        private int baseValue;
        private int bonusValue;
        private String name;

        public FestDefinition(String name, Bike.BikeType bike, BikeAbility[] abilities, int[] thresholds, int[] costs, int baseValue, int bonusValue) {
            this.bike = bike;
            // There is one more level than there are thresholds. With thresholds {100, 250} there
            // are three levels, and the last has no upper bound.
            this.levelCount = thresholds.length + 1;
            this.thresholds = thresholds;
            this.costs = costs;
            this.abilities = abilities;
            this.baseValue = baseValue;
            this.bonusValue = bonusValue;
            this.name = name;
        }

        public Bike.BikeType getBike() {
            return bike;
        }

        // Levels are 1-based; a score below thresholds[i] means level i + 1.
        public int levelForScore(int score) {
            // The first threshold above the score decides the level. With {100, 250}, score 99
            // gives 1, score 100 gives 2, and score 300 falls through to level 3.
            for (int i = 0; i < thresholds.length; i++) {
                if (score < thresholds[i]) {
                    return i + 1;
                }
            }
            return levelCount;
        }

        public int getLevelCount() {
            return levelCount;
        }

        public int costForLevel(int level) {
            // Any level at or above levelCount clamps to the last entry, so costs needs levelCount
            // entries. With levelCount 3, levels 3 and 5 both read costs[2]. A level below 1 gives
            // a negative index and throws ArrayIndexOutOfBoundsException.
            return costs[(level > levelCount - 1 ? levelCount : level) - 1];
        }

        public BikeAbility[] getAbilities() {
            return abilities;
        }

        public int getBaseValue() {
            return baseValue;
        }

        public int getBonusValue() {
            return bonusValue;
        }

        public String getName() {
            return name;
        }

        /**
         * Folds the ability list into the flags Bike.create takes. Duplicates change nothing, and
         * EXTRACHANCE sets extraChance to 1 rather than counting. A null list yields every flag
         * off with extraChance 0, and a null element throws NullPointerException in the switch.
         */
        public Bike buildBike() {
            boolean turbo = false;
            boolean acrobatic = false;
            boolean ghost = false;
            boolean unbreakable = false;
            boolean allWheel = false;
            boolean reverse = false;
            boolean hog = false;
            int extraChance = 0;

            if (abilities != null) {
                for (BikeAbility ability : abilities) {
                    switch (ability) {
                        case ACROBATIC:
                            acrobatic = true;
                            break;
                        case EXTRACHANCE:
                            extraChance = 1;
                            break;
                        case GHOST:
                            ghost = true;
                            break;
                        case HOG:
                            hog = true;
                            break;
                        case REVERSE:
                            reverse = true;
                            break;
                        case TURBO:
                            turbo = true;
                            break;
                        case ALLWHEEL:
                            allWheel = true;
                            break;
                        case UNBREAKABLE:
                            unbreakable = true;
                            break;
                    }
                }
            }
            return Bike.create(bike, turbo, acrobatic, ghost, unbreakable, allWheel, reverse, hog, extraChance);
        }
    }

    private FestDefinition definition;
    private String name;
    private int score;

    FestBikeLevel(FestDefinition definition, String name, int score) {
        this.definition = definition;
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return this.definition.levelForScore(this.score);
    }

    public int getBaseValue() {
        return this.definition.getBaseValue();
    }

    public int getBonusValue() {
        return this.definition.getBonusValue();
    }

    public Bike.BikeType getBike() {
        return this.definition.getBike();
    }

    public int getLevelReward() {
        int level = getLevel();
        // Gives the width of the current level's score band. With thresholds {100, 250} and score
        // 150, the level is 2, so the result is 250 - 100 = 150. Level 1 gives 100 - 0 = 100, and
        // the top level gives 0.
        int previous = level <= 1 ? 0 : definition.thresholds[level - 2];
        int next = level <= definition.thresholds.length ? definition.thresholds[level - 1] : previous;
        return next - previous;
    }

    public int getRemaining() {
        int level = getLevel();
        // Gives the points scored above the current level's floor. Score 150 with thresholds {100,
        // 250} gives 150 - 100 = 50; on level 1 the floor is 0.
        int reward = level <= 1 ? 0 : definition.thresholds[level - 2];
        return score - reward;
    }

    public int getProgress() {
        int level = getLevel();
        // Gives the points still needed to reach the next threshold. Score 150 gives 250 - 150 =
        // 100. At the top level the goal is the score itself, so the result is 0.
        int goal = level > definition.thresholds.length ? score : definition.thresholds[level - 1];
        return goal - score;
    }

    public FestDefinition getDefinition() {
        return definition;
    }

    public boolean isMaxLevel() {
        return getLevel() == definition.getLevelCount();
    }

    public int getMaxLevel() {
        return definition.getLevelCount();
    }

    /**
     * update also swaps in a new threshold table, so the same score may map to a different level
     * afterwards.
     */
    void update(FestDefinition definition, int score) {
        this.score = score;
        this.definition = definition;
    }

    void setScore(int score) {
        this.score = score;
    }
}
