package com.eldatec.libs.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Install-level identifiers. The first-install id and the activation date are made on the first
 * call and kept in preferences from then on.
 */
public class AnalyticsInfoRetriever {

    private static final String PREFS_NAME = "com.eldatec.libs.analytics";
    private static final String KEY_FIRST_INSTALL_ID = "fiu";
    private static final String KEY_ACTIVATION_TIME = "activation";

    public static synchronized String getFirstInstallId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String id = prefs.getString(KEY_FIRST_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit()
                    .putString(KEY_FIRST_INSTALL_ID, id)
                    .putLong(KEY_ACTIVATION_TIME, System.currentTimeMillis())
                    .commit();
        }
        return id;
    }

    /**
     * The advertising id comes from Google Play services, which this build does not carry, so
     * there is none.
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    /**
     * The day the first-install id was made, as yyyy-MM-dd.
     */
    public static String getActivationDate(Context context) {
        getFirstInstallId(context);
        long time = getPrefs(context).getLong(KEY_ACTIVATION_TIME, System.currentTimeMillis());
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
