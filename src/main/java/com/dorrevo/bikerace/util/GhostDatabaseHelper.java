package com.dorrevo.bikerace.util;

import com.dorrevo.bikerace.ranking.RankingManager;

/**
 * Names the owner of a ranked ghost. A ghost is stored under its owner's player id (the "file
 * name" the ghost views pass around), and the name is the one the rankings gave that player.
 */
public class GhostDatabaseHelper {

    /**
     * The owner's name, or an empty one for a player not ranked yet.
     */
    public static String getPlayerName(String filename) {
        String name = RankingManager.getInstance().getPlayerName(filename);
        return name == null ? "" : name;
    }
}
