/*
 * Sets remote config values, initializes several game singletons and unlocks the GHOST bike. It
 * then starts a GiftCardManager whose start time is two hours back. With a three-hour five-dollar
 * delay no card is claimable; after the delay drops to one hour the card can be claimed once. A
 * second manager, built after clearing the singleton with the same start time, must still hold the
 * claimed card.
 */
package com.dorrevo.bikerace.giftcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.tracking.LevelTracker;
import com.dorrevo.bikerace.vip.VipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A new player with a power-up bike can claim the five-dollar card once its delay from the start
 * has passed, and the claimed card is still there after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardManagerTest {
    /**
     * One hour in milliseconds as a long, so products such as 3 * HOUR stay in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void cardClaimedOnceDueAndKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> values = new HashMap<>();
        values.put("vip_offer_enabled", false);
        values.put("gift_card_five_delay", 3 * HOUR);
        // Puts the player in pricing test group 0, under a key built from the pricing test id.
        values.put("test_group_" + GameConfig.SettingsKey.getPricingTestId(), 0);
        AppRemoteConfig.getInstance().getRemoteConfig().update(values);
        // start applies the values set above.
        AppRemoteConfig.getInstance().getRemoteConfig().start();
        ErrorReporter.init(app);
        GameProgress.init(app);
        VipManager.init(app);
        LevelTracker.init(app);
        LevelTracker.getInstance().getTestGroup(GameConfig.SettingsKey.getPricingTestId());
        LevelTracker.getInstance().refresh();
        GameProgress.getInstance().unlockBike(Bike.BikeType.GHOST);

        // Two hours back is short of the three-hour delay but past the later one-hour delay.
        long startTime = System.currentTimeMillis() - 2 * HOUR;
        GiftCardManager gifts = start(app, startTime);
        assertFalse(gifts.canClaimGiftCard(0, 0));

        values.clear();
        values.put("gift_card_five_delay", HOUR);
        // Applied without calling start again, yet canClaimGiftCard then sees the one-hour delay,
        // which two hours since start exceed.
        AppRemoteConfig.getInstance().getRemoteConfig().update(values);
        assertTrue(gifts.canClaimGiftCard(0, 0));
        assertEquals(GiftCard.GiftCardValue.FIVE_DOLLARS, gifts.claimGiftCard(0, 0).value);
        // Once claimed, the card cannot be claimed again.
        assertFalse(gifts.canClaimGiftCard(0, 0));

        // The process ends; the card comes back from the store.
        gifts = start(app, startTime);
        // The claimed card is the only available card after the restart.
        assertTrue(gifts.hasAvailableGiftCard());
        assertEquals(1, gifts.getAvailableGiftCards().size());
    }

    private static GiftCardManager start(Context app, long startTime) throws Exception {
        // Clears the static instance so init builds a new manager, as after a process restart; the
        // card then has to come from what was stored.
        Field instance = GiftCardManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GiftCardManager.init(app, startTime);
        return GiftCardManager.getInstance();
    }
}
