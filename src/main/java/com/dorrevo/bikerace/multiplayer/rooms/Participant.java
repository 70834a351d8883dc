/*
 * Holds one player's result in a turn: the player, their best time and their points, parsed from
 * JSON. A JSON null best time becomes -1, and hasBestTime accepts only positive times.
 * Participants order themselves ascending by best time.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import org.json.JSONObject;

public class Participant implements Comparable {

    private Player player;
    private float bestTime;
    private int points;

    private Participant(Player player, float bestTime, int points) {
        this.player = player;
        this.bestTime = bestTime;
        this.points = points;
    }

    public Player getPlayer() {
        return player;
    }

    public float getBestTime() {
        return bestTime;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Ascending by best time, so -1 "no time" entries sort ahead of real times.
     */
    @Override
    public int compareTo(Object o) {
        return compareByBestTime((Participant) o);
    }

    public int compareByBestTime(Participant another) {
        if (this.bestTime < another.bestTime) {
            return -1;
        } else if (this.bestTime > another.bestTime) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Needs player, best_time and points, and any missing key or failed conversion makes this
     * return null.
     */
    public static Participant parse(JSONObject json) {
        Participant participant = null;
        try {
            Player player = Player.fromJson(json.getJSONObject("player"));
            Object bestTime = json.get("best_time");
            int points = json.getInt("points");
            float bestTimeValue = -1;
            // A JSON null becomes -1, while a number is converted to float.
            if (!JSONObject.NULL.equals(bestTime)) {
                bestTimeValue = ((Number)bestTime).floatValue();
            }
            participant = new Participant(player, bestTimeValue, points);
        } catch (Exception e) {
            // does nothing
        }
        return participant;
    }

    /**
     * Strictly positive, so both 0 and the -1 sentinel count as having no time.
     */
    public boolean hasBestTime() {
        return bestTime > 0;
    }
}
