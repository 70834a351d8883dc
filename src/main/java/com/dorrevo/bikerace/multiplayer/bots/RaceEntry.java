/*
 * Immutable record of one downloaded race: its bike type, its finish time and the recorded path
 * submitted as the bot's ride.
 */
package com.dorrevo.bikerace.multiplayer.bots;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.multiplayer.RecordedPath;

class RaceEntry {
    public final Bike.BikeType type;
    public final float time;
    public final RecordedPath path;

    RaceEntry(Bike.BikeType type, float time, RecordedPath path) {
        this.type = type;
        this.time = time;
        this.path = path;
    }
}
