package com.dorrevo.bikerace.duel;

import com.dorrevo.bikerace.duel.model.DuelMatchDetails;
import com.dorrevo.bikerace.duel.model.DuelResult;

/**
 * The duel's shared state. init() makes the singleton and is called before each access.
 * client and connection stay null until a connection to the duel server is made.
 */
public class DuelManager {

    private static DuelManager instance;

    public static DuelClient client;
    public static DuelClient connection;
    public static DuelResult lastResult;
    // Set by DuelActivity before PlayActivity starts a replay.
    public static DuelMatchDetails replayDetails;

    private int bikeLevel = 0;

    public static void init() {
        if (instance == null)
            instance = new DuelManager();
    }

    public static DuelManager getInstance() {
        init();
        return instance;
    }

    /**
     * The player's duel bike level, which sets the physics of a live duel.
     */
    public int getBikeLevel() {
        return bikeLevel;
    }
}
