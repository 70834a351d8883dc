package com.dorrevo.bikerace.worldcup;

import android.content.Context;

import com.dorrevo.bikerace.Bike;
import com.fastmotorrace.xgame.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Texts and images of the World Cup screens: countdowns read "2d 03:04:05", or "03:04:05" under a
 * day, and a time already past reads as zero.
 */
public class TimeFormatter {
    private static final int[] FLAGS = {R.color.WorldCup_Flag_USA, R.color.WorldCup_Flag_England,
            R.color.WorldCup_Flag_Australia, R.color.WorldCup_Flag_Netherlands, R.color.WorldCup_Flag_France,
            R.color.WorldCup_Flag_Germany, R.color.WorldCup_Flag_Brazil, R.color.WorldCup_Flag_Spain,
            R.color.WorldCup_Flag_Japan, R.color.WorldCup_Flag_Belgium, R.color.WorldCup_Flag_Mexico,
            R.color.WorldCup_Flag_Italy, R.color.WorldCup_Flag_Argentina};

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

    /**
     * The name of an item's part: engine, frame or wheels.
     */
    public static String getPartTypeName(Context context, WorldCupItem item) {
        return context.getResources().getStringArray(R.array.WorldCup_PartNames)[item.getPart()];
    }

    /**
     * The picture of an item's part, in its colour when shown, grey otherwise.
     */
    public static int getPartImageResource(WorldCupItem item, boolean shown) {
        if (!shown) {
            return R.color.WorldCup_Part_Hidden;
        }
        int[] parts = {R.color.WorldCup_Part_Engine, R.color.WorldCup_Part_Frame, R.color.WorldCup_Part_Wheels};
        return parts[item.getPart()];
    }

    /**
     * A country's flag, by its World Cup bike.
     */
    public static int getFlagResource(Bike.BikeType bike) {
        return FLAGS[Bike.worldCupTypes.indexOf(bike)];
    }

    public static String getCountryName(Context context, Bike.BikeType bike) {
        return context.getResources().getStringArray(R.array.WorldCup_Countries)[Bike.worldCupTypes.indexOf(bike)];
    }
}
