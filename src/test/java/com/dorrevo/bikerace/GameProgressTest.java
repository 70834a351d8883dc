/*
 * Nulls a singleton's static instance field by reflection so that init builds a fresh one, then
 * drives stars, level unlocks and bikes through GameProgress. The first test checks the counts
 * derived from stars. The second unlocks three bikes and then rebuilds RewardManager the same way,
 * so its init reads that progress.
 */
package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.rewards.RewardManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A level keeps its best stars, and the counts the menus and reminders read follow them. */
@RunWith(RobolectricTestRunner.class)
public class GameProgressTest {

    @Test
    public void starsKeepTheBestAndTheCountsFollowThem() throws Exception {
        // Without this reset, a GameProgress left by an earlier test would carry its stars into
        // these counts.
        Field instance = GameProgress.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameProgress.init(RuntimeEnvironment.getApplication());
        GameProgress progress = GameProgress.getInstance();
        progress.setStars(1, 1, 3);
        // A lower score after a 3 leaves the level at 3, so world 1 sums to 3 + 2 = 5 stars.
        progress.setStars(1, 1, 1);
        progress.setStars(1, 2, 2);
        progress.unlockLevel(1, 3);

        assertEquals(3, progress.getStars(1, 1));
        assertEquals(5, progress.getWorldStars(1));
        assertEquals(2, progress.getLevel());
        // Level 1 has 3 stars and level 2 has 2, so exactly one played level is short of three.
        assertEquals(1, progress.getNotThreeStarsLevelCount());
        assertEquals(1, progress.getUnfinishedLevelCount());
        assertFalse(progress.isLevelLocked(2, 1));
        // Level 4 of world 1 was never unlocked, while the first level of world 2 already reads as
        // open.
        assertTrue(progress.isLevelLocked(1, 4));
    }

    @Test
    public void withEveryRewardBikeOwnedStarsAreClaimedAndSavedWithoutABike() throws Exception {
        Field instance = GameProgress.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameProgress.init(RuntimeEnvironment.getApplication());
        for (Bike.BikeType type : new Bike.BikeType[]{Bike.BikeType.KIDS, Bike.BikeType.RETRO, Bike.BikeType.COP})
            GameProgress.getInstance().unlockBike(type);
        // RewardManager is reset only after the bikes are unlocked, so its init sees all three
        // owned.
        Field rewards = RewardManager.class.getDeclaredField("instance");
        rewards.setAccessible(true);
        rewards.set(null, null);
        RewardManager.init(RuntimeEnvironment.getApplication());
        RewardManager manager = RewardManager.getInstance();

        assertTrue(manager.isAllBikesUnlocked());
        // With every reward bike owned, claiming stars returns null instead of a bike, and save is
        // still expected not to throw.
        assertNull(manager.claimStars(1, 1, 3));
        manager.save();
    }
}
