package com.dorrevo.bikerace.worldcup;

import android.content.Context;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;

/**
 * The World Cup event as the menu sees it: switched on by remote config, open to players above the
 * config's minimum level, and running while this phone's schedule is in a period.
 */
public class WorldCupManager {

    /** The event's two currencies: the ordinary (soft) one and the premium (hard) one. */
    public enum WorldCupCurrency {
        ORDINARY, PREMIUM
    }

    private static WorldCupManager instance;

    private final WorldCupScheduleBase schedule;

    private boolean extraChance = false;

    private WorldCupManager(Context context) {
        AppRemoteConfig remoteConfig = AppRemoteConfig.getInstance();
        GameProgress gameState = GameProgress.getInstance();
        schedule = new WorldCupSchedule(context, gameState, remoteConfig, ErrorReporter.getInstance(),
                new WorldCupFallbackSchedule(context, remoteConfig, gameState));
        schedule.reloadTimestamps();
    }

    /**
     * Only the first call creates the instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new WorldCupManager(context.getApplicationContext());
        }
    }

    public static synchronized WorldCupManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init() first!");
        }
        return instance;
    }

    public boolean isEnabled() {
        return AppRemoteConfig.getInstance().isWorldCupEnabled();
    }

    public boolean isUnlocked() {
        return GameProgress.getInstance().getLevel() > AppRemoteConfig.getInstance().getMinLevelReached();
    }

    public boolean isRunning() {
        return schedule.isEligible();
    }

    /**
     * Milliseconds left in the period running now; negative outside the periods.
     */
    public long getRemainingTime() {
        return schedule.getTimeLeft();
    }

    /**
     * True once after a lost World Cup race earned the player another try.
     */
    public boolean hasExtraChance() {
        return extraChance;
    }

    public void clearExtraChance() {
        extraChance = false;
    }

    /**
     * The schedule keeps its own times as they change; leaving the game sets up the notifications
     * for the coming period boundaries while the event is switched on.
     */
    public void save() {
        if (isEnabled()) {
            schedule.scheduleNotifications();
        }
    }
}
