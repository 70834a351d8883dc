package com.dorrevo.bikerace.worldcup;

import com.dorrevo.bikerace.Bike;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Texts and images of the World Cup screens: countdowns read "2d 03:04:05", or "03:04:05" under a
 * day, and a time already past reads as zero.
 */
public class TimeFormatter {

    public static String format(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * The picture of a bike, as the shop shows it.
     */
    public static int getBikeImageResource(Bike.BikeType bike) {
        return bike.getImageRes();
    }
}
