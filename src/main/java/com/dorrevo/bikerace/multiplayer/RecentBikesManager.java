/*
 * Process-wide singleton that keeps the player's most recently used bikes, at most six and newest
 * first, and answers lock and selection questions for the bike picker. It listens to GameProgress
 * bike usage, updates the list under a lock on the list, and saves each bike's ordinal to
 * SharedPreferences under keys "0", "1" and so on. init must run before getInstance.
 */
package com.dorrevo.bikerace.multiplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.engine.storage.PrefsCommitter;

import java.util.ArrayList;
import java.util.List;

public class RecentBikesManager {

    private static RecentBikesManager instance;

    GameProgress gameState;
    Context context;

    private List<Bike.BikeType> recentBikes;
    private SharedPreferences prefs;
    /**
     * Three bikes that getBikes appends when GameProgress reports them locked.
     */
    List<Bike.BikeType> defaultBikes;

    private static final int MAX_RECENT_BIKES = 6;

    private RecentBikesManager(Context ctx) {
        context = ctx;
        gameState = GameProgress.getInstance();
        prefs = context.getSharedPreferences("com.dorrevo.bikerace.multiplayer.recentUsedBikes", 0);
        // Restores the saved order before the listener is added, so the first usage event moves an
        // existing entry.
        recentBikes = loadRecentBikes();

        gameState.addBikeUsageListener(recentListener);

        defaultBikes = new ArrayList<Bike.BikeType>();

        defaultBikes.add(Bike.BikeType.GHOST);
        defaultBikes.add(Bike.BikeType.SUPER);
        defaultBikes.add(Bike.BikeType.ULTRA);
    }

    private GameProgress.BikeUsageListener recentListener = new GameProgress.BikeUsageListener() {

        @Override
        public void onBikeUsed(Bike.BikeType bikeType) {
            // Moves the used bike to the front. With [A,B,C,D,E,F], using C gives [C,A,B,D,E,F],
            // and using a new G gives [G,A,B,C,D,E] once F is trimmed.
            synchronized (recentBikes) {
                recentBikes.remove(bikeType);
                recentBikes.add(0, bikeType);
                while (recentBikes.size() > MAX_RECENT_BIKES) {
                    recentBikes.remove(recentBikes.size() - 1);
                }
                saveRecentBikes();
            }
        }
    };

    /**
     * Later calls keep the first instance and ignore their context.
     */
    public static void init(Context ctx) {
        synchronized (RecentBikesManager.class) {
            if (instance == null) {
                instance = new RecentBikesManager(ctx);
            }
        }
    }

    public static RecentBikesManager getInstance() {
        synchronized (RecentBikesManager.class) {
            if (instance == null) {
                throw new IllegalStateException("Call init() first!");
            }

            return instance;
        }
    }

    /**
     * Builds a new list on each call: a copy of the recent bikes, the current bike in front if it
     * was absent, cut to six, then each default bike that is locked. The result holds at most nine
     * bikes, and a default bike may appear twice.
     */
    public List<Bike.BikeType> getBikes() {
        List<Bike.BikeType> finalBikes = new ArrayList<Bike.BikeType>();

        synchronized (recentBikes) {
            finalBikes.addAll(recentBikes);
        }

        Bike.BikeType current = getCurrentBike();

        if (!finalBikes.contains(current)) {
            finalBikes.add(0, current);
        }

        finalBikes = finalBikes.subList(0, Math.min(MAX_RECENT_BIKES, finalBikes.size()));

        // Add default even if they have never been used
        for (int i = 0; i < defaultBikes.size(); i++) {
            Bike.BikeType defaultBike = defaultBikes.get(i);
            if (gameState.isBikeLocked(defaultBike)) {
                finalBikes.add(defaultBike);
            }
        }

        return finalBikes;
    }

    /**
     * Only marks the bike as selected in GameProgress, and only when isLocked is false.
     */
    public boolean purchase(Bike.BikeType bikeType) {
        if (isLocked(bikeType)) {
            return false;
        } else {
            gameState.setSelectedBike(bikeType);
            return true;
        }
    }

    public boolean isLocked(Bike.BikeType bikeType) {
        boolean locked = false;

        // Festival bikes are unlocked only while the tournaments hold them. Premium-tier bikes are
        // unlocked for subscribers, and all others follow GameProgress.
        if (bikeType.isFestival()) {
            locked = !FestManager2.getInstance().getTournaments().hasBike(bikeType);
        } else {
            VipManager vipManager = VipManager.getInstance();

            if (vipManager.isPremiumTier(bikeType) && vipManager.isSubscriber()) {
                locked = false;
            } else {
                locked = gameState.isBikeLocked(bikeType);
            }
        }

        return locked;
    }

    public Bike.BikeType getCurrentBike() {
        return gameState.getSelectedBike();
    }

    private void saveRecentBikes() {
        SharedPreferences.Editor editor = prefs.edit();
        synchronized (recentBikes) {
            // Writes only the current indices. Since the list never shrinks, no stale key can lie
            // past the last one.
            for (int i = 0; i < recentBikes.size(); i++) {
                Bike.BikeType bike = recentBikes.get(i);
                editor.putInt(Integer.toString(i), bike.ordinal());
            }
        }
        editor.apply();
        PrefsCommitter.commit(prefs);
    }

    private List<Bike.BikeType> loadRecentBikes() {
        List<Bike.BikeType> bikes = new ArrayList<Bike.BikeType>();
        for (int i = 0; i < MAX_RECENT_BIKES; i++) {
            int bikeIndex = prefs.getInt(Integer.toString(i), -1);
            // Stops at the first missing key, so the saved order must have no gaps.
            if (bikeIndex >= 0) {
                bikes.add(Bike.BikeType.fromIndex(bikeIndex));
            } else {
                break;
            }
        }

        return bikes;
    }
}
