/*
 * Adds loading races by level prefixes, level and random flag, limited by a SyncScope.
 */
package com.dorrevo.bikerace.sync;

import java.util.List;

import com.dorrevo.bikerace.c.MultiplayerMatch;

public interface ScopedRaceStore extends RaceStore {

	public List<MultiplayerMatch> loadRacesScoped(String[] levelFilePrefixes, String level, boolean orRandom, SyncScope scope);
}
