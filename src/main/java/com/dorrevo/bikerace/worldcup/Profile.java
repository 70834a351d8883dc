package com.dorrevo.bikerace.worldcup;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;

/**
 * The player's World Cup profile: the boost (opponents on the player's own bike type drawn more
 * often as the groups go on) is on once the player owns a World Cup bike.
 */
class Profile {
    private static Profile instance;

    static synchronized Profile getInstance() {
        if (instance == null) {
            instance = new Profile();
        }
        return instance;
    }

    boolean isBoostEnabled() {
        for (Bike.BikeType type : Bike.worldCupTypes) {
            if (GameProgress.getInstance().isUnlocked(type)) {
                return true;
            }
        }
        return false;
    }
}
