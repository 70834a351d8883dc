package com.dorrevo.bikerace.achievements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.googleplay.GooglePlayGamesManager;

import java.lang.ref.WeakReference;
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

	private final Context context;
	private final SharedPreferences prefs;
	private final List<Object> listeners = new ArrayList<Object>();
	private WeakReference<Activity> activity = null;

	private AchievementManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void preload(Context context) {
		getInstance(context);
	}

	public void setActivity(WeakReference<Activity> activity) {
		this.activity = activity;
	}

	/**
	 * Signs in to Play Games, where achievements are shown.
	 */
	public void connect() {
		GooglePlayGamesManager.getInstance(context).signIn();
	}

	/**
	 * The result of Play Games' sign-in screen: a success signs in again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
			connect();
	}

	public synchronized void addListener(AchievementListener listener) {
		listeners.add(listener);
	}

	public synchronized void addListener(UnlockListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the listener in both its roles.
	 */
	public synchronized void removeListeners(Object listener) {
		while (listeners.remove(listener)) {
		}
	}

	public synchronized void release() {
		activity = null;
	}

	public BikeUnlockInfo createUnlockInfo(Bike.BikeType bikeType) {
		return new BikeUnlockInfo(bikeType);
	}

	/**
	 * Unlocks the achievement and tells the achievement listeners; an unlocked one stays as it is.
	 */
	public void completeAchievements(String id) {
		List<AchievementListener> notified = new ArrayList<AchievementListener>();
		synchronized (this) {
			if (prefs.getBoolean(KEY_UNLOCKED + id, false))
				return;
			prefs.edit().putBoolean(KEY_UNLOCKED + id, true).apply();
			for (Object listener : listeners)
				if (listener instanceof AchievementListener)
					notified.add((AchievementListener) listener);
		}
		Achievement achievement = new Achievement(id, id, getProgress(id), true);
		for (AchievementListener listener : notified)
			listener.showNotification(achievement, AchievementNotice.UNLOCKED);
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
