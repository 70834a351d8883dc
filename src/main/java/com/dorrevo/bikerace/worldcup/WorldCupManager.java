package com.dorrevo.bikerace.worldcup;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.time.Clock;

import java.util.Random;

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

    /** The parts won on the slot machine: per bike type name, a bit per part. */
    private final SharedPreferences parts;

    private boolean extraChance = false;

    private WorldCupManager(Context context) {
        AppRemoteConfig remoteConfig = AppRemoteConfig.getInstance();
        GameProgress gameState = GameProgress.getInstance();
        schedule = new WorldCupSchedule(context, gameState, remoteConfig, ErrorReporter.getInstance(),
                new WorldCupFallbackSchedule(context, remoteConfig, gameState));
        schedule.reloadTimestamps();
        parts = context.getSharedPreferences("wtparts", Context.MODE_PRIVATE);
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

    public void grantExtraChance() {
        extraChance = true;
    }

    /**
     * The opponent of the next race, drawn by rating among all the cup's bikes in the group
     * running now.
     */
    public WorldCupBike drawOpponent(Bike.BikeType playerBike) {
        int group = WorldCupGroups.groupAt(Clock.now().getTime());
        return new WeightedOpponentPicker(1, Integer.MAX_VALUE, WorldCupGroups.COUNT, group, 0)
                .pickWeighted(playerBike);
    }

    /**
     * The level the cup's races are run on: world 1, the level of the group running now.
     */
    public int getRaceLevel() {
        return WorldCupGroups.groupAt(Clock.now().getTime()) + 1;
    }

    /**
     * One pull of the slot machine: a part of a country's bike, with 1 to 5 stars.
     */
    public WorldCupItem spin(Random random) {
        return new WorldCupItem(Bike.worldCupTypes.get(random.nextInt(Bike.worldCupTypes.size())),
                random.nextInt(WorldCupItem.PART_COUNT), 1 + random.nextInt(5));
    }

    /**
     * Keeps a won part; true when it completes a bike the player doesn't own yet, which unlocks.
     */
    public boolean addPart(WorldCupItem item) {
        String key = item.getBikeType().name();
        int owned = parts.getInt(key, 0) | (1 << item.getPart());
        parts.edit().putInt(key, owned).apply();
        return owned == (1 << WorldCupItem.PART_COUNT) - 1
                && !GameProgress.getInstance().isUnlocked(item.getBikeType());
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
