package com.dorrevo.bikerace.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A subscription lasts until its stored expiry, also after a restart; once it has lapsed, a premium
 * bike the player does not own is put back to the regular one.
 */
@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void subscriptionExpires() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GameProgress.init(app);
        start(app);
        assertFalse(VipManager.getInstance().isSubscriber());

        VipManager.getInstance().setExpirationTime(System.currentTimeMillis() + HOUR);
        // The process ends; the manager built at the next start reads the expiry back.
        VipManager vip = start(app);
        assertTrue(vip.isSubscriber());

        GameProgress.getInstance().lockBike(Bike.BikeType.ULTRA);
        GameProgress.getInstance().setSelectedBike(Bike.BikeType.ULTRA);
        vip.downgradeIfExpired();
        assertEquals(Bike.BikeType.ULTRA, GameProgress.getInstance().getSelectedBike());

        vip.setExpirationTime(System.currentTimeMillis() - 1);
        assertFalse(vip.isSubscriber());
        vip.downgradeIfExpired();
        assertEquals(Bike.BikeType.REGULAR, GameProgress.getInstance().getSelectedBike());
    }

    private static VipManager start(Context app) throws Exception {
        Field instance = VipManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VipManager.init(app);
        return VipManager.getInstance();
    }
}
