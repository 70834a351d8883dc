/*
 * Checks that BestRankingProvider keeps, per world and level, only the fastest time together with
 * its path and bike type. Both managers are initialised on the Robolectric application before the
 * provider is built. A level never recorded answers -1 and null.
 */
package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.TrajectorySample;
import com.dorrevo.bikerace.ranking.RankingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BestRankingProviderTest {

    @Test
    public void keepsTheFastestRunAndItsGhostPerLevel() {
        Context context = RuntimeEnvironment.getApplication();
        MultiplayerManager.init(context);
        RankingManager.init(context);
        BestRankingProvider best = new BestRankingProvider(context);

        // Each path's only sample carries the argument as positionX, so x = 1 marks the 12.5 run
        // and x = 2 the 15.0 run.
        RecordedPath fast = path(1);
        best.recordTime(0, 2, fast, 12.5f, Bike.BikeType.REGULAR);
        // The slower time is recorded second, so the stored best must not be replaced by it.
        best.recordTime(0, 2, path(2), 15.0f, Bike.BikeType.REGULAR);

        assertEquals(12.5f, best.getBestTime(0, 2), 0f);
        assertEquals(1L, best.getBestRecord(0, 2).getSamples().get(0).positionX);
        assertEquals(Bike.BikeType.REGULAR, best.getBestType(0, 2));
        assertEquals(-1f, best.getBestTime(0, 3), 0f);
        assertNull(best.getBestRecord(0, 3));
    }

    private static RecordedPath path(long x) {
        RecordedPath path = new RecordedPath();
        path.addSample(new TrajectorySample(x, 0, 0));
        return path;
    }
}
