/*
 * Schedules local notifications as wake-up alarms and keeps the codes still pending in a private
 * preferences file. notify builds a broadcast intent for NotificationReceiver, with the code in
 * its data URI, sets an RTC_WAKEUP alarm for it and records the code. The receiver later posts the
 * notification and removes the code. clearSchedules and clear rebuild the same intent from a code
 * to cancel the matching alarm, so the intent's form must stay the same in notify, cancelAlarm and
 * the receiver. One instance is made through init(context)...build() and fetched with
 * getInstance(), which throws until build has run.
 */
package com.eldatec.libs.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.core.Logger;
import com.eldatec.libs.remoteconfig.RemoteConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: each is an alarm that wakes NotificationReceiver when its delay has passed,
 * which then posts it. The codes still pending are kept in preferences, so clear can cancel them
 * after a restart. Push (GCM) registration is an outside service: enablePush only records the
 * player it is meant for.
 */
public class NotificationManager {

    /**
     * NotificationReceiver reads these same constants, so a key changed here changes what the
     * receiver looks for in every alarm it gets.
     */
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_ICON = "icon";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_INTENT_DATA = "notification_extra_intent_data";

    /**
     * The private preferences file holds the set of pending codes under KEY_SCHEDULED and the push
     * player under KEY_PUSH_USER.
     */
    private static final String PREFS_NAME = "com.eldatec.libs.notifications";
    private static final String KEY_SCHEDULED = "scheduled";
    private static final String KEY_PUSH_USER = "push_user";

    /**
     * Builder.build sets it and replaces any earlier instance; getInstance reads it under the
     * class lock.
     */
    private static NotificationManager instance;

    private final Context context;
    private final NotificationConfig config;
    private final String userId;
    private final boolean debug;

    /**
     * Nothing is reachable through getInstance until the returned builder's build() runs.
     */
    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static NotificationManager getInstance() {
        synchronized (NotificationManager.class) {
            if (instance == null) {
                throw new IllegalStateException("Call init() first");
            }
            return instance;
        }
    }

    private NotificationManager(Builder builder) {
        context = builder.context;
        config = builder.config;
        userId = builder.userId;
        debug = builder.debug;
    }

    /**
     * A notification scheduled again under the same code replaces the pending one.
     */
    public void notify(NotificationInfo info) {
        // With notifications disabled in the config, nothing is scheduled or recorded.
        if (!config.isEnabled()) {
            return;
        }
        if (debug) {
            Logger.log(this, "Scheduling %s in %d ms", info.getCode(), info.getDelayInMillis());
        }
        // Icon and channel are read from the config when the alarm is set, so a later config
        // change leaves alarms already set as they are.
        Intent intent = createIntent(context, info.getCode())
                .putExtra(EXTRA_TEXT, info.getText())
                .putExtra(EXTRA_ICON, config.getDefaultIcon())
                .putExtra(EXTRA_CHANNEL, config.getDefaultChannel());
        // Only a Bundle stored under EXTRA_INTENT_DATA is passed on; other extras and non-Bundle
        // values are dropped, and the receiver adds this bundle to the launch intent.
        if (info.getExtras() != null && info.getExtras().get(EXTRA_INTENT_DATA) instanceof Bundle) {
            intent.putExtra(EXTRA_INTENT_DATA, (Bundle) info.getExtras().get(EXTRA_INTENT_DATA));
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger time is wall-clock now plus the delay: a delay of 60000 ms fires about a
        // minute later. AlarmManager.set replaces an alarm whose PendingIntent matches, which is
        // how a repeated code takes the place of the old one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + info.getDelayInMillis(),
                createPendingIntent(context, intent));
        // Recorded after the alarm is set, so clear() can still find the code after the process
        // restarts.
        setScheduled(context, info.getCode(), true);
    }

    /**
     * Cancels one code's pending alarm and forgets the code; a notification that is already shown
     * stays up.
     */
    public void clearSchedules(String code) {
        cancelAlarm(code);
        setScheduled(context, code, false);
    }

    /**
     * Cancels every pending notification and removes those shown.
     */
    public void clear() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only codes recorded by notify and not yet fired or cleared are in this set; cancelAlarm
        // does not touch the preferences, so iterating the stored set is not disturbed.
        for (String code : prefs.getStringSet(KEY_SCHEDULED, new HashSet<String>())) {
            cancelAlarm(code);
        }
        prefs.edit().remove(KEY_SCHEDULED).apply();
        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Push notifications go to the player named; without remote notifications in the config
     * nothing is registered.
     */
    public void enablePush(String playerName) {
        if (!config.isRemoteEnabled()) {
            return;
        }
        // A null or empty player name falls back to the user id given to the builder, which may be
        // null.
        String user = (playerName != null && !playerName.isEmpty()) ? playerName : userId;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PUSH_USER, user).apply();
    }

    /**
     * Rebuilds the pending intent from the code alone. It matches the one set in notify because
     * intent matching ignores extras. Both the alarm and the pending intent are cancelled.
     */
    private void cancelAlarm(String code) {
        PendingIntent pendingIntent = createPendingIntent(context, createIntent(context, code));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * The code is the intent's data, so each code has its own alarm.
     */
    private static Intent createIntent(Context context, String code) {
        return new Intent(context, NotificationReceiver.class).setData(Uri.fromParts("notification", code, null));
    }

    /**
     * The request code is always 0, so alarms are told apart only by the intent's data URI.
     * FLAG_IMMUTABLE is added only from Android M, where it exists.
     */
    private static PendingIntent createPendingIntent(Context context, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    /**
     * Synchronized on the class because both the manager and NotificationReceiver call it. The
     * stored set is copied because a set returned by getStringSet must not be changed in place.
     * The copy is written back asynchronously with apply.
     */
    static synchronized void setScheduled(Context context, String code, boolean scheduled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> codes = new HashSet<>(prefs.getStringSet(KEY_SCHEDULED, new HashSet<String>()));
        if (scheduled) {
            codes.add(code);
        } else {
            codes.remove(code);
        }
        prefs.edit().putStringSet(KEY_SCHEDULED, codes).apply();
    }

    public static class Builder {
        private final Context context;
        private NotificationConfig config = new NotificationConfig();
        private String userId = null;
        private boolean debug = false;

        private Builder(Context context) {
            // Keeps the application context, so the singleton holds no activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Analytics and remote config serve push registration, an outside service here.
         */
        public Builder withAnalyticsManager(AnalyticsManager analyticsManager) {
            return this;
        }

        public Builder withRemoteConfig(RemoteConfig remoteConfig) {
            return this;
        }

        public Builder withDefaultConfig(NotificationConfig config) {
            this.config = config;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call makes a new manager the instance, so a second build replaces the first.
         */
        public NotificationManager build() {
            NotificationManager manager = new NotificationManager(this);
            synchronized (NotificationManager.class) {
                instance = manager;
            }
            return manager;
        }
    }
}
