package com.dorrevo.bikerace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts, in a private preferences file, the tries the player has made at single player levels.
 */
public class TryStats {
	private static final String PREFS_NAME = "com.dorrevo.bikerace.tries";
	private static final String KEY_TRIES = "tries";

	private static TryStats instance = null;

	private final SharedPreferences prefs;

	private TryStats(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized TryStats getInstance(Context context) {
		if (instance == null)
			instance = new TryStats(context.getApplicationContext());
		return instance;
	}

	public void addTry() {
		prefs.edit().putInt(KEY_TRIES, prefs.getInt(KEY_TRIES, 0) + 1).apply();
	}
}
