/*
 * Pairs a parsed player with a point total from one JSON score entry.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import org.json.JSONObject;

public class RoomScore {
    private Player player;
    private int points;

    private RoomScore (Player player, int points) {
        this.player = player;
        this.points = points;
    }

    public String getPlayerName() {
        return this.player.getId();
    }

    /**
     * Both "player" and "points" are required; a missing key, or a null json, makes it return null
     * instead of throwing.
     */
    public static RoomScore fromJson(JSONObject json) {
        RoomScore score = null;

        try {
            Player player = Player.fromJson(json.getJSONObject("player"));
            int points = json.getInt("points");
            score = new RoomScore(player, points);
        } catch (Exception e) {}

        return score;
    }
}
