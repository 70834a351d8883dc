/*
 * Carries one ranking row as public fields that can be changed freely, all set by the one
 * constructor in parameter order. It has no logic of its own, so what rankDelta's sign and time's
 * unit mean is decided by the code that fills and shows it.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

/**
 * One row of a room's turn or season ranking.
 */
public class RankingItem {
    public String name;
    public String userId;
    public int position;
    public int points;
    public float time;
    public boolean isCurrentUser;
    public boolean hasTrophy;
    public boolean hasMedal;
    public int rankDelta;

    public RankingItem(String name, String userId, int position, int points, float time, boolean isCurrentUser,
            boolean hasTrophy, boolean hasMedal, int rankDelta) {
        this.name = name;
        this.userId = userId;
        this.position = position;
        this.points = points;
        this.time = time;
        this.isCurrentUser = isCurrentUser;
        this.hasTrophy = hasTrophy;
        this.hasMedal = hasMedal;
        this.rankDelta = rankDelta;
    }
}
