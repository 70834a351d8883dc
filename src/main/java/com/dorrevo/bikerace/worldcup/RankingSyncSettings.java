package com.dorrevo.bikerace.worldcup;

import com.dorrevo.bikerace.Bike;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The World Cup opponents and their ratings: each country's bike, rated by its place in
 * Bike.worldCupTypes (the first 1, the next 2, ...). The draw weighs an opponent by its rating.
 */
class RankingSyncSettings {
    static final Map<WorldCupBike, Integer> ratings;

    static {
        Map<WorldCupBike, Integer> map = new HashMap<WorldCupBike, Integer>();
        for (Bike.BikeType type : Bike.worldCupTypes) {
            map.put(new WorldCupBike(type), map.size() + 1);
        }
        ratings = Collections.unmodifiableMap(map);
    }
}
