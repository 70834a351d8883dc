// Stand-in for Google Play Games' GamesActivityResultCodes (Play Games is not served by any
// registry): the result code that a Play Games screen returns when the player must sign in again.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
