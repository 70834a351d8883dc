package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fest as the ride sees it: the definitions of the fest bikes, by type, and whether the fest
 * is enabled and unlocked. The map is empty until the fest data puts definitions in it; Bike then
 * sizes a fest bike as a regular one.
 */
public class FestManager {

    private static FestManager instance;

    private final Map<Bike.BikeType, FestBikeLevel.FestDefinition> bikeDefinitions =
            new ConcurrentHashMap<Bike.BikeType, FestBikeLevel.FestDefinition>();

    public static synchronized FestManager getInstance() {
        if (instance == null) {
            instance = new FestManager();
        }
        return instance;
    }

    public Map<Bike.BikeType, FestBikeLevel.FestDefinition> getBikeDefinitions() {
        return bikeDefinitions;
    }

    public boolean isEnabled() {
        return AppRemoteConfig.getInstance().isFestEnabled();
    }

    /**
     * Locked while the player's stars or wins are below the thresholds of the remote config.
     */
    public boolean isLocked() {
        AppRemoteConfig config = AppRemoteConfig.getInstance();
        GameProgress progress = GameProgress.getInstance();
        return progress.getTotalStars() < config.getFirstFestThreshold()
                || progress.getWinCount() < config.getSecondFestThreshold();
    }
}
