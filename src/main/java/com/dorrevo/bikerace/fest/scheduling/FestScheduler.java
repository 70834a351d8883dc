/*
 * Records whether the fest's background work is scheduled, as the boolean "scheduled" in the
 * private "fest_scheduler" preferences: schedule stores true and unschedule stores false. apply
 * writes asynchronously, so neither call waits for the disk.
 */
package com.dorrevo.bikerace.fest.scheduling;

import android.content.Context;

/**
 * Marks whether the fest's background work is scheduled.
 */
public class FestScheduler {

    public static void schedule(Context context) {
        context.getSharedPreferences("fest_scheduler", Context.MODE_PRIVATE).edit().putBoolean("scheduled", true).apply();
    }

    public static void unschedule(Context context) {
        context.getSharedPreferences("fest_scheduler", Context.MODE_PRIVATE).edit().putBoolean("scheduled", false).apply();
    }
}
