package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What the game saves comes back the same from a fresh GameProgress on the same app. */
@RunWith(RobolectricTestRunner.class)
public class GameProgressTest {

    @Test
    public void progressSavedAndReadBackAfterARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field instance = GameProgress.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameProgress.init(app);
        GameProgress progress = GameProgress.getInstance();
        progress.setStars(1, 1, 3);
        progress.setStars(1, 1, 1);
        progress.setStars(1, 2, 2);
        progress.unlockLevel(1, 3);
        progress.unlockWorld(2);
        progress.unlockBike(Bike.BikeType.GHOST);
        progress.setSelectedBike(Bike.BikeType.GHOST);
        progress.setMusicEnabled(false);
        progress.save();

        // The process ends: the singleton goes, the preferences stay.
        instance.set(null, null);
        GameProgress.init(app);
        GameProgress restarted = GameProgress.getInstance();

        assertEquals(3, restarted.getStars(1, 1));
        assertEquals(5, restarted.getWorldStars(1));
        assertEquals(2, restarted.getLevel());
        assertEquals(1, restarted.getNotThreeStarsLevelCount());
        assertEquals(1, restarted.getUnfinishedLevelCount());
        assertFalse(restarted.isLevelLocked(1, 3));
        assertTrue(restarted.isLevelLocked(1, 4));
        assertFalse(restarted.isWorldLocked(2));
        assertTrue(restarted.isWorldLocked(3));
        assertFalse(restarted.isBikeLocked(Bike.BikeType.GHOST));
        assertTrue(restarted.isBikeLocked(Bike.BikeType.ULTRA));
        assertEquals(Bike.BikeType.GHOST, restarted.getSelectedBike());
        assertFalse(restarted.isMusicEnabled());
        assertTrue(restarted.isSoundFxEnabled());
    }
}
