package com.dorrevo.bikerace.worldcup;

import com.dorrevo.bikerace.Bike;

import java.util.ArrayList;
import java.util.List;

/**
 * The opponents on this phone, looked up by the bike they ride.
 */
class LocalPlayer {

    static WorldCupBike[] bikesOfType(Bike.BikeType type) {
        List<WorldCupBike> bikes = new ArrayList<WorldCupBike>();
        for (WorldCupBike bike : RankingSyncSettings.ratings.keySet()) {
            if (bike.getAngle() == type) {
                bikes.add(bike);
            }
        }
        return bikes.toArray(new WorldCupBike[bikes.size()]);
    }
}
