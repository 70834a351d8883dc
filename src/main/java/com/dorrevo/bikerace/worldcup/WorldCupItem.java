package com.dorrevo.bikerace.worldcup;

import com.dorrevo.bikerace.Bike;

/**
 * A bike part won on the World Cup slot machine: a country's bike, which of its parts (0 to
 * PART_COUNT - 1) and the part's level, 1 to 5 stars.
 */
public class WorldCupItem {
    public static final int PART_COUNT = 3;

    private final Bike.BikeType bikeType;
    private final int part;
    private final int level;

    public WorldCupItem(Bike.BikeType bikeType, int part, int level) {
        this.bikeType = bikeType;
        this.part = part;
        this.level = level;
    }

    public Bike.BikeType getBikeType() {
        return bikeType;
    }

    public int getPart() {
        return part;
    }

    public int getLevel() {
        return level;
    }
}
