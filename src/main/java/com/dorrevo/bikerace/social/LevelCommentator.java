package com.dorrevo.bikerace.social;

import com.dorrevo.bikerace.DebugLog;

/**
 * Follows how the player fares on the level being ridden: the failures and retries since the
 * level was last completed. Indices are 0-based.
 */
public class LevelCommentator {
	private static final String TAG = "LevelCommentator";

	private static LevelCommentator instance = null;

	private int worldIndex = -1;
	private int levelIndex = -1;
	private int failures = 0;
	private int retries = 0;

	public static synchronized LevelCommentator getInstance() {
		if (instance == null)
			instance = new LevelCommentator();
		return instance;
	}

	public synchronized void onLevelCompleted(int worldIndex, int levelIndex) {
		select(worldIndex, levelIndex);
		DebugLog.logDebug(TAG, "level " + (worldIndex + 1) + "-" + (levelIndex + 1) + " completed after "
				+ failures + " failures and " + retries + " retries");
		failures = 0;
		retries = 0;
	}

	public synchronized void onLevelFailed(int worldIndex, int levelIndex) {
		select(worldIndex, levelIndex);
		failures++;
	}

	public synchronized void onRetry() {
		retries++;
	}

	/**
	 * Another level starts the counts again.
	 */
	private void select(int worldIndex, int levelIndex) {
		if (worldIndex != this.worldIndex || levelIndex != this.levelIndex) {
			this.worldIndex = worldIndex;
			this.levelIndex = levelIndex;
			failures = 0;
			retries = 0;
		}
	}
}
