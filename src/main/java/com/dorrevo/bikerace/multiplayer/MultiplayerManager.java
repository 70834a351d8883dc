package com.dorrevo.bikerace.multiplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.aws.tvmclient.AmazonClientManager;

import com.dorrevo.bikerace.AndroidPlayerIdProvider;
import com.dorrevo.bikerace.Bike;

import java.util.UUID;

/**
 * The multiplayer session. The player's id is the device's id, or a random one where the device
 * has none, made once and kept in the preferences. Signing in with an account and the game and
 * ghost tables belong to the multiplayer server's part.
 */
public class MultiplayerManager {
    private static final String PREFS_NAME = "multiplayer";
    private static final String KEY_USER_ID = "user_id";

    private static MultiplayerManager instance = null;

    private final String userId;

    private final AmazonClientManager dynamoClientManager = new AmazonClientManager();

    /** The last multiplayer race's result, kept for the result screen. */
    public RaceConfig pendingResult;

    private MultiplayerManager(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            id = new AndroidPlayerIdProvider(context.getApplicationContext()).onCustomPlayerIdRequested();
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString(KEY_USER_ID, id).apply();
        }
        userId = id;
    }

    /**
     * Only the first call creates the instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MultiplayerManager(context);
        }
    }

    public static MultiplayerManager getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public AmazonClientManager getDynamoClientManager() {
        return dynamoClientManager;
    }

    /**
     * Uploads the player's best run of a level as the ghost other players race against.
     */
    public void submitBestTime(int world, int level, Bike.BikeType bikeType, float time, RecordedPath path) {
        new GhostStorage(dynamoClientManager.ddb()).sendGhost(userId, world, level, bikeType, time, path);
    }
}
