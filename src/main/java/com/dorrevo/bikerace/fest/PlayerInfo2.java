/*
 * Pairs an id, name, title and bike type with TrackEntry options, created inside the package.
 * findOptionByKey scans options for an entry whose c() equals the key and returns null when none
 * matches. Unlike Tournament's lookups, it has no null check, so a null options array throws.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

public class PlayerInfo2 {
    private String id;
    private String name;
    private TrackEntry[] options;
    /**
     * Stored by the constructor but never returned by any getter.
     */
    private Bike.BikeType type;
    private String title;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TrackEntry[] getOptions() {
        return options;
    }

    PlayerInfo2(String id, String name, Bike.BikeType type, String title, TrackEntry[] options) {
        this.id = id;
        this.name = name;
        this.options = options;
        this.type = type;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public TrackEntry findOptionByKey(String name) {
        for (TrackEntry entry : options) {
            if (entry.getTrackId().equals(name))
                return entry;
        }

        return null;
    }
}
