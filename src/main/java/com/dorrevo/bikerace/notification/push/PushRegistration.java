package com.dorrevo.bikerace.notification.push;

import android.content.Context;

/**
 * Registers this device for push messages, or withdraws it. The push backend is not part of this
 * build, so the registration is only kept on the device.
 */
public class PushRegistration {
    private static final String PREFS_NAME = "push_registration";
    private static final String KEY_REGISTERED = "registered";

    public static void register(Context context) {
        setRegistered(context, true);
    }

    public static void unregister(Context context) {
        setRegistered(context, false);
    }

    private static void setRegistered(Context context, boolean registered) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_REGISTERED, registered).apply();
    }
}
