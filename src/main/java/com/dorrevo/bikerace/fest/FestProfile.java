package com.dorrevo.bikerace.fest;

import android.content.Context;
import android.provider.Settings;

/**
 * The player as the tournaments server knows it: its id there and the device it plays on.
 */
public class FestProfile {
    private final Context context;
    private final FestData data;

    FestProfile(Context context, FestData data) {
        this.context = context;
        this.data = data;
    }

    public String getId() {
        return data.getPlayerId();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
