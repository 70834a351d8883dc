/*
 * Callback through which AchievementManager asks for a newly unlocked achievement to be shown.
 */
package com.dorrevo.bikerace.achievements;

public interface AchievementListener {
	/**
	 * Called after the unlock is saved, outside the manager's lock, with notice UNLOCKED.
	 */
	void showNotification(Achievement achievement, AchievementNotice notice);
}
