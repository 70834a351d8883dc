package com.dorrevo.bikerace.multiplayer.rooms;

import java.util.List;

import com.dorrevo.bikerace.Bike;

/**
 * Summary of one room, holding the values exactly as passed in. The turns array and participants
 * list are returned without copying.
 */
public class RoomInfo {
    private Room room;
    private int position;
    private int count;
    private String title;
    private Bike.BikeType leaderboard;
    private Turn[] turns;
    private double score;
    private List<Participant> participants;
    private int limit;

    public RoomInfo(Room room, int position, int count, String title, Bike.BikeType leaderboard, Turn[] turns, double score, List<Participant> participants, int limit) {
        this.room = room;
        this.position = position;
        this.count = count;
        this.title = title;
        this.leaderboard = leaderboard;
        this.turns = turns;
        this.score = score;
        this.participants = participants;
        this.limit = limit;
    }

    public Room getRoom() {
        return this.room;
    }

    public int getPosition() {
        return this.position;
    }

    public int getCount() {
        return this.count;
    }

    public String getTitle() {
        return this.title;
    }

    public Bike.BikeType getLeaderboard() {
        return this.leaderboard;
    }

    public Turn[] getTurns() {
        return this.turns;
    }

    public List<Participant> getParticipants() {
        return this.participants;
    }

    public int getLimit() {
        return this.limit;
    }
}
