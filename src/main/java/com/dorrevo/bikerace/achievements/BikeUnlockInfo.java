package com.dorrevo.bikerace.achievements;

import java.util.ArrayList;
import java.util.List;

import com.dorrevo.bikerace.Bike;

/**
 * A bike to present as unlocked, and whether its unlock is being shown.
 */
public class BikeUnlockInfo {
	private final Bike.BikeType bikeType;
	private boolean showing = false;
	private final List<Achievement> entries = new ArrayList<Achievement>();

	public BikeUnlockInfo(Bike.BikeType bikeType) {
		this.bikeType = bikeType;
	}

	public Bike.BikeType getBikeType() {
		return bikeType;
	}

	/**
	 * The achievements whose completion unlocks the bike; none is kept for a bike given by type.
	 */
	public List<Achievement> getEntries() {
		return entries;
	}

	public boolean isCompleted() {
		for (Achievement entry : entries)
			if (!entry.isUnlocked())
				return false;
		return true;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}
}
