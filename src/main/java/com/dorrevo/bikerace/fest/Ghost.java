package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.multiplayer.TrajectorySample;

import java.util.ArrayList;
import java.util.List;

/**
 * One player's run of a tournament or room race: whose run it is, its time (negative for a crash,
 * minus the time it lasted), its bike and its path, and whether it is the current player's own run.
 */
public class Ghost {
    private final String playerId;
    private final boolean currentPlayer;
    private final Float time;
    private final Bike.BikeType bikeType;
    private final ArrayList<TrajectorySample> samples;

    public Ghost(String playerId, boolean currentPlayer, Float time, Bike.BikeType bikeType,
            List<TrajectorySample> samples) {
        this.playerId = playerId;
        this.currentPlayer = currentPlayer;
        this.time = time;
        this.bikeType = bikeType;
        this.samples = new ArrayList<TrajectorySample>(samples);
    }

    public String getPlayerId() {
        return playerId;
    }

    public boolean isCurrentPlayer() {
        return currentPlayer;
    }

    public Float getTime() {
        return time;
    }

    public Bike.BikeType getBikeType() {
        return bikeType;
    }

    public List<TrajectorySample> getSamples() {
        return samples;
    }
}
