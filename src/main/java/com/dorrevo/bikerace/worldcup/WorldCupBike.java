package com.dorrevo.bikerace.worldcup;

import com.dorrevo.bikerace.Bike;

/**
 * An opponent of the World Cup: one country's bike. Two are equal when they ride the same bike.
 */
public class WorldCupBike {
    private final Bike.BikeType bikeType;

    public WorldCupBike(Bike.BikeType bikeType) {
        this.bikeType = bikeType;
    }

    /**
     * The bike ridden, which the opponent draw compares with the player's bike type.
     */
    public Bike.BikeType getAngle() {
        return bikeType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WorldCupBike && ((WorldCupBike) other).bikeType == bikeType;
    }

    @Override
    public int hashCode() {
        return bikeType.hashCode();
    }
}
