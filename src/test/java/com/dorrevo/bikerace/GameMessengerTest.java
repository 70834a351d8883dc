package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The race's events reach the host's Handler as messages carrying their values.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMessengerTest {
    @Test
    public void eventsReachTheHandlerWithTheirValues() {
        final List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                received.add(Message.obtain(message));
            }
        };

        GameMessenger.showStartMessage(handler, "Touch to start", 31.5F, true);
        GameMessenger.showLevelComplete(handler, 1, 2, Bike.BikeType.REGULAR, 28.25F, 3, 1.0F, 30.0F, 29.0F, false);
        GameMessenger.showCrashHint(handler);
        GameMessenger.showCrashHint(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, received.size());
        Bundle start = received.get(0).getData();
        assertEquals(GameMessenger.MSG_START, received.get(0).what);
        assertEquals("Touch to start", start.getString(GameMessenger.KEY_MESSAGE));
        assertEquals(31.5F, start.getFloat(GameMessenger.KEY_BEST_TIME), 0.0F);
        assertTrue(start.getBoolean(GameMessenger.KEY_SINGLE_PLAYER));
        assertFalse(start.getBoolean(GameMessenger.KEY_TUTORIAL));
        assertNull(start.getString(GameMessenger.KEY_SUBTITLE));

        Bundle complete = received.get(1).getData();
        assertEquals(GameMessenger.MSG_LEVEL_COMPLETE, received.get(1).what);
        assertEquals(1, complete.getInt(GameMessenger.KEY_WORLD));
        assertEquals(2, complete.getInt(GameMessenger.KEY_LEVEL));
        assertEquals(Bike.BikeType.REGULAR, complete.getSerializable(GameMessenger.KEY_BIKE));
        assertEquals(28.25F, complete.getFloat(GameMessenger.KEY_TIME), 0.0F);
        assertEquals(3, complete.getInt(GameMessenger.KEY_STARS));

        assertEquals(GameMessenger.MSG_CRASH_HINT, received.get(2).what);
    }
}
