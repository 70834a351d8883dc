/*
 * Checks that the tournament unlock follows the player's multiplayer win count through
 * MultiplayerManager.setWins. The remote threshold is set to 20 and levels 1 to 4 get their stars,
 * so only the win count changes between the two lock checks.
 */
package com.dorrevo.bikerace.multiplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.GameProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fest's win threshold counts the player's multiplayer wins, as his record keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerWinsTest {

    @Test
    public void theRecordsWinsOpenTheFest() {
        MultiplayerListTest.setRemote("fest_second_threshold", 20);
        for (int level = 1; level <= 4; level++)
            GameProgress.getInstance().setStars(1, level, 3);
        MultiplayerManager manager = MultiplayerManager.getInstance();
        // 19 is one short of the threshold of 20, so the tournament must still be locked. Setting
        // 20 then meets it and must unlock it.
        manager.setWins(manager.getUserId(), 19);
        assertTrue(GameProgress.getInstance().isTournamentLocked());
        manager.setWins(manager.getUserId(), 20);
        assertFalse(GameProgress.getInstance().isTournamentLocked());
    }
}
