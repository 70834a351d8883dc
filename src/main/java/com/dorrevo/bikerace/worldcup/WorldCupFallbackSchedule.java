/*
 * Supplies a schedule driven only by the remote-config World Cup end time. It is active until that
 * moment unless last call is disabled or the tutorial is running, and it takes the previous period
 * as the 24 hours ending there. It stores no timestamps, never offers the last call, and reports
 * every user as new.
 */
package com.dorrevo.bikerace.worldcup;

import android.content.Context;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.worldcup.notification.Notifications;
import com.dorrevo.time.Clock;

class WorldCupFallbackSchedule extends WorldCupScheduleBase {
    private Context context;
    private AppRemoteConfig remoteConfig;
    private GameProgress gameState;


    WorldCupFallbackSchedule(Context context, AppRemoteConfig remoteConfig,
                             GameProgress gameState) {
        super(null);

        this.context = context.getApplicationContext();
        this.remoteConfig = remoteConfig;
        this.gameState = gameState;
    }

    @Override
    protected long getPreviousPeriodStart() {
        // Start of the 24-hour window whose final millisecond is the end time: an end time of
        // 86,400,000 yields 1.
        return remoteConfig.getWorldCupEndTime() - (24 * 60 * 60 * 1000) + 1;
    }

    @Override
    protected long getRemainingTime() {
        return remoteConfig.getWorldCupEndTime() - Clock.now().getTime();
    }

    @Override
    protected boolean isActive() {
        return (remoteConfig.getWorldCupEndTime() >= Clock.now().getTime()
               && !remoteConfig.isLastCallDisabled()) && !gameState.isTutorialActive();
    }

    @Override
    protected void scheduleNotifications() {
        Notifications.schedule(context, getPeriodEnd());
    }

    @Override
    protected boolean canShowLastCall() {
        return false;
    }

    @Override
    protected void markLastCallDismissed() {}

    @Override
    protected void reloadTimestamps() {}

    @Override
    protected boolean isNewUser() {
        return true;
    }
}
