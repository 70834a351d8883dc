/*
 * Keeps one player id in private shared preferences behind a singleton. init must run before
 * getInstance, which otherwise throws. Reads and writes go straight to preferences, so a stored id
 * survives restarts.
 */
package com.eldatec.libs.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's id as the library's services know it, kept in preferences across launches.
 */
public class PlayerInfo {

    private static final String PREFS_NAME = "com.eldatec.libs.core.playerInfo";
    private static final String KEY_ID = "id";

    private static PlayerInfo instance;

    private final SharedPreferences prefs;

    private PlayerInfo(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is held so that no activity is kept alive, and repeated init
            // calls keep the first instance.
            instance = new PlayerInfo(context.getApplicationContext());
        }
    }

    public static PlayerInfo getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init() first");
        }
        return instance;
    }

    public void setId(String id) {
        // apply writes to disk later, but getId sees the new value at once.
        prefs.edit().putString(KEY_ID, id).apply();
    }

    public String getId() {
        // Null until an id has been set.
        return prefs.getString(KEY_ID, null);
    }
}
