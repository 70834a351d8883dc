// Stand-in for Crashlytics (Fabric's crash reporting, not served by any registry): there is no crash
// server here, so a reported exception is only logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
