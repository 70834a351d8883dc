package com.dorrevo.bikerace.achievements;

/**
 * What a notification says about an achievement.
 */
public enum AchievementNotice {
	UNLOCKED
}
