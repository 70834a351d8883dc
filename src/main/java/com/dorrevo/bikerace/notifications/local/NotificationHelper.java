package com.dorrevo.bikerace.notifications.local;

import android.content.Context;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.notifications.NotificationScheduler;
import com.dorrevo.bikerace.testdrive.TestDriveManager;

/**
 * Schedules the game's local notifications when the player leaves: the test drive reminder, a day
 * later, unless the player turned it off or a test drive is running.
 */
public class NotificationHelper {

    private static final int TEST_DRIVE_REMINDER_CODE = 305001;
    private static final long TEST_DRIVE_REMINDER_DELAY = 24 * 60 * 60 * 1000L;

    public static void scheduleNotifications(Context context) {
        TestDriveManager testDriveManager = TestDriveManager.getInstance();
        NotificationScheduler.cancel(TEST_DRIVE_REMINDER_CODE);
        if (!testDriveManager.isReminderDisabled() && !testDriveManager.isActive()) {
            NotificationScheduler.schedule(TEST_DRIVE_REMINDER_CODE, context.getString(R.string.TestDrive_Reminder),
                    TEST_DRIVE_REMINDER_DELAY);
        }
    }
}
