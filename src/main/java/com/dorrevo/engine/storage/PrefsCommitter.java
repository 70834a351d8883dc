package com.dorrevo.engine.storage;

import android.content.SharedPreferences;

/**
 * Called after apply(): writes the preferences to disk before returning, so a change survives
 * the process being killed straight after.
 */
public class PrefsCommitter {

    public static void commit(SharedPreferences prefs) {
        commit(prefs.edit());
    }

    /**
     * An editor's commit waits for the writes queued before it, its own changes included.
     */
    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
