/*
 * Converts a GameRecord to a JSONObject and back, using the keys id, ops, bad, grk and werased;
 * fromJson reads exactly the keys that toJson writes.
 */
package com.dorrevo.bikerace.sync;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorrevo.bikerace.c.GameRecord;

public class GameJsonConverter {

    public static JSONObject toJson(GameRecord game) throws JSONException {
        JSONObject o = new JSONObject();
        // The ops collection becomes a JSON array of its elements.
        JSONArray ops = new JSONArray(game.getOps());
        o.put("id", game.getId());
        o.put("ops", ops);
        // If any of these getters returns null, org.json's put removes the key, and fromJson's has
        // checks then leave that field unset.
        o.put("bad", game.getBad());
        o.put("grk", game.getGrk());
        o.put("werased", game.getWerased());
        return o;
    }

    public static GameRecord fromJson(JSONObject o) throws JSONException {
        GameRecord game = new GameRecord();
        // The id is required: getString throws JSONException when the key is missing.
        game.setId(o.getString("id"));

        JSONArray ops = o.optJSONArray("ops");
        if (ops != null) {
            // Collecting into a HashSet drops repeated ops, so ["a","a","b"] gives two entries.
            HashSet<String> opsSet = new HashSet<>();
            for (int i = 0; i < ops.length(); ++i) {
                opsSet.add(ops.getString(i));
            }
            game.setOps(opsSet);
        }
        // A key that is missing leaves the record's field untouched; a value that cannot be read
        // as an int throws JSONException.
        if (o.has("bad")) game.setBad(Integer.valueOf(o.getInt("bad")));
        if (o.has("grk")) game.setGrk(Integer.valueOf(o.getInt("grk")));
        if (o.has("werased")) game.setWerased(Integer.valueOf(o.getInt("werased")));

        return game;
    }
}
