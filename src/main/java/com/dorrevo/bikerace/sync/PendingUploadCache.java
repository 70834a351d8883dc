/*
 * Keeps pending opponent ids and game ids as two string sets in one private SharedPreferences
 * file, each with a lazily loaded in-memory copy in static fields. setContext must be called
 * before any method that reads or writes preferences. Additions merge the new ids with the stored
 * set and write the result back. Removals load the set, remove the ids and persist it.
 * onTrimMemory drops both copies so the next call reloads from disk. Public methods are static
 * synchronized, so they share one lock on the class.
 */
package com.dorrevo.bikerace.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.c.MultiplayerMatch;
import com.dorrevo.engine.storage.PrefsCommitter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PendingUploadCache {
	private static final String COLLECTION_PREFS = "MP_FALLBACK_PENDING_UPLOADS";
	private static final String TAG = "MPPendingUpload";

	/**
	 * Null means not loaded yet; the getters load on first use.
	 */
	private static Set<String> opponentIds;
	private static Set<String> gameIds;

	private static Context context;

	public static void setContext(Context context) {
		PendingUploadCache.context = context;
	}

	public synchronized static void onTrimMemory(int level) {
		DebugLog.logDebug(TAG, "onTrimMemory with level: " + level);
		opponentIds = null;
		gameIds = null;
	}

	public synchronized static void addOpponentId(String opponentId) {
		// Skips the write when the id is already cached; with no cache the merge reads the stored
		// set anyway.
		if (null != opponentIds) {
			if (opponentIds.contains(opponentId)) {
				return;
			}
		}

		opponentIds = addId("OPPONENT_IDS", opponentId);
		DebugLog.logDebug(TAG, "Appended opponentId " + opponentId + ", cached pending: " + opponentIds);
	}

	public synchronized static Set<String> getOpponentIds() {
		if (null == opponentIds) {
			opponentIds = loadIds("OPPONENT_IDS");
		}
		DebugLog.logDebug(TAG, "Got all opponentIds: " + opponentIds);

		// Returns the cached set itself, so changes made by the caller alter the cache without
		// being persisted.
		return opponentIds;
	}

	public synchronized static void clearPendingRace(MultiplayerMatch race) {
		// Loads the cache first so removal works on the stored set even after a trim.
		opponentIds = getOpponentIds();

		opponentIds.remove(race.getCreatorId());
		opponentIds.remove(race.getOpponentId());
		persistIds("OPPONENT_IDS", opponentIds);
		DebugLog.logDebug(TAG, "Clear pending opponentIds: [" + race.getCreatorId() + ", " + race.getOpponentId() + "] cached pending: " + opponentIds);
	}

	public synchronized static void addGameIds(Collection<String> gameIds) {
		// The cache is replaced by the stored set plus the new ids: stored {g1}, adding [g2, g1]
		// gives {g1, g2}.
		PendingUploadCache.gameIds = mergeIds("GAME_IDS", gameIds);
		DebugLog.logDebug(TAG, "Appended gameIds " + gameIds + ", cached pending: " + PendingUploadCache.gameIds);
	}

	public synchronized static Set<String> getGameIds() {
		if (null == gameIds) {
			gameIds = loadIds("GAME_IDS");
		}
		DebugLog.logDebug(TAG, "Got all gameIds: " + gameIds);

		return gameIds;
	}

	public synchronized static void removeGameId(String gameId) {
		gameIds = getGameIds();

		gameIds.remove(gameId);
		persistIds("GAME_IDS", gameIds);
		DebugLog.logDebug(TAG, "Clear pending gameIds: " + gameId + " cached pending: " + gameIds);
	}

	private static void persistIds(String key, Set<String> ids) {
		SharedPreferences prefs = context.getSharedPreferences(COLLECTION_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(key, ids);
		editor.apply();
		PrefsCommitter.commit(editor);
	}

	private static Set<String> mergeIds(String key, Collection<String> ids) {
		SharedPreferences prefs = context.getSharedPreferences(COLLECTION_PREFS, Context.MODE_PRIVATE);
		// A set returned by getStringSet must not be modified, so it is copied before adding.
		Set<String> keySet = prefs.getStringSet(key, null);
		if (null == keySet) {
			keySet = new HashSet<>(ids);
		} else {
			keySet = new HashSet<>(keySet);
			keySet.addAll(ids);
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(key, keySet);
		editor.apply();
		PrefsCommitter.commit(editor);

		return keySet;
	}

	private static Set<String> addId(String key, String id) {
		return mergeIds(key, Collections.singleton(id));
	}

	private static Set<String> loadIds(String key) {
		SharedPreferences prefs =
				context.getSharedPreferences(COLLECTION_PREFS, Context.MODE_PRIVATE);
		// Copies into a new mutable HashSet, with an empty default, so a missing key gives an
		// empty set and never null.
		return new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
	}
}
