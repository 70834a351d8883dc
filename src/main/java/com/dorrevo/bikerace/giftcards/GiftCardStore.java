/*
 * Writes the gift cards as one JSON array string under a single preferences key and rebuilds them
 * from it. Each card becomes an object holding its value and status enum names, its creation time,
 * and its owner when one is set. load and save must keep the same field names.
 */
package com.dorrevo.bikerace.giftcards;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the gift cards as a JSON list in the gift card preferences.
 */
public class GiftCardStore {
    private static final String KEY_CARDS = "GIFT_CARDS";

    private final SharedPreferences preferences;

    public GiftCardStore(Context context, long startTime) {
        preferences = context.getSharedPreferences("com.tofreegames.bikerace.gftCardManager", Context.MODE_PRIVATE);
    }

    /**
     * Unreadable data counts as no cards.
     */
    public ArrayList<GiftCard> load() {
        ArrayList<GiftCard> cards = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_CARDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // An unknown enum name makes valueOf throw IllegalArgumentException, which is
                // caught below in the same way as a JSON error.
                cards.add(new GiftCard(GiftCard.GiftCardValue.valueOf(json.getString("value")),
                        GiftCard.GiftCardStatus.valueOf(json.getString("status")),
                        json.getLong("created"),
                        json.optString("owner", null)));
            }
        } catch (JSONException | IllegalArgumentException e) {
            ErrorReporter.getInstance().reportError(e);
            // One bad entry drops every card already read, so load returns either the whole list
            // or an empty one.
            cards.clear();
        }
        return cards;
    }

    public void save(ArrayList<GiftCard> cards) {
        JSONArray array = new JSONArray();
        try {
            for (GiftCard card : cards) {
                JSONObject json = new JSONObject();
                json.put("value", card.value.name());
                json.put("status", card.getStatus().name());
                json.put("created", card.createdTime);
                // A null owner is left out instead of being written, and load's optString turns
                // the missing field back into null.
                if (card.getOwner() != null) {
                    json.put("owner", card.getOwner());
                }
                array.put(json);
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportError(e);
            // Returning before the edit leaves the list saved earlier untouched.
            return;
        }
        preferences.edit().putString(KEY_CARDS, array.toString()).apply();
    }
}
