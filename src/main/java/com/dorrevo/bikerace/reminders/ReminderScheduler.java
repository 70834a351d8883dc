/*
 * Schedules and clears local reminder notifications through NotificationScheduler.
 * scheduleDailyReminders runs on a new thread. When remote config enables reminders, it schedules
 * one notification per configured day, with code 304823 plus the day and text chosen by
 * buildReminderText from level progress. scheduleLongTermReminders cancels every code from 304823
 * through 304912.
 */
package com.dorrevo.bikerace.reminders;

import android.content.Context;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.notifications.NotificationScheduler;
import com.dorrevo.time.Clock;

public class ReminderScheduler {

	public static void scheduleDailyReminders(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    AppRemoteConfig config = AppRemoteConfig.getInstance();
                    if (!config.isReminderEnabled()) {
                        return;
                    }
                    int[] reminderDays = config.getReminderDays();

                    if (reminderDays != null) {
                        for (int reminderDay : reminderDays) {
                            // The delay is the day count in milliseconds plus the gap between the
                            // system clock and Clock.now. For example, day 3 gives 259,200,000 ms
                            // plus that gap. Delays that are zero or negative are not scheduled.
                            long scheduleTime = (reminderDay * 24L * 60 * 60 * 1000L) + System.currentTimeMillis() - Clock.now().getTime();
                            if (scheduleTime > 0) {
                                NotificationScheduler.schedule(304823 + reminderDay, buildReminderText(context), scheduleTime);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static void scheduleLongTermReminders(BikeRaceApplication application) {
        new Thread(new Runnable() {
            public void run() {
                // Cancel all scheduled reminder notifications
                for (int i = 0; i < 90; i++) {
                    NotificationScheduler.cancel(304823 + i);
                }
            }
        }).start();
    }

    /**
     * Prefers a message about unfinished levels, then one about levels short of three stars. It
     * falls back to the default text when both counts are zero or less. A count of exactly 1 uses
     * the singular string.
     */
    private static String buildReminderText(Context context) {
        String notification = context.getString(R.string.Notification_Default);

        GameProgress gameProgress = GameProgress.getInstance();
        int notFinishedLevels = gameProgress.getUnfinishedLevelCount();
        if (notFinishedLevels == 1) {
            notification = context.getString(R.string.Notification_NotFinishedLevels_One);
        } else if (notFinishedLevels > 1) {
            notification = context.getString(R.string.Notification_NotFinishedLevels, notFinishedLevels);
        } else {
            int notThreeStarsLevels = gameProgress.getNotThreeStarsLevelCount();
            if (notThreeStarsLevels == 1) {
                notification = context.getString(R.string.Notification_NotThreeStarsLevels_One);
            } else if (notThreeStarsLevels > 1) {
                notification = context.getString(R.string.Notification_NotThreeStarsLevels, notThreeStarsLevels);
            }
        }

        return notification;
    }
}
