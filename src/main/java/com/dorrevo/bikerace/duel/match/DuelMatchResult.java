/*
 * Holds the duel server's end-of-match JSON. The constructor reads the outcome and prize counts
 * once, while the two racer objects are kept and each getter reads its field on every call.
 * Missing fields fall back to defaults instead of throwing.
 */
package com.dorrevo.bikerace.duel.match;

import com.dorrevo.bikerace.duel.model.DuelResult.Outcome;

import org.json.JSONObject;

/**
 * The end of a duel as the server reports it: both racers (country, name, trophies, time; a
 * negative time is a fail), the outcome and what the player won.
 */
public class DuelMatchResult {

    private final JSONObject player;
    private final JSONObject opponent;
    private final Outcome result;
    private final int trophyDelta;
    private final int coinPrize;
    private final int leagueBonus;
    private final int leagueRank;

    public DuelMatchResult(JSONObject json) {
        // An absent or non-object "player" becomes an empty object, so every player getter returns
        // its default rather than failing on null.
        player = json.optJSONObject("player") != null ? json.optJSONObject("player") : new JSONObject();
        opponent = json.optJSONObject("opponent") != null ? json.optJSONObject("opponent") : new JSONObject();
        // A missing result counts as LOST; a string that is not an Outcome constant name makes
        // valueOf throw IllegalArgumentException.
        result = Outcome.valueOf(json.optString("result", Outcome.LOST.name()));
        trophyDelta = json.optInt("trophyDelta");
        coinPrize = json.optInt("coinPrize");
        leagueBonus = json.optInt("leagueBonus");
        // A missing rank reads as 1, while the other missing counts read as 0.
        leagueRank = json.optInt("leagueRank", 1);
    }

    public String getPlayerCountry() {
        return player.optString("country");
    }

    public String getPlayerName() {
        return player.optString("name");
    }

    public int getPlayerTrophies() {
        return player.optInt("trophies");
    }

    public float getPlayerTime() {
        // A missing or non-numeric time gives -1, so it reads as a failed run.
        return (float) player.optDouble("time", -1);
    }

    public String getOpponentCountry() {
        return opponent.optString("country");
    }

    public String getOpponentName() {
        return opponent.optString("name");
    }

    public int getOpponentTrophies() {
        return opponent.optInt("trophies");
    }

    public float getOpponentTime() {
        return (float) opponent.optDouble("time", -1);
    }

    public Outcome getResult() {
        return result;
    }

    public int getTrophyDelta() {
        return trophyDelta;
    }

    public int getCoinPrize() {
        return coinPrize;
    }

    public int getLeagueBonus() {
        return leagueBonus;
    }

    /**
     * 1-based.
     */
    public int getLeagueRank() {
        return leagueRank;
    }
}
