/*
 * Builds score-ordered leaderboards of the current user plus friends from GameRecord objects. Both
 * builders look each id up in the caller's recordCache first, fetch misses from the manager and
 * store them back, so repeated builds with the same map avoid refetching known records. A missing
 * score counts as 0, the current user is appended after the friends, and the list is sorted with
 * ScoreComparator.
 */
package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.c.GameRecord;
import com.dorrevo.bikerace.util.CollationKeyFactory;
import com.dorrevo.facebook.Avatar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LeaderboardBuilder {

    public static class LeaderboardEntry {

    	protected LeaderboardEntry(String id, String name, int score) {
    		this.name = name;
    		this.score = score;
    		this.id = id;

    	}
		public String name;
		public int score;
		public String id;
    }

	/**
	 * Orders entries by descending score; equal scores fall back to comparing the names after
	 * CollationKeyFactory.abbreviateLastName. For scores of 80 and 50, compare returns -1, so the
	 * 80 entry comes first.
	 */
	public static class ScoreComparator implements
			Comparator {

		public int compare(Object a, Object b) {
			return compareEntries((LeaderboardEntry) a,
					(LeaderboardEntry) b);
		}

		public int compareEntries(LeaderboardEntry a,
				LeaderboardEntry b) {
			if (a.score > b.score)
				return -1;
			if (a.score < b.score)
				return 1;
			return CollationKeyFactory.abbreviateLastName(a.name)
					.compareTo(
							CollationKeyFactory.abbreviateLastName(b.name));
		}
	}

    /**
     * Friends come from the supplied Avatar list. A friend whose record is still null after the
     * fetch is left out. The entry id is taken from the record, while the display name comes from
     * the avatar.
     */
    public static List<LeaderboardEntry> buildFriendLeaderboard(MultiplayerManager multiplayerManager, List<Avatar> friends, Map<String,GameRecord> recordCache) {

        ArrayList<LeaderboardEntry> rank = new ArrayList<LeaderboardEntry>();
        for(Avatar friend : friends){
            String fId = friend.getId();
            GameRecord friendRecord = recordCache.get(fId);
            if (friendRecord == null){
                friendRecord = multiplayerManager.getRecord(fId);
                recordCache.put(fId, friendRecord);
            }
            if (friendRecord != null) {
                Integer score = friendRecord.getScore();
                if (score == null)
                    score = 0;
                rank.add(new LeaderboardEntry(friendRecord.getId(), friend.getName(), score));
            }
        }

        String currentId = multiplayerManager.getUserId();
        GameRecord record = recordCache.get(currentId);
        if (record == null){
            record = multiplayerManager.getRecord(currentId);
            recordCache.put(currentId, record);
        }
        Integer score = record.getScore();
        if (score == null)
            score = 0;
        rank.add(new LeaderboardEntry(currentId, multiplayerManager.getUserName(), score));

        // Sorting happens after the user is added, so the user's position reflects their score
        // among the friends.
        Collections.sort(rank, new LeaderboardBuilder.ScoreComparator());
        return rank;
    }

    /**
     * Friends come from the manager's friends map: each key is used as the entry id and each value
     * as the display name.
     */
    public static List<LeaderboardEntry> buildLeaderboard(MultiplayerManager multiplayerManager, Map<String, GameRecord> recordCache) {

        ArrayList<LeaderboardEntry> rank = new ArrayList<LeaderboardEntry>();
        for (Map.Entry<String,String> friendEntry : multiplayerManager.getFriends().entrySet()) {
            String fId = friendEntry.getKey();
            GameRecord friendRecord = recordCache.get(fId);
            if (friendRecord == null){
                friendRecord = multiplayerManager.getRecord(fId);
                recordCache.put(fId, friendRecord);
            }
            Integer score = friendRecord.getScore();
            if (score == null)
                score = 0;
            rank.add(new LeaderboardEntry(friendEntry.getKey(),friendEntry.getValue(), score));
        }

        String currentId = multiplayerManager.getUserId();
        GameRecord record = recordCache.get(currentId);
        if (record == null){
            record = multiplayerManager.getRecord(currentId);
            recordCache.put(currentId, record);
        }
        Integer score = record.getScore();
        if (score == null)
            score = 0;
        rank.add(new LeaderboardEntry(multiplayerManager.getUserId(), multiplayerManager.getUserName(), score));

        Collections.sort(rank, new LeaderboardBuilder.ScoreComparator());
        return rank;
    }
}
