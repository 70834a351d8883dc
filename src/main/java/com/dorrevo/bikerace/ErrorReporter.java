/*
 * Holds a single instance built by init from the application context; getInstance throws until
 * init has run. Each public report or track call ends in sendEvent, either through send, which
 * turns alternating names and values into a string map, or through trackEvent. sendEvent adds the
 * current userId, writes a debug line and hands the event to the AnalyticsManager. The session,
 * match and play counters and the rated flag are read and bumped in SharedPreferences with apply.
 * The startedActivities count, fed by onActivityStarted and onActivityStopped, decides when the
 * foreground and background events are emitted and the preferences are flushed.
 */
package com.dorrevo.bikerace;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.storage.PrefsCommitter;
import com.eldatec.libs.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports errors and messages to the log and tracks the game's analytics events. It also keeps
 * the counts the game asks about (sessions, multiplayer matches, whether the player rated the
 * app) in preferences, so they carry over between launches.
 */
public class ErrorReporter {

    /**
     * Used both for logcat lines and for the DebugLog line of every event.
     */
    private static final String TAG = "ErrorReporter";
    /**
     * The preference file holding the four keys below; changing any of these strings leaves the
     * stored counts behind under the old names.
     */
    private static final String PREFS_NAME = "com.dorrevo.bikerace.errorReporter";
    private static final String KEY_SESSIONS = "sessions";
    private static final String KEY_MATCHES = "matches";
    private static final String KEY_RATED = "rated";
    private static final String KEY_PLAYS = "plays";

    /**
     * trackEvent uses name() of these constants as the analytics event name, so renaming a
     * constant renames the event.
     */
    public enum EventType {
        LEVEL_UP,
        VIDEO
    }

    /**
     * Its name() goes into the metric parameter of the shared Metric event.
     */
    public enum MetricType {
        LEVEL_UP
    }

    /**
     * Sent through String.valueOf, which gives the constant's name because these enums don't
     * override toString.
     */
    public enum PlayMode {
        RACE,
        PRACTICE
    }

    public enum UserAction {
        RETRY
    }

    /**
     * The settings a multiplayer match was started with.
     */
    public static class RankingSyncSettings {
    }

    /**
     * Set once by init and never cleared.
     */
    private static ErrorReporter instance;

    private final SharedPreferences prefs;
    private final AnalyticsManager analytics;
    /**
     * Attached to each event by sendEvent while it is non-null.
     */
    private String userId;
    /**
     * Counts activities that are started but not yet stopped; 0 means the app is in the
     * background.
     */
    private int startedActivities = 0;

    private ErrorReporter(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        analytics = new AnalyticsManager(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // getApplicationContext keeps the singleton from holding on to an activity. Later init
            // calls are ignored, even with a different context.
            instance = new ErrorReporter(context.getApplicationContext());
        }
    }

    public static ErrorReporter getInstance() {
        if (instance == null) {
            // Every caller depends on init having run first, usually at app start.
            throw new IllegalStateException("Call init() first");
        }
        return instance;
    }

    public AnalyticsManager getAnalytics() {
        return analytics;
    }

    public void reportError(String className, String methodName, Throwable error) {
        // The throwable is logged whole, so its stack trace reaches logcat, while the analytics
        // event carries only String.valueOf(error), its toString text.
        Log.e(TAG, className + "." + methodName, error);
        send("Error", "class", className, "method", methodName, "error", String.valueOf(error));
    }

    public void reportError(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
        send("Error", "error", String.valueOf(error));
    }

    public void reportMessage(String className, String message) {
        // Logged at warning level; the same class and message also go out as a Message event.
        Log.w(TAG, className + ": " + message);
        send("Message", "class", className, "message", message);
    }

    public void logHttpError(String url, String code) {
        // The status code arrives as a string and is sent unchanged.
        Log.w(TAG, "HTTP " + code + " " + url);
        send("HttpError", "url", url, "code", code);
    }

    /**
     * Counts one more session; BaseActivity starts one each time the app opens.
     */
    public void startSession() {
        // Read, increment, write: apply updates the in-memory preferences at once, so a
        // getSessionCount call right after sees the new value before it reaches disk.
        int sessions = getSessionCount() + 1;
        prefs.edit().putInt(KEY_SESSIONS, sessions).apply();
        // The event carries the new count, for example 1 on the first launch.
        send("SessionStart", "session", sessions);
    }

    public int getSessionCount() {
        return prefs.getInt(KEY_SESSIONS, 0);
    }

    /**
     * The multiplayer matches started on this install.
     */
    public int getMatchCount() {
        return prefs.getInt(KEY_MATCHES, 0);
    }

    /**
     * The app is in the foreground while one of its activities is started.
     */
    public void onActivityStarted(Activity activity) {
        // Post-increment: the event fires only on the 0 to 1 transition, so the second of two
        // started activities sends nothing.
        if (startedActivities++ == 0) {
            send("AppForeground", "activity", activity.getClass().getSimpleName());
        }
    }

    /**
     * The counts go to disk when the app leaves the foreground.
     */
    public void onActivityStopped(Activity activity) {
        // The > 0 check keeps an unmatched stop from driving the count negative. With A and B
        // started, stopping A leaves 1 and sends nothing; stopping B reaches 0, sends
        // AppBackground and flushes.
        if (startedActivities > 0 && --startedActivities == 0) {
            send("AppBackground", "activity", activity.getClass().getSimpleName());
            flush();
        }
    }

    /**
     * Null while no one is signed in. Every later event carries it.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void flush() {
        // Hands the preferences to PrefsCommitter; onActivityStopped calls this on each move to
        // the background.
        PrefsCommitter.commit(prefs);
    }

    public void setGameplayContext(int progress, String placement) {
        // Stores nothing here; it only sends an event with the progress and placement.
        send("GameplayContext", "progress", progress, "placement", placement);
    }

    public void trackNotificationOpened(boolean retention, String notification) {
        send("NotificationOpened", "retention", retention, "notification", notification);
    }

    public boolean hasUserRated() {
        return prefs.getBoolean(KEY_RATED, false);
    }

    public void trackRateAccepted() {
        // Stored before the event is sent, so hasUserRated returns true from now on, across
        // launches; trackRateDeclined stores nothing.
        prefs.edit().putBoolean(KEY_RATED, true).apply();
        send("RateAccepted");
    }

    public void trackRateDeclined() {
        send("RateDeclined");
    }

    public void trackShare(String target) {
        send("Share", "target", target);
    }

    public void trackVipDialogShown(String source) {
        send("VipDialogShown", "source", source);
    }

    public void trackVipDialogClosed(String source) {
        send("VipDialogClosed", "source", source);
    }

    public void trackVipButtonClick(String source, String button) {
        send("VipButtonClick", "source", source, "button", button);
    }

    public void trackBikeUnlocked(String bike, int progress, int cost, int metric, int rewards) {
        // The six reward trackers share sendReward and differ only in the event name.
        sendReward("RewardBikeUnlocked", bike, progress, cost, metric, rewards);
    }

    public void trackStarsClaimed(String bike, int progress, int cost, int metric, int rewards) {
        sendReward("RewardStarsClaimed", bike, progress, cost, metric, rewards);
    }

    public void trackProgressSaved(String bike, int progress, int cost, int metric, int rewards) {
        sendReward("RewardProgressSaved", bike, progress, cost, metric, rewards);
    }

    public void trackRewardClaimed(String bike, int progress, int cost, int metric, int rewards) {
        sendReward("RewardClaimed", bike, progress, cost, metric, rewards);
    }

    public void trackRaceStarted(String bike, int progress, int cost, int metric, int rewards) {
        sendReward("RewardRaceStarted", bike, progress, cost, metric, rewards);
    }

    public void trackRaceEnded(String bike, int progress, int cost, int metric, int rewards) {
        sendReward("RewardRaceEnded", bike, progress, cost, metric, rewards);
    }

    /**
     * Each start counts towards getMatchCount.
     */
    public void trackMultiplayerStart(String gameId, String requestId, int progressLevel, RankingSyncSettings settings) {
        // Counted when the match starts, so a started match counts even if it never finishes.
        prefs.edit().putInt(KEY_MATCHES, getMatchCount() + 1).apply();
        send("MultiplayerStart", "gameId", gameId, "requestId", requestId, "progressLevel", progressLevel);
    }

    /**
     * Each start counts towards getPlayCount.
     */
    public void onLevelStarted(int world, int level, Bike.BikeType bike, int stars) {
        // Same read-increment-apply pattern as the session and match counters.
        prefs.edit().putInt(KEY_PLAYS, getPlayCount() + 1).apply();
        send("LevelStart", "world", world, "level", level, "bike", bike, "stars", stars);
    }

    /**
     * The levels started on this install.
     */
    public int getPlayCount() {
        return prefs.getInt(KEY_PLAYS, 0);
    }

    public void onLevelCompleted(int world, int level, int stars, float time, Bike.BikeType bike) {
        send("LevelComplete", "world", world, "level", level, "stars", stars, "time", time, "bike", bike);
    }

    public void onLevelFailed(int world, int level, Bike.BikeType bike, Vector2 position) {
        // position must be non-null; its x and y go out as two separate float parameters.
        send("LevelFail", "world", world, "level", level, "bike", bike, "x", position.x, "y", position.y);
    }

    public void onAction(UserAction action, Bike.BikeType bike) {
        send("UserAction", "action", action, "bike", bike);
    }

    public void onTournamentFinished(int world, int level, Bike.BikeType bike, PlayMode mode, float time) {
        send("TournamentFinish", "world", world, "level", level, "bike", bike, "mode", mode, "time", time);
    }

    public void onRankingReplayStarted(int world, int level, Bike.BikeType bike) {
        send("RankingReplayStart", "world", world, "level", level, "bike", bike);
    }

    public void onRankingReplayFinished(int world, int level, Bike.BikeType bike) {
        send("RankingReplayFinish", "world", world, "level", level, "bike", bike);
    }

    public void onRankingWatched(int world, int level, Bike.BikeType bike, String playerId, float time,
                                 String bestTimeId, boolean reachedFinish) {
        send("RankingWatched", "world", world, "level", level, "bike", bike, "player", playerId, "time", time,
                "bestTimeId", bestTimeId, "reachedFinish", reachedFinish);
    }

    public void logRaceStart(String offerId, String fbRequest, Bike.BikeType bike, PlayMode mode) {
        send("FestRaceStart", "offer", offerId, "request", fbRequest, "bike", bike, "mode", mode);
    }

    public void onMultiplayerRaceStarted(int trackId, int roundId, int trackingInfo) {
        send("RoomRaceStart", "track", trackId, "round", roundId, "tracking", trackingInfo);
    }

    public void logQueueEntry(int x, int y) {
        send("QueueEntry", "x", x, "y", y);
    }

    public void logNoRandomPlayer(String queue) {
        send("NoRandomPlayer", "queue", queue);
    }

    public void trackEvent(EventType type, int... values) {
        Map<String, String> params = new HashMap<>();
        // Parameters are named by position: trackEvent(VIDEO, 4, 9) sends event VIDEO with
        // value0=4 and value1=9. With no values the map is empty apart from userId.
        for (int i = 0; i < values.length; i++) {
            params.put("value" + i, String.valueOf(values[i]));
        }
        sendEvent(type.name(), params);
    }

    public void trackMetric(MetricType type, int value) {
        // Unlike trackEvent, every metric shares one event name, Metric, with the type in a
        // parameter.
        send("Metric", "metric", type.name(), "value", value);
    }

    public void reportDuelStats(String playerId, String opponentId, float duration, int result, int levelId) {
        send("DuelStats", "player", playerId, "opponent", opponentId, "duration", duration, "result", result, "level", levelId);
    }

    public void logDuelMatchStarted(String matchId, int matchCount, int levelId, int playerScore, int opponentScore,
                                    int playerTrophies, int opponentTrophies, int levelData, int wins, int losses) {
        send("DuelMatchStarted", "match", matchId, "count", matchCount, "level", levelId, "playerScore", playerScore,
                "opponentScore", opponentScore, "playerTrophies", playerTrophies, "opponentTrophies", opponentTrophies,
                "levelData", levelData, "wins", wins, "losses", losses);
    }

    public void logDuelSearchStarted(int league, int trophies, int levelData, int wins, int losses) {
        // A search that has only started reports a duration of 0.
        sendDuelSearch("DuelSearchStarted", league, trophies, levelData, wins, losses, 0f);
    }

    public void logDuelSearchFailed(int league, int trophies, int levelData, int wins, int losses, float duration) {
        sendDuelSearch("DuelSearchFailed", league, trophies, levelData, wins, losses, duration);
    }

    public void logDuelSearchCanceled(int league, int trophies, int levelData, int wins, int losses, float duration) {
        sendDuelSearch("DuelSearchCanceled", league, trophies, levelData, wins, losses, duration);
    }

    private void sendReward(String event, String bike, int progress, int cost, int metric, int rewards) {
        send(event, "bike", bike, "progress", progress, "cost", cost, "metric", metric, "rewards", rewards);
    }

    private void sendDuelSearch(String event, int league, int trophies, int levelData, int wins, int losses, float duration) {
        send(event, "league", league, "trophies", trophies, "levelData", levelData, "wins", wins, "losses", losses,
                "duration", duration);
    }

    /**
     * keyValues alternates parameter names and values.
     */
    private void send(String event, Object... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Pairs are read two at a time, and a trailing name with no value is dropped, so send("X",
        // "a", 1, "b") sends only a=1. A repeated name keeps its last value, and String.valueOf
        // turns null into "null".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
        }
        sendEvent(event, params);
    }

    private void sendEvent(String event, Map<String, String> params) {
        if (userId != null) {
            // Added after the caller's parameters, so it replaces any userId the caller passed.
            params.put("userId", userId);
        }
        // The debug line shows the full map, userId included, before the event is sent.
        DebugLog.logDebug(TAG, event + " " + params);
        analytics.sendEvent(event, params);
    }
}
