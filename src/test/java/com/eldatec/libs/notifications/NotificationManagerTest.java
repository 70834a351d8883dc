/*
 * Schedules reminders whose codes are 304823 plus the day and whose delays are that many days,
 * then checks alarms through Robolectric's alarm shadow and posted notifications through the
 * notification shadow. Scheduling the day-3 code twice leaves one alarm carrying the later text
 * and extras. Clearing the day-1 code cancels its alarm, and firing the remaining alarm shows
 * "third" with the extra bundle in the tap intent. Finally, clear() removes both a newly scheduled
 * alarm and the shown notification.
 */
package com.eldatec.libs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

/**
 * Daily reminders as the game schedules them (code 304823 + day): each is an alarm at its delay,
 * scheduling a code again replaces it, a cleared code is cancelled, and an alarm that goes off
 * posts its text with the intent data for the tap.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    /**
     * 86,400,000 ms; the long literal makes day * DAY a long product.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void remindersScheduledReplacedCancelledAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = NotificationManager.init(app)
                .withDefaultConfig(new NotificationConfig().setDefaultIcon(android.R.drawable.star_on))
                .build();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Read before any notify, so it is a lower bound for the moment each delay started.
        long start = System.currentTimeMillis();

        manager.notify(reminder(1, "first"));
        manager.notify(reminder(3, "old"));
        Bundle data = new Bundle();
        data.putString("game", "g1");
        manager.notify(reminder(3, "third").withExtras(Collections.<String, Object>singletonMap("notification_extra_intent_data", data)));
        // Three notify calls but two alarms, because the second day-3 reminder replaced the first.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Code of the day-1 reminder: 304823 + 1.
        manager.clearSchedules("304824");
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        long trigger = left.get(0).getTriggerAtMs();
        // The 3-day delay counts from the notify call, which lay between start and now.
        assertTrue(trigger >= start + 3 * DAY && trigger <= System.currentTimeMillis() + 3 * DAY);

        alarms.fireAlarm(left.get(0));
        // Lets the work started by the fired alarm finish before the posted notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("third", shadowOf(shown.get(0)).getContentText());
        assertEquals("g1", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("game"));

        manager.notify(reminder(7, "seventh"));
        manager.clear();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().size());
    }

    private static NotificationInfo reminder(int day, String text) {
        // Day 3 gives code "304826" and a delay of 259,200,000 ms.
        return new NotificationInfo().withCode(Integer.toString(304823 + day)).withText(text).withDelayInMillis(day * DAY);
    }
}
