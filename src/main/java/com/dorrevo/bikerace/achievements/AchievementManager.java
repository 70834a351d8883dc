package com.dorrevo.bikerace.achievements;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the player's progress on each achievement, by id, in a private preferences file.
 * Progress only grows: a lower value does not replace a higher one.
 */
public class AchievementManager {
	private static final String PREFS_NAME = "com.dorrevo.bikerace.achievements";
	private static final String KEY_PROGRESS = "progress_";
	private static final String KEY_UNLOCKED = "unlocked_";

	private static AchievementManager instance = null;

	private final SharedPreferences prefs;

	private AchievementManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AchievementManager getInstance(Context context) {
		if (instance == null)
			instance = new AchievementManager(context.getApplicationContext());
		return instance;
	}

	public synchronized void increment(String id) {
		prefs.edit().putInt(KEY_PROGRESS + id, getProgress(id) + 1).apply();
	}

	public synchronized void setProgress(String id, int progress) {
		if (progress > getProgress(id))
			prefs.edit().putInt(KEY_PROGRESS + id, progress).apply();
	}

	/**
	 * The achievements with this id that are not unlocked yet: the id itself, or nothing.
	 */
	public synchronized List<String> getPendingAchievements(String id) {
		List<String> pending = new ArrayList<String>();
		if (!prefs.getBoolean(KEY_UNLOCKED + id, false))
			pending.add(id);
		return pending;
	}

	private int getProgress(String id) {
		return prefs.getInt(KEY_PROGRESS + id, 0);
	}
}
