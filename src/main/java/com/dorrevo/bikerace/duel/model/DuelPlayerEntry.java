/*
 * Reads one ranking row from a JSON object once, into final fields that the getters return
 * unchanged.
 */
package com.dorrevo.bikerace.duel.model;

import org.json.JSONObject;

/**
 * One row of a duel ranking.
 */
public class DuelPlayerEntry {

    private final String id;
    private final String name;
    private final String countryCode;
    private final int trophies;
    private final int position;

    /**
     * Missing keys don't fail: optString gives an empty string and optInt gives 0, so an entry
     * without "position" shows position 0.
     */
    public DuelPlayerEntry(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        countryCode = json.optString("countryCode");
        trophies = json.optInt("trophies");
        position = json.optInt("position");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getTrophies() {
        return trophies;
    }

    public int getPosition() {
        return position;
    }
}
