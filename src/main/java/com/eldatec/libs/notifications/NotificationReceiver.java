/*
 * Handles the alarm broadcast set by NotificationManager. It takes the code from the intent's data
 * URI and the text, icon and channel from its extras, then builds the notification and attaches a
 * tap intent that launches the app. It posts the notification tagged with the code and removes the
 * code from the pending set.
 */
package com.eldatec.libs.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Woken by a notification's alarm: posts it under its code, with the app's name as the title.
 * A tap opens the app, with the notification's intent data as extras.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The code is the scheme-specific part of the notification: URI that
        // NotificationManager.createIntent builds.
        String code = intent.getData().getSchemeSpecificPart();
        String channel = intent.getStringExtra(NotificationManager.EXTRA_CHANNEL);

        Notification.Builder builder;
        // A channel is used only from Android O and only when the alarm carries one; otherwise the
        // channel-less constructor is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to the app's own icon when the intent has no icon extra.
        builder.setSmallIcon(intent.getIntExtra(NotificationManager.EXTRA_ICON, context.getApplicationInfo().icon))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra(NotificationManager.EXTRA_TEXT))
                .setAutoCancel(true);

        // This is null when the package has no launcher activity, and then the notification has no
        // tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            Bundle data = intent.getBundleExtra(NotificationManager.EXTRA_INTENT_DATA);
            if (data != null) {
                launch.putExtras(data);
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The code's hash serves as the request code, so tap intents for different codes stay
            // separate and their extras don't overwrite each other.
            builder.setContentIntent(PendingIntent.getActivity(context, code.hashCode(), launch, flags));
        }

        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag is the code and id is 0, so posting the same code again replaces the notification
        // shown.
        manager.notify(code, 0, builder.build());
        // Forgets the code once fired, so clear() no longer tries to cancel its alarm.
        NotificationManager.setScheduled(context, code, false);
    }
}
