package com.eldatec.libs.support;

import android.app.Activity;

/**
 * A help desk behind the SupportManager: shows the FAQ and tickets, and follows config changes.
 */
public interface SupportProvider {
    void showHelp(Activity activity, String lastHelpLocationSeen);

    void onConfigReady(SupportConfig config);

    void clearCachedData();
}
