package com.dorrevo.bikerace.worldcup.notification;

import android.content.Context;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.notifications.NotificationScheduler;
import com.dorrevo.time.Clock;

/**
 * The World Cup's local notifications: one when a period ends and one when the next one starts.
 * Times are on the game clock; a time already past is not scheduled.
 */
public class Notifications {
    private static final int CODE_PERIOD_END = 305001;
    private static final int CODE_PERIOD_START = 305002;

    public static void schedule(Context context, long periodEnd) {
        scheduleAt(CODE_PERIOD_END, context.getString(R.string.WorldCup_Notification_End), periodEnd);
    }

    public static void scheduleAt(Context context, long periodStart) {
        scheduleAt(CODE_PERIOD_START, context.getString(R.string.WorldCup_Notification_Start), periodStart);
    }

    public static void cancel(Context context) {
        NotificationScheduler.cancel(CODE_PERIOD_END);
        NotificationScheduler.cancel(CODE_PERIOD_START);
    }

    private static void scheduleAt(int code, String message, long time) {
        long delay = time - Clock.now().getTime();
        if (delay > 0) {
            NotificationScheduler.schedule(code, message, delay);
        }
    }
}
