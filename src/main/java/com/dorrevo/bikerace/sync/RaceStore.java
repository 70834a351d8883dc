/*
 * Declares saving a race and getting a rank for a race.
 */
package com.dorrevo.bikerace.sync;

import com.dorrevo.bikerace.c.MultiplayerMatch;

public interface RaceStore {

	public void saveRace(MultiplayerMatch race);

	public int getRaceRank(MultiplayerMatch race);
}
