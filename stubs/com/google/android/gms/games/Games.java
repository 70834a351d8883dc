// Stand-in for Google Play Games' Games entry point (Play Games is not served by any registry): hands
// out the achievements client of a signed-in player.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(context);
    }
}
