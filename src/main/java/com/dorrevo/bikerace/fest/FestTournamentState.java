/*
 * Reads tutorial and refresh flags from the private preferences file fest_state, each false until
 * set. Only refresh and reset write: refresh clears needs_refresh, and reset clears the whole
 * file.
 */
package com.dorrevo.bikerace.fest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the fest tutorial stands, and whether the tournaments must be reloaded on the next start.
 */
public class FestTournamentState {
    private final SharedPreferences preferences;

    public FestTournamentState(Context context) {
        this.preferences = context.getSharedPreferences("fest_state", Context.MODE_PRIVATE);
    }

    public boolean isTutorialRunning() {
        return preferences.getBoolean("tutorial_running", false);
    }

    public boolean isTutorialSecondStepPending() {
        return preferences.getBoolean("tutorial_second_step", false);
    }

    public boolean needsRefresh() {
        return preferences.getBoolean("needs_refresh", false);
    }

    public void refresh() {
        preferences.edit().putBoolean("needs_refresh", false).apply();
    }

    public void reset() {
        // Clears every key in one edit, so all three flags read false again afterwards.
        preferences.edit().clear().apply();
    }
}
