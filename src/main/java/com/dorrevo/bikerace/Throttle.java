/*
 * Tracks in static fields whether a showing is pending and when one last happened; the cooldown
 * counts as expired only while pending and more than ten minutes (600,000 ms) after the last
 * markShown.
 */
package com.dorrevo.bikerace;

import java.util.Date;

public class Throttle {
    private static boolean pending = false;
    private static boolean enabled = true;

    private static long lastShownMillis = 0;


    public static boolean isCooldownExpired() {
        if (pending) {
            final long currentMillis = new Date().getTime();
            return (currentMillis > lastShownMillis + 10 * 60 * 1000);
        }
        return false;
    }

    public static void markShown() {
        lastShownMillis = new Date().getTime();
        pending = false;
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
