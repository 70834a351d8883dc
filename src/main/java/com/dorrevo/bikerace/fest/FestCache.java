package com.dorrevo.bikerace.fest;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.Bike;

/**
 * The fest bike types the player has owned; the others show as locked in the catalog.
 */
public class FestCache {
    private final SharedPreferences preferences;

    public FestCache(Context context) {
        this.preferences = context.getSharedPreferences("fest_cache", Context.MODE_PRIVATE);
    }

    public void register(Bike.BikeType type) {
        preferences.edit().putBoolean(type.name(), true).apply();
    }

    public boolean isLocked(Bike.BikeType type) {
        return !preferences.getBoolean(type.name(), false);
    }
}
