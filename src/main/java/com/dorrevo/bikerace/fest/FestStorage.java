/*
 * Wraps the private preferences file fest with string and boolean accessors. Reads return null or
 * false for a missing key, and each put or remove is written asynchronously with apply. start does
 * nothing, and stop calls save, which commits an editor synchronously.
 */
package com.dorrevo.bikerace.fest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fest's values kept on the device, in the preferences file "fest".
 */
public class FestStorage {
    private final SharedPreferences preferences;

    public FestStorage(Context context) {
        this.preferences = context.getSharedPreferences("fest", Context.MODE_PRIVATE);
    }

    public void start() {
    }

    public void stop() {
        save();
    }

    public void save() {
        preferences.edit().commit();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
