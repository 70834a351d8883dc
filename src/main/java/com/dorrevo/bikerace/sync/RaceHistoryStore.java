package com.dorrevo.bikerace.sync;

import java.util.Date;
import java.util.List;

import com.dorrevo.bikerace.c.MultiplayerMatch;

/**
 * A race store that can also load races by level prefixes and count them.
 * 
 */
public interface RaceHistoryStore extends RaceStore {

	public List<MultiplayerMatch> loadRaces(String[] levelFilePrefixes);

	public List<MultiplayerMatch> loadRacesFiltered(String[] levelPrefixes, String level, boolean orRandom);

	public void saveRaceWindow(MultiplayerMatch race, Date dateFrom, Date dateTo);

	public int getRaceCount();
}
