package com.dorrevo.bikerace.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.util.RandomUtil;

/**
 * The player's groups in the A/B tests, and the count of levels finished. A test's group is drawn
 * once, 0 (the control) to GROUP_COUNT - 1, and kept. refresh takes a group the remote config
 * sets under "test_group_" + test id in its place. Bike labels prices for groups 1 and 2;
 * GiftCardManager leaves groups 1 to 3 out of gift cards.
 */
public class LevelTracker {

    private static final String PREFS_NAME = "com.dorrevo.bikerace.tracking";
    private static final String KEY_GROUP_PREFIX = "group_";
    private static final String KEY_LEVELS_ENDED = "levels_ended";
    private static final String REMOTE_GROUP_PREFIX = "test_group_";
    private static final int GROUP_COUNT = 4;

    private static LevelTracker instance = null;

    private final SharedPreferences prefs;

    private LevelTracker(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance. Later contexts are ignored.
     */
    public static void init(Context context) {
        synchronized (LevelTracker.class) {
            if (instance == null) {
                instance = new LevelTracker(context);
            }
        }
    }

    public static LevelTracker getInstance() {
        synchronized (LevelTracker.class) {
            if (instance == null)
                throw new IllegalStateException("Call init() first!");

            return instance;
        }
    }

    public synchronized int getTestGroup(String testId) {
        String key = KEY_GROUP_PREFIX + testId;
        if (!prefs.contains(key)) {
            prefs.edit().putInt(key, RandomUtil.nextInt(GROUP_COUNT)).commit();
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Keeps each group the remote config sets for a test the player is already in.
     */
    public synchronized void refresh() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith(KEY_GROUP_PREFIX)) {
                continue;
            }
            String testId = key.substring(KEY_GROUP_PREFIX.length());
            Object remote = AppRemoteConfig.getInstance().getRemoteConfig().get(REMOTE_GROUP_PREFIX + testId);
            if (remote instanceof Number) {
                editor.putInt(key, ((Number) remote).intValue());
            }
        }
        editor.commit();
    }

    public synchronized void onLevelEnd() {
        prefs.edit().putInt(KEY_LEVELS_ENDED, prefs.getInt(KEY_LEVELS_ENDED, 0) + 1).commit();
    }
}
