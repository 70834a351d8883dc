/*
 * Static front end to the notifications library's NotificationManager. schedule and
 * scheduleWithExtras wrap a code, text, delay and optional extras in a NotificationInfo and queue
 * it on the shared executor. cancel queues the removal of one code's schedules on that same
 * executor, so these calls run in the order they were made. initialize sets up the Android channel
 * and builds the library manager once per process. The other methods reach that manager through
 * getInstance.
 */
package com.dorrevo.bikerace.notifications;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.notifications.NotificationConfig;
import com.eldatec.libs.notifications.NotificationInfo;
import com.eldatec.libs.notifications.NotificationManager;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.multiplayer.MultiplayerHelper;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationScheduler {

    // Single-threaded executor for scheduling and cancelling notifications
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    // Set on the first initialization so the manager is only built once
    private static boolean initialized = false;

    public static void schedule(int code, String msg, long time) {
        scheduleWithExtras(code, msg, time, null);
    }

    /**
     * time is a delay in milliseconds, passed to withDelayInMillis. The int code becomes its
     * decimal string, which is the key cancel must match.
     */
    public static void scheduleWithExtras(int code, String msg, long time, Map<String, Object> extras){
        DebugLog.logDebug("LOCAL-NOTIFICATION", "Scheduling with code: " + code + ",\t msg: " + msg);
        final NotificationInfo info = new NotificationInfo()
                .withCode(Integer.toString(code))
                .withText(msg)
                .withDelayInMillis(time)
                .withExtras(extras);
        // Only the library call runs on the executor; any exception from it is caught and not
        // reported.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationManager.getInstance().notify(info);
                } catch (Exception e) {
                } 
            }
        });
    }

    public static void cancel(final int code) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears pending schedules under the same decimal-string code that
                    // scheduleWithExtras used.
                    NotificationManager.getInstance().clearSchedules(Integer.toString(code));;
                } catch (Exception e) {
                } 
            }
        });
    }

    public static void cancelAll() {
        // Runs on its own new thread rather than the executor, so it is not ordered with queued
        // schedule or cancel tasks.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    NotificationManager.getInstance().clear();
                } catch (Exception e) {
                } 
                
            }
        }).start();
    }

    /**
     * Synchronization together with the flag means concurrent calls build the manager once. The
     * flag is set before any work, so if setup throws, later calls only log and do not retry.
     */
    public static synchronized void initialize(Context appContext) {
        if (!initialized) {
            initialized = true;

            // Uses the multiplayer user id when logged in, otherwise the player id from
            // MultiplayerHelper.
            String userId = MultiplayerManager.getInstance().isLoggedIn() ?
                        MultiplayerManager.getInstance().getUserId() : MultiplayerHelper.getInstance(appContext).getPlayerId();

            // Create notification channel
            String channelId = appContext.getString(R.string.Notification_Channel_Id);
            // Channels exist only from Android O onward. Older versions skip this block, but the
            // channel id is still passed as the library default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    String channelName = appContext.getString(R.string.Notification_Channel_Name);
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_HIGH);
                    // Register the channel with the system.
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }

    		try {
                // Library configuration: notifications and remote notifications enabled, the white
                // icon from Lollipop onward and the regular icon before that.
                NotificationManager.init(appContext)
                .withAnalyticsManager(ErrorReporter.getInstance().getAnalytics())
                .withRemoteConfig(AppRemoteConfig.getInstance().getRemoteConfig())
    			.withDefaultConfig(new NotificationConfig()
    								    .setEnabled(true)
    								    .setDefaultIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.icon_white : R.drawable.icon)
                                        .setRemoteEnabled(true)
                                        .setGcmProjectNumber(GameProgress.getInstance().getGcmProjectNumber())
                                        .setGcmAppName("bikeracefree")
                                        .setDefaultChannel(channelId))
                .withUserId(userId)
                .withDebug(false)
                .build();

    		} catch (Exception e) {
    		    ErrorReporter.getInstance().reportError("CustomNotificationManager", "initNotificationManagerIfNeeded", e);
    		} catch (Error e) {
    		    // Exceptions are reported and swallowed, but Errors are reported and rethrown.
    		    ErrorReporter.getInstance().reportError("CustomNotificationManager", "initNotificationManagerIfNeeded", e);
    		    throw e;
    		}
        } else {
            DebugLog.logDebug("NotificationManagerInit", "NotificationManager already initialized");
	   	}
    }
}
