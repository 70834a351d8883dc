/*
 * Describes one bike condition for a tournament as a RequirementType plus the values a type may
 * use: a level, a BikeAbility, a membership flag and a bike type, all set once in the constructor.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

/**
 * A condition a bike must meet to race a tournament.
 */
public class TournamentRequirement {

    public enum RequirementType {
        CATEGORY,
        POWER,
        RARITY,
        SPECIFIC_BIKE
    }

    private final RequirementType type;
    private final int level;
    private final BikeAbility power;
    private final boolean membership;
    private final Bike.BikeType bike;

    public TournamentRequirement(RequirementType type, int level, BikeAbility power, boolean membership, Bike.BikeType bike) {
        this.type = type;
        this.level = level;
        this.power = power;
        this.membership = membership;
        this.bike = bike;
    }

    public RequirementType getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the level field, so getStars and getLevel always agree.
     */
    public int getStars() {
        return level;
    }

    public BikeAbility getPower() {
        return power;
    }

    public boolean requiresMembership() {
        return membership;
    }

    public Bike.BikeType getBike() {
        return bike;
    }
}
