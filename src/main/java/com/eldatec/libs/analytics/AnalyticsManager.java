package com.eldatec.libs.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

/**
 * Sends the app's analytics events and answers what the analytics know about the device and the
 * build. There is no analytics server: each event is written to the log under the tag "Analytics".
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    private final Context context;

    public AnalyticsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void sendEvent(String name) {
        sendEvent(name, null);
    }

    public void sendEvent(String name, Map<String, String> params) {
        Log.i(TAG, params == null || params.isEmpty() ? name : name + " " + params);
    }

    /**
     * Marks the start of a session of the app.
     */
    public void start(Context context) {
        sendEvent("session_start");
    }

    /**
     * Events are written as they are sent, so nothing is left to flush.
     */
    public void flush() {
    }

    /**
     * The version name and code come from the package; the rest from the locale and the device.
     */
    public String getInfo(AnalyticsInfo info) {
        switch (info) {
            case VERSION:
                PackageInfo pkg = getPackageInfo();
                return pkg == null ? "" : pkg.versionName;
            case BUILD_NUMBER:
                pkg = getPackageInfo();
                return pkg == null ? "" : String.valueOf(pkg.versionCode);
            case LANGUAGE_CODE:
                return Locale.getDefault().getLanguage();
            case REGION_CODE:
                return Locale.getDefault().getCountry();
            case DEVICE_MODEL:
                return Build.MODEL;
            case SYSTEM_VERSION:
                return Build.VERSION.RELEASE;
            default:
                return "";
        }
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
