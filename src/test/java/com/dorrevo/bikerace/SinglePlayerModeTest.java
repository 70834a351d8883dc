package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.WorldCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A rule single player rests on: stars from a level's time limits (where the Next button leads
 * from a world's last level is in PlayActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerModeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void slowerRunsEarnFewerStarsDownToNone() {
        Level level = WorldCatalog.createWorld(1, app).getLevel(0);
        assertEquals(3, level.getStars(0.0F));
        assertEquals(0, level.getStars(100000.0F));
        int previous = 3;
        boolean[] seen = new boolean[4];
        for (float time = 0.0F; time < 1000.0F; time += 0.05F) {
            int stars = level.getStars(time);
            assertTrue("stars rose at " + time, stars <= previous);
            seen[stars] = true;
            previous = stars;
        }
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
    }
}
