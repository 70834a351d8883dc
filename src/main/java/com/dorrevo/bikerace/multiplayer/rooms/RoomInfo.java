package com.dorrevo.bikerace.multiplayer.rooms;

import java.util.List;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.fest.Ghost;

/**
 * One room race as the player starts it: the room, the turn's world and level, the player's id and
 * bike, the runs (ghosts) of the turn and the room's participants, and the day of the season. It
 * holds the values exactly as passed in; the entries array and participants list are returned
 * without copying.
 */
public class RoomInfo {
    private Room room;
    private int world;
    private int level;
    private String userId;
    private Bike.BikeType bikeType;
    private Ghost[] entries;
    private double score;
    private List<Participant> participants;
    private int seasonDay;

    public RoomInfo(Room room, int world, int level, String userId, Bike.BikeType bikeType, Ghost[] entries, double score, List<Participant> participants, int seasonDay) {
        this.room = room;
        this.world = world;
        this.level = level;
        this.userId = userId;
        this.bikeType = bikeType;
        this.entries = entries;
        this.score = score;
        this.participants = participants;
        this.seasonDay = seasonDay;
    }

    public Room getRoom() {
        return this.room;
    }

    public int getWorld() {
        return this.world;
    }

    public int getLevel() {
        return this.level;
    }

    public String getUserId() {
        return this.userId;
    }

    public Bike.BikeType getBikeType() {
        return this.bikeType;
    }

    public Ghost[] getEntries() {
        return this.entries;
    }

    public List<Participant> getParticipants() {
        return this.participants;
    }

    public int getSeasonDay() {
        return this.seasonDay;
    }
}
