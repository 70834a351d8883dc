/*
 * Holds a named loadout: a parts array, an extra-parts array and a single main part, stored
 * exactly as passed with no checks.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

public class FestBikeLoadout {
    private String name;
    private Bike.BikeType[] parts;
    private Bike.BikeType[] extraParts;
    private Bike.BikeType mainPart;

    FestBikeLoadout(String name, Bike.BikeType[] parts, Bike.BikeType[] extraParts, Bike.BikeType mainPart) {
        this.name = name;
        this.parts = parts;
        this.extraParts = extraParts;
        this.mainPart = mainPart;
    }

    public Bike.BikeType[] getParts() {
        return parts;
    }

    public Bike.BikeType[] getExtraParts() {
        return extraParts;
    }

    public Bike.BikeType getMainPart() {
        return mainPart;
    }

    public String getName() {
        return name;
    }

    public boolean containsPart(Bike.BikeType part) {
        // Only the parts array is searched, not extraParts or mainPart. A null entry in it throws
        // NullPointerException, and a null argument never matches.
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(part)) return true;
        }
        return false;
    }
}
