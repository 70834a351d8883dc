/*
 * Keeps the last player JSON object the server sent and reads each figure from it on demand, so
 * every getter reflects the latest update() call. update() also rebuilds the upgrade timer and
 * chest objects and recomputes the clock offset. After clear() drops the player, the numeric
 * getters return 0 and the string getters their fallbacks. The friends rank is the one value set
 * separately, through setRank().
 */
package com.dorrevo.bikerace.duel.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The duel player's state as the server last sent it: currencies, level, ranks, upgrade timer,
 * chests and leagues, plus the last match's figures for the stats report.
 */
public class DuelStats {

    private JSONObject player;
    private UpgradeTimer upgradeTimer;
    private DuelChest currentChest;
    private long timeOffset;
    private int friendsRank = -1;

    /**
     * Reads the player object; the server's clock minus ours becomes the time offset.
     */
    public void update(JSONObject json) {
        player = json;
        JSONObject timer = json.optJSONObject("upgradeTimer");
        // An absent "upgradeTimer" object leaves the timer null rather than keeping the previous
        // one; chests below work the same way.
        upgradeTimer = timer != null ? new UpgradeTimer(timer) : null;
        JSONObject chests = json.optJSONObject("chests");
        currentChest = chests != null ? new DuelChest(chests) : null;
        String serverDate = json.optString("serverDate", null);
        // Without "serverDate" the previous offset is kept.
        if (serverDate != null) {
            // Offset in milliseconds, positive when the server is ahead: a server clock 5 seconds
            // ahead of ours gives 5000.
            timeOffset = UpgradeTimer.parseDate(serverDate).getTime() - UpgradeTimer.getCurrentDate().getTime();
        }
    }

    /**
     * Resets the player, timer and chest only; timeOffset and friendsRank keep their values.
     */
    public void clear() {
        player = null;
        upgradeTimer = null;
        currentChest = null;
    }

    /**
     * Null until the player is loaded.
     */
    public JSONObject getPlayer() {
        return player;
    }

    /**
     * Shared reader for numeric fields: 0 when no player is loaded or the key is missing or not a
     * number; most callers narrow the long to int.
     */
    private long get(String key) {
        return player != null ? player.optLong(key) : 0;
    }

    public String getPlayerId() {
        return player != null ? player.optString("id", null) : null;
    }

    public int getCoins() {
        return (int) get("coins");
    }

    public int getRubies() {
        return (int) get("rubies");
    }

    public int getTrophies() {
        return (int) get("trophies");
    }

    /**
     * -1 until setRank() is called.
     */
    public long getFriendsValue() {
        return friendsRank;
    }

    public void setRank(int rank) {
        friendsRank = rank;
    }

    public long getCountryValue() {
        return get("countryRank");
    }

    public long getWorldValue() {
        return get("globalRank");
    }

    public int getLevelValue() {
        return (int) get("level");
    }

    public int getVelocityValue() {
        return (int) get("velocity");
    }

    public int getMaxCoinsValue() {
        return (int) get("maxCoins");
    }

    /**
     * The velocity of a level, from the player's "velocities" list (index = level).
     */
    public long getVelocityForLevel(int level) {
        // A missing list or a level past its end gives 0, e.g. level 5 of a three-entry list.
        JSONArray velocities = player != null ? player.optJSONArray("velocities") : null;
        return velocities != null ? velocities.optLong(level) : 0;
    }

    public UpgradeTimer getUpgradeTimer() {
        return upgradeTimer;
    }

    public DuelChest getCurrentChest() {
        return currentChest;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public String getCountryCode() {
        return player != null ? player.optString("countryCode", "") : "";
    }

    public int getTrophyTarget() {
        return (int) get("trophyTarget");
    }

    /**
     * Duels still to win before the ranking unlocks.
     */
    public int getRequiredCount() {
        return (int) get("requiredCount");
    }

    public int getPotAmount() {
        return (int) get("potAmount");
    }

    public int getPotCapacity() {
        return (int) get("potCapacity");
    }

    public int getPotFillCost() {
        return (int) get("potFillCost");
    }

    public int getWins() {
        return (int) get("wins");
    }

    public int getLosses() {
        return (int) get("losses");
    }

    public int getLeague() {
        return (int) get("league");
    }

    public int getLevelData() {
        return (int) get("levelData");
    }

    // The last match, for the stats report.

    public String getOpponentId() {
        return player != null ? player.optString("lastOpponentId", "") : "";
    }

    public float getDuration() {
        return player != null ? (float) player.optDouble("lastDuration", 0) : 0;
    }

    public int getResult() {
        return (int) get("lastResult");
    }

    public int getLevelId() {
        return (int) get("lastLevelId");
    }
}
