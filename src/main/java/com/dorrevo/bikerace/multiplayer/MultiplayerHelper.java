package com.dorrevo.bikerace.multiplayer;

import android.content.Context;

import com.dorrevo.bikerace.AndroidPlayerIdProvider;

/**
 * Identifies players who are not logged in to multiplayer: such a guest gets an id made from the
 * device id, with a prefix that tells it apart from multiplayer ids.
 */
public class MultiplayerHelper {

    private static final String GUEST_PREFIX = "guest_";

    private static MultiplayerHelper instance = null;

    private final Context context;

    private MultiplayerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MultiplayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MultiplayerHelper(context);
        }
        return instance;
    }

    public String getPlayerId() {
        return GUEST_PREFIX + new AndroidPlayerIdProvider(context).onCustomPlayerIdRequested();
    }

    /**
     * True for a guest's id, and for no id at all.
     */
    public static boolean isGuestPlayer(String playerId) {
        return playerId == null || playerId.startsWith(GUEST_PREFIX);
    }
}
