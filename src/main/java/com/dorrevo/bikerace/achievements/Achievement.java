package com.dorrevo.bikerace.achievements;

/**
 * One achievement: its id, title, the progress made on it and whether it is unlocked.
 */
public class Achievement {
	private final String id;
	private final String title;
	private final int currentValue;
	private final boolean unlocked;

	public Achievement(String id, String title, int currentValue, boolean unlocked) {
		this.id = id;
		this.title = title;
		this.currentValue = currentValue;
		this.unlocked = unlocked;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public boolean isUnlocked() {
		return unlocked;
	}
}
