/*
 * Sets the five-dollar and ten-dollar delays to two and five hours in remote config. It asks a
 * GiftCardFactory for cards at chosen times, then saves two of them through a GiftCardStore and
 * reads them back with a new store. It checks when each card value appears, that a fresh card has
 * just under a day left, and that the stored list keeps order, creation time, value and
 * availability.
 */
package com.dorrevo.bikerace.giftcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrevo.bikerace.AppRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The five-dollar card comes once its remote delay from the start has passed, the ten-dollar card
 * once its delay from the first card has; a card lasts a day, and the store keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardWindowTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void cardsComeAfterTheirDelayAndLastADay() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> values = new HashMap<>();
        values.put("gift_card_five_delay", 2 * HOUR);
        values.put("gift_card_ten_delay", 5 * HOUR);
        AppRemoteConfig.getInstance().getRemoteConfig().update(values);
        AppRemoteConfig.getInstance().getRemoteConfig().start();

        GiftCardFactory factory = new GiftCardFactory();
        long now = System.currentTimeMillis();
        // A start one hour ago is short of the two-hour delay, so no card is made.
        assertNull(factory.create(app, GiftCard.GiftCardStatus.UNUSED, now, now - HOUR, 1, 3));
        GiftCard first = factory.create(app, GiftCard.GiftCardStatus.UNUSED, now, now - 2 * HOUR, 1, 3);
        assertEquals(GiftCard.GiftCardValue.FIVE_DOLLARS, first.value);
        assertTrue(first.isAvailable());
        // Between 23 and 24 hours remain, allowing for time that passed after now was read.
        assertTrue(first.getDelay() > 23 * HOUR && first.getDelay() <= 24 * HOUR);

        // Four hours past now, measured against the first card's creation time, is short of the
        // five-hour delay, so there is no ten-dollar card.
        assertNull(factory.createSecond(app, GiftCard.GiftCardStatus.UNUSED, now + 4 * HOUR, first.createdTime, 1, 3));
        // The first card's time, 30 hours ago, plus the five-hour delay gives a card made 25 hours
        // ago; its day is over, so its delay is zero or less.
        GiftCard second = factory.createSecond(app, GiftCard.GiftCardStatus.UNUSED, now - 25 * HOUR, now - 30 * HOUR, 1, 3);
        assertEquals(GiftCard.GiftCardValue.TEN_DOLLARS, second.value);
        assertTrue(second.getDelay() <= 0);
        // Marked expired so its stored copy must come back unavailable.
        second.expire();

        // Two separate store instances, so the load reads what the save wrote rather than anything
        // held in memory.
        new GiftCardStore(app, now).save(new ArrayList<>(Arrays.asList(first, second)));
        ArrayList<GiftCard> stored = new GiftCardStore(app, now).load();
        assertEquals(2, stored.size());
        assertEquals(first.createdTime, stored.get(0).createdTime);
        assertTrue(stored.get(0).isAvailable());
        assertEquals(GiftCard.GiftCardValue.TEN_DOLLARS, stored.get(1).value);
        assertFalse(stored.get(1).isAvailable());
    }
}
