/*
 * Holds one player's standing in a season ranking: the player, their points and a rank change. The
 * rank change starts at 0 and is filled in later by Season.parse from ranking_deltas. parse maps a
 * JSON null for points to -1, and hasPoints treats that value as meaning no score. Entries order
 * themselves ascending by points.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingEntry implements Comparable {

    private Player player;
    private int points;
    private int rankDelta;

    private RankingEntry(Player player, int points) {
        this.player = player;
        this.points = points;
        this.rankDelta = 0;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Returns null when the player is missing, so Season.parse skips the delta lookup for that
     * entry.
     */
    public String getPlayerId() {
        if (player != null) return player.getId();
        return null;
    }

    public int getPoints() {
        return points;
    }

    public void setRankDelta(int rankDelta) {
        this.rankDelta = rankDelta;
    }

    public int getRankDelta() {
        return rankDelta;
    }

    /**
     * Sorting puts lower points first, so an unscored -1 entry comes before 0.
     */
    @Override
    public int compareTo(Object o) {
        return compareByPoints((RankingEntry) o);
    }

    public int compareByPoints(RankingEntry another) {
        if (this.points < another.points) {
            return -1;
        } else if (this.points > another.points) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean hasPoints() {
        return points >= 0;
    }

    public static RankingEntry parse(JSONObject json) {
        RankingEntry rankingEntry = null;
        try {
            JSONObject jsonPlayer = json.optJSONObject("player");
            Player player = Player.fromJson(jsonPlayer);
            // get throws when the key is absent, and the catch then makes parse return null.
            Object points = json.get("points");
            int pointsValue = -1;
            // A JSON null becomes -1, for example {"points": null} gives an entry where hasPoints
            // is false.
            if (!JSONObject.NULL.equals(points)) {
                pointsValue = (Integer) points;
            }

            rankingEntry = new RankingEntry(player, pointsValue);
        } catch (JSONException e) {
            // does nothing
        }
        return rankingEntry;
    }
}
