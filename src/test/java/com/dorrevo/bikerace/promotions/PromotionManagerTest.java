package com.dorrevo.bikerace.promotions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A promotion is on once the remote config has been updated, while its window is open and one of
 * its bikes is still locked; a holiday promotion offers the first locked bike.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionManagerTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void promotionStateFollowsRemoteConfig() {
        GameProgress.init(RuntimeEnvironment.getApplication());
        GameProgress progress = GameProgress.getInstance();
        progress.lockBike(Bike.BikeType.BEAT);
        progress.lockBike(Bike.BikeType.SPAM);
        long now = System.currentTimeMillis();
        Map<String, Object> values = new HashMap<>();
        values.put("promotion_start_time", now - HOUR);
        values.put("promotion_end_time", now + HOUR);
        values.put("promotion_type", PromotionManager.PromotionType.VALENTINES_DAY);
        values.put("promotion_default_bikes", new Bike.BikeType[] { Bike.BikeType.BEAT, Bike.BikeType.SPAM });
        AppRemoteConfig.getInstance().getRemoteConfig().update(values);

        // The application starts it; the main menu's update listener disables it while the remote
        // config updates and enables it after.
        PromotionManager.init();
        PromotionManager.disable();
        assertFalse(PromotionManager.isPromotionActive());
        AppRemoteConfig.getInstance().getRemoteConfig().start();
        PromotionManager.enable();

        assertTrue(PromotionManager.isPromotionActive());
        assertEquals(PromotionManager.PromotionType.VALENTINES_DAY, PromotionManager.getPromotionType());
        assertArrayEquals(new Bike.BikeType[] { Bike.BikeType.BEAT }, PromotionManager.getPromotionBikes());

        progress.unlockBike(Bike.BikeType.BEAT);
        assertTrue(PromotionManager.isPromotionActive());
        assertArrayEquals(new Bike.BikeType[] { Bike.BikeType.SPAM }, PromotionManager.getPromotionBikes());

        progress.unlockBike(Bike.BikeType.SPAM);
        assertFalse(PromotionManager.isPromotionActive());

        progress.lockBike(Bike.BikeType.SPAM);
        values.clear();
        values.put("promotion_end_time", now - 1);
        AppRemoteConfig.getInstance().getRemoteConfig().update(values);
        assertFalse(PromotionManager.isPromotionActive());
    }
}
