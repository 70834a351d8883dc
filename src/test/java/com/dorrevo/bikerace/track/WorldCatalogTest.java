package com.dorrevo.bikerace.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrevo.bikerace.image.cache.ProgressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every world loads as the game loads it, with its level count, and each level has a start and a finish. */
@RunWith(RobolectricTestRunner.class)
public class WorldCatalogTest {

    @Test
    public void everyWorldLoadsLevelsWithAStartAndAFinishBeyondIt() {
        Context context = RuntimeEnvironment.getApplication();
        // One user-made level in world 999, as the store keeps it.
        context.getSharedPreferences("com.dorrevo.bikerace.userlevels", Context.MODE_PRIVATE).edit()
                .putString("levels", "[{\"key\":\"u1\",\"track\":[0,0,6,0,12,-1,30,-1],\"stars\":[9,7,5]}]").commit();
        ProgressStore.init(context);
        assertEquals(1, WorldCatalog.getWorldLimit(999));

        for (int worldId : WorldCatalog.allWorldIdsWithUser) {
            World world = WorldCatalog.createWorld(worldId, context);
            for (int ii = 0; ii < WorldCatalog.getWorldLimit(worldId); ii++) {
                Level level = world.getLevel(ii);
                String name = worldId + "/" + (ii + 1);
                assertTrue(name, level.getFinish().x > level.getStart().x + 5);
                assertEquals(name, 3, level.getStars(0));
            }
        }
    }
}
