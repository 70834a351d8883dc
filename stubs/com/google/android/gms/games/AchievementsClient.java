// Stand-in for Google Play Games' AchievementsClient (Play Games is not served by any registry): the
// Play Games service keeps the achievements it is told are unlocked, in a preferences file of the
// device, where its achievements screen (AchievementsActivity) reads them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

public class AchievementsClient {
    static final String STORE = "play_games_achievements";

    private final SharedPreferences store;

    AchievementsClient(Context context) {
        store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public void unlock(String id) {
        store.edit().putBoolean(id, true).apply();
    }
}
