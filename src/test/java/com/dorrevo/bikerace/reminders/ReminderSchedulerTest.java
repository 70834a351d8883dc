/*
 * Sets reminder_days to days 1 and 3 in the remote config and initialises error reporting,
 * progress and the notification scheduler. It then schedules reminders and reads the alarms back
 * through Robolectric's shadow of AlarmManager. Scheduling and cancelling run off the test thread,
 * so each step polls until the alarm count matches before it asserts.
 */
package com.dorrevo.bikerace.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.notifications.NotificationScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * One alarm per remotely configured reminder day, at that many days from now; opening the app
 * again cancels them all.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void dailyRemindersScheduledAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRemoteConfig.getInstance().getRemoteConfig().update(Collections.singletonMap("reminder_days", new int[] { 1, 3 }));
        AppRemoteConfig.getInstance().getRemoteConfig().start();
        ErrorReporter.init(app);
        GameProgress.init(app);
        // Clears the scheduler's static initialized flag by reflection, so initialize does its
        // setup again even if an earlier test in the same run has already set the flag.
        Field initialized = NotificationScheduler.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        NotificationScheduler.initialize(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // Taken before scheduling, so each trigger time must be at or after this instant plus its
        // offset.
        long start = System.currentTimeMillis();
        ReminderScheduler.scheduleDailyReminders(app);
        waitForAlarms(alarms, 2);
        assertTrue(alarms.getScheduledAlarms().get(0).getTriggerAtMs() >= start + DAY);
        assertTrue(alarms.getScheduledAlarms().get(1).getTriggerAtMs() >= start + 3 * DAY);
        // The day-3 alarm must also fall within a minute of three days from start; alarm 0 is day
        // 1 and alarm 1 is day 3.
        assertTrue(alarms.getScheduledAlarms().get(1).getTriggerAtMs() < start + 3 * DAY + 60000);

        // Called with null, this removes both alarms; the wait below looks for zero.
        ReminderScheduler.scheduleLongTermReminders(null);
        waitForAlarms(alarms, 0);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * The scheduler works on its own thread.
     */
    private static void waitForAlarms(ShadowAlarmManager alarms, int count) throws InterruptedException {
        // Polls for up to 100 tries of 50 ms, about five seconds, and returns quietly on timeout,
        // so the assertions that follow report the failure.
        for (int i = 0; i < 100 && alarms.getScheduledAlarms().size() != count; i++) {
            Thread.sleep(50);
        }
    }
}
