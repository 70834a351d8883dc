/*
 * Read-only result of GhostStorage.loadGhost: one stored ghost run with its finish time, bike,
 * world, level and decoded trajectory samples.
 */
package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.Bike;

import java.util.List;

public class GhostRecord {
    private String key;
    private float time;
    private Bike.BikeType bike;
    private int world;
    private int level;
    private List<TrajectorySample> frames;

    /**
     * Package-private, so only code in this package can build a record.
     */
    GhostRecord(String key, float time, Bike.BikeType bike, int world, int level, List<TrajectorySample> frames) {
        this.key = key;
        this.time = time;
        this.bike = bike;
        this.world = world;
        this.level = level;
        this.frames = frames;
    }

    /**
     * -1 when the stored item had no time attribute.
     */
    public float getTime() {
        return time;
    }

    public Bike.BikeType getBike() {
        return bike;
    }

    public int getWorld() {
        return world;
    }

    public int getLevel() {
        return level;
    }

    public List<TrajectorySample> getFrames() {
        return frames;
    }
}
