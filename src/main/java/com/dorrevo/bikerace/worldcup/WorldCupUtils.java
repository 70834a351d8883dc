package com.dorrevo.bikerace.worldcup;

import android.content.Context;

import com.dorrevo.bikerace.Bike;
import com.fastmotorrace.xgame.R;

/**
 * Names of the World Cup bikes, one per country: WORLDCUP_FRANCE is the "France" bike, and a short
 * country code such as USA stays in capitals.
 */
public class WorldCupUtils {

    public static String getBikeName(Context context, Bike.BikeType bikeType) {
        String country = bikeType.name().substring("WORLDCUP_".length());
        if (country.length() > 3) {
            country = country.charAt(0) + country.substring(1).toLowerCase();
        }
        return context.getString(R.string.WorldCup_BikeName, country);
    }
}
