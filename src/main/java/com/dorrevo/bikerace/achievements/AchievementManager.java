package com.dorrevo.bikerace.achievements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.googleplay.GooglePlayGamesManager;
import com.dorrevo.bikerace.track.WorldCatalog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the player's progress on each achievement, by id, in a private preferences file.
 * Progress only grows: a lower value does not replace a higher one. An achievement with a target
 * unlocks once its progress reaches it, and Play Games hears of each unlock.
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

	/**
	 * The star achievements: every star (three a level) of the worlds whose stars the caller counts.
	 */
	private static final Map<String, int[]> STAR_WORLDS = new HashMap<String, int[]>();
	/**
	 * The other targets: the 26 eggs EasterEggLocationDialog lists, and one deed for the rest (a
	 * trick in a three-star run, a death at speed or on a player's level, a game made by SMS or email).
	 */
	private static final Map<String, Integer> TARGETS = new HashMap<String, Integer>();
	/**
	 * The bikes won by an achievement: all the stars of Dunes, Hills and Beach win the bikes that
	 * their second worlds (9, 10, 11) ask for, and the eggs win the Easter bike.
	 */
	private static final Map<Bike.BikeType, String> BIKE_ACHIEVEMENTS = new HashMap<Bike.BikeType, String>();

	static {
		String[] names = {"Desert", "Artic", "Dunes", "Hills", "Beach", "Savanna", "Desert2", "Artic2",
				"Halloween", "Thanksgiving", "Holiday3", "Easter", "SuperBowl", "JulyFourth"};
		int[] worlds = {1, 2, 3, 4, 5, 6, 7, 8, 16, 17, 18, 19, 21, 22};
		for (int i = 0; i < worlds.length; i++)
			STAR_WORLDS.put("AchievAllStars" + names[i], new int[] {worlds[i]});
		STAR_WORLDS.put("AchievGetStars", WorldCatalog.allWorldIdsWithUser);
		STAR_WORLDS.put("AchievGetStarsUserCreated", new int[] {999});
		STAR_WORLDS.put("GetStarsOnHolidaysLevels", WorldCatalog.thirdGroupIds);
		STAR_WORLDS.put("GetStarsOnAdvancedLevels", WorldCatalog.secondGroupIds);
		TARGETS.put("AchievEasterEggs", 26);
		for (String id : new String[] {"AchievTrickBackFlip", "AchievTrickFrontFlip", "AchievTrickWheely",
				"AchievHighSpeed", "AchievUserCreatedLevel", "AchievCreateGameSMS", "AchievCreateGameEmail"})
			TARGETS.put(id, 1);
		BIKE_ACHIEVEMENTS.put(Bike.BikeType.NINJA, "AchievAllStarsDunes");
		BIKE_ACHIEVEMENTS.put(Bike.BikeType.SILVER, "AchievAllStarsHills");
		BIKE_ACHIEVEMENTS.put(Bike.BikeType.BEAT, "AchievAllStarsBeach");
		BIKE_ACHIEVEMENTS.put(Bike.BikeType.EASTER, "AchievEasterEggs");
	}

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
	 * Signs in to Play Games, where achievements are shown, with the account still signed in there.
	 */
	public void connect() {
		GooglePlayGamesManager.getInstance(context).signInSilently();
	}

	/**
	 * Tells Play Games of every achievement unlocked so far, those unlocked while signed out too.
	 */
	public void reportUnlocked() {
		for (String key : prefs.getAll().keySet())
			if (key.startsWith(KEY_UNLOCKED))
				GooglePlayGamesManager.getInstance(context).unlockAchievement(key.substring(KEY_UNLOCKED.length()));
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
		BikeUnlockInfo info = new BikeUnlockInfo(bikeType);
		Achievement achievement = getAchievementForBike(bikeType);
		if (achievement != null)
			info.getEntries().add(achievement);
		return info;
	}

	/**
	 * The achievement that wins the bike, with the player's progress on it, or null when the bike
	 * is not won that way.
	 */
	public static Achievement getAchievementForBike(Bike.BikeType bikeType) {
		String id = BIKE_ACHIEVEMENTS.get(bikeType);
		if (id == null)
			return null;
		AchievementManager manager = instance;
		boolean unlocked = manager != null && manager.getPendingAchievements(id).isEmpty();
		return new Achievement(id, id, manager != null ? manager.getProgress(id) : 0, unlocked);
	}

	/**
	 * Unlocks the achievement and tells the achievement listeners; an unlocked one stays as it is.
	 */
	public void completeAchievements(String id) {
		unlock(id, true);
	}

	private void unlock(String id, boolean notify) {
		List<AchievementListener> notified = new ArrayList<AchievementListener>();
		synchronized (this) {
			if (prefs.getBoolean(KEY_UNLOCKED + id, false))
				return;
			prefs.edit().putBoolean(KEY_UNLOCKED + id, true).apply();
			for (Object listener : listeners)
				if (notify && listener instanceof AchievementListener)
					notified.add((AchievementListener) listener);
		}
		GooglePlayGamesManager.getInstance(context).unlockAchievement(id);
		Achievement achievement = new Achievement(id, id, getProgress(id), true);
		for (AchievementListener listener : notified)
			listener.showNotification(achievement, AchievementNotice.UNLOCKED);
		for (Map.Entry<Bike.BikeType, String> bike : BIKE_ACHIEVEMENTS.entrySet())
			if (bike.getValue().equals(id))
				winBike(bike.getKey());
	}

	/**
	 * The bike becomes the player's, and the unlock listeners are told so they can present it.
	 */
	private void winBike(Bike.BikeType bikeType) {
		GameProgress progress = GameProgress.getInstance();
		if (!progress.isBikeLocked(bikeType))
			return;
		progress.unlockBike(bikeType);
		List<UnlockListener> told = new ArrayList<UnlockListener>();
		synchronized (this) {
			for (Object listener : listeners)
				if (listener instanceof UnlockListener)
					told.add((UnlockListener) listener);
		}
		for (UnlockListener listener : told)
			listener.onBikeUnlockReady(createUnlockInfo(bikeType));
	}

	public static synchronized AchievementManager getInstance(Context context) {
		if (instance == null)
			instance = new AchievementManager(context.getApplicationContext());
		return instance;
	}

	public synchronized void increment(String id) {
		prefs.edit().putInt(KEY_PROGRESS + id, getProgress(id) + 1).apply();
		check(id, true);
	}

	public synchronized void setProgress(String id, int progress) {
		if (progress > getProgress(id))
			prefs.edit().putInt(KEY_PROGRESS + id, progress).apply();
		check(id, true);
	}

	/**
	 * The achievements of a group, by the group's id. "AchievGroupBike" is the ghost bike's, and no
	 * achievement of it is named anywhere, so a group holds none yet.
	 */
	public List<String> getGroup(String groupId) {
		return new ArrayList<String>();
	}

	/**
	 * Checks each achievement of the group against its target again; notify tells the listeners of
	 * those it unlocks.
	 */
	public synchronized void checkGroup(List<String> group, boolean notify) {
		for (String id : group)
			check(id, notify);
	}

	private void check(String id, boolean notify) {
		int target = 0;
		if (STAR_WORLDS.containsKey(id)) {
			for (int world : STAR_WORLDS.get(id))
				target += 3 * WorldCatalog.getWorldLimit(world);
		} else if (TARGETS.containsKey(id)) {
			target = TARGETS.get(id);
		}
		if (target > 0 && getProgress(id) >= target)
			unlock(id, notify);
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
