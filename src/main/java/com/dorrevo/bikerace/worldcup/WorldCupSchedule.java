/*
 * Tracks a per-install World Cup of two periods. The first session stores the start time,
 * reloadTimestamps copies the three durations from remote config once, and the absolute boundaries
 * are rebuilt from those stored values. isActive defers to the fallback schedule when it is
 * eligible. Otherwise it checks remote enablement, player level and the two windows, counting each
 * switch to active so that canShowLastCall can offer the last call on the second one.
 * getRemainingTime reports whichever of its own period and the fallback's lasts longer.
 */
package com.dorrevo.bikerace.worldcup;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.worldcup.notification.Notifications;
import com.dorrevo.engine.storage.PrefsCommitter;
import com.dorrevo.time.Clock;

/**
 * Controls the World Cup Schedule on each phone.
 * On the very first startup the start time is saved in the app preferences. The period durations
 * are read from the remote config once and saved in the app preferences for quick retrieval on
 * future app startups.
 * It also controls when notifications must be scheduled.
 */
class WorldCupSchedule extends WorldCupScheduleBase {
    private Context context;
    private AppRemoteConfig remoteConfig;
    private GameProgress gameState;

    private long startTime;
    private long firstPeriodEnd;
    private long secondPeriodStart;
    private long secondPeriodEnd;

    private SharedPreferences preferences;

    WorldCupSchedule(Context context, GameProgress gameState, AppRemoteConfig remoteConfig,
                     ErrorReporter errorReporter, WorldCupScheduleBase fallback) {
        super(fallback);

        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("wtnu", Context.MODE_PRIVATE);
        this.remoteConfig = remoteConfig;
        this.gameState = gameState;

        // A session count of zero marks the first launch: the user is flagged as new and the
        // current time becomes the fixed start of both periods.
        if (errorReporter.getSessionCount() == 0) {
            preferences.edit()
                   .putBoolean("me", true)
                   .putLong("in", Clock.now().getTime())
                   .apply();
            PrefsCommitter.commit(preferences);
        }

        // Note: we always load the timestamp considering that we've already kept track of period durations from remote config
        startTime = preferences.getLong("in", 0);
        // Until reloadTimestamps stores the durations they read as 0, so every boundary equals
        // startTime and both strict windows are empty.
        firstPeriodEnd = startTime + preferences.getLong("ftd", 0);
        secondPeriodStart = firstPeriodEnd + preferences.getLong("id", 0);
        secondPeriodEnd = secondPeriodStart + preferences.getLong("std", 0);
    }

    @Override
    protected boolean isActive() {
        boolean isActive;

        // Active whenever the fallback schedule is eligible
        if (fallback.isEligible()) {
            isActive = true;
        } else if (!remoteConfig.isWorldCupEnabled() || gameState.getLevel() <= remoteConfig.getMinLevelReached()) {
            isActive = false;
        } else {
            long now = Clock.now().getTime();
            isActive = (now > startTime && now < firstPeriodEnd || now > secondPeriodStart && now < secondPeriodEnd);
        }

        // The last reported state is kept under cs; each change from inactive to active, including
        // the first, increments ac.
        if(isActive != preferences.getBoolean("cs", false)){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("cs", isActive);
            if(isActive){
                editor.putInt("ac", preferences.getInt("ac", 0) + 1);
            }
            editor.apply();
            PrefsCommitter.commit(preferences);
        }

        return isActive;
    }

    @Override
    protected boolean canShowLastCall(){
        int activationCount = preferences.getInt("ac", 0);
        boolean showedLastCall = preferences.getBoolean("lcd", false);
        // Only the second activation qualifies, and once markLastCallDismissed sets lcd the last
        // call is never offered again.
        return isEligible() && (activationCount == 2) && !showedLastCall;
    }

    @Override
    protected void markLastCallDismissed() {
        preferences.edit().putBoolean("lcd", true).apply();
        PrefsCommitter.commit(preferences);
    }

    @Override
    protected long getPreviousPeriodStart() {
        return Clock.now().getTime() - getRemainingTime() - (24 * 60 * 60 * 1000);
    }

    @Override
    protected long getRemainingTime() {
        long remaining;
        long now = Clock.now().getTime();
        if(now > startTime && now < firstPeriodEnd){
            remaining = firstPeriodEnd - now;
        } else if(now > secondPeriodStart && now < secondPeriodEnd){
            remaining = secondPeriodEnd - now;
        } else {
            // -1 marks being outside both windows, so any fallback time of 0 or more replaces it
            // below.
            remaining = -1;
        }
        if (fallback.isEligible()) {
            long fallbackRemaining = fallback.getTimeLeft();
            if(fallbackRemaining > remaining){
                remaining = fallbackRemaining;
            }
        }
        return remaining;
    }

    @Override
    protected void reloadTimestamps() {
        // Store time periods durations if they weren't saved before:
        if(preferences.getLong("ftd", -1) < 0){
            preferences.edit().putLong("ftd", remoteConfig.getFirstPeriodDuration()).apply();
        }
        if(preferences.getLong("id", -1) < 0){
            preferences.edit().putLong("id", remoteConfig.getSecondPeriodStartOffset()).apply();
        }
        if(preferences.getLong("std", -1) < 0){
            preferences.edit().putLong("std", remoteConfig.getSecondPeriodDuration()).apply();
        }
        PrefsCommitter.commit(preferences);

        startTime = preferences.getLong("in", 0);
        firstPeriodEnd = startTime + preferences.getLong("ftd", 0);
        secondPeriodStart = firstPeriodEnd + preferences.getLong("id", 0);
        secondPeriodEnd = secondPeriodStart + preferences.getLong("std", 0);
    }

    @Override
    protected boolean isNewUser() {
        return preferences.getBoolean("me", false);
    }

    @Override
    protected void scheduleNotifications() {
        // A notification at the second period's start is scheduled only when that start falls
        // after the fallback's period end; otherwise cancel is called instead.
        if (secondPeriodStart > fallback.getPeriodEnd()) {
            Notifications.scheduleAt(context, secondPeriodStart);
        } else {
            Notifications.cancel(context);
        }
        Notifications.schedule(context, getPeriodEnd());
    }
}
