package com.dorrevo.bikerace.eastereggs;

import com.dorrevo.bikerace.objects.LevelObject;
import com.dorrevo.bikerace.objects.ObjectManager;
import com.dorrevo.engine.a.Vector2;

/**
 * Tells which easter eggs the player has found: egg number eggNumber lies on the given world and
 * level, and counts once ObjectManager has kept it for good.
 */
public class LocationRules {
    private static final LocationRules instance = new LocationRules();

    public static LocationRules getInstance() {
        return instance;
    }

    /**
     * Only eggs kept for good are known after a run, so keptOnly changes nothing.
     */
    public boolean isUnlocked(int world, int level, int eggNumber, boolean keptOnly) {
        String key = LevelObject.create(eggNumber, world, level, new Vector2()).getKey();
        return ObjectManager.getInstance().isFound(key);
    }
}
