/*
 * Decides when to ask the player for a rating and records their answers in a private
 * SharedPreferences file. init must run before getInstance, which throws until it has. Each query
 * checks the remote switch, then an earlier rating, then GameConfig.isRatingAvailable, and then
 * delegates to a policy chosen by how many times the prompt was dismissed. recordDismissal raises
 * that count and stores the current build number, so each decline moves the player to a stricter
 * policy.
 */
package com.dorrevo.bikerace;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldatec.libs.analytics.AnalyticsInfo;

public class RatingManager {

    private static final String prefsName = "com.dorrevo.bikerace.ratingManager";
    private static final String keyClickedYes = "CLICKED_YES";
    private static final String keyNoCount = "CLICKED_NO_COUNT";
    private static final String keyLastNoVersion = "LAST_NO_VERSION";

    /**
     * stats and session are both assigned from ErrorReporter.getInstance(); stats is used for
     * tracking and the rated check, session for the session count.
     */
    private ErrorReporter stats;
    private Context context;
    private AppRemoteConfig remoteConfig;
    private ErrorReporter session;
    private SharedPreferences prefs;

    private static RatingManager instance;

    /**
     * Each shouldPrompt method calls one of these two checks after its shared preconditions have
     * passed.
     */
    private interface PromptPolicy {
        boolean isEligibleAfterWin(int currentLevelId, GameRenderer.RaceResult result);
        boolean isEligibleAfterLevel(int levelsCompleted, int itemsCollected, int mode, int totalItems);
    }

    /**
     * Used while the dismiss count is 0: it never prompts after a win, and after a level it needs
     * mode 3 and a totalItems value strictly above the remote threshold.
     */
    private class RemoteLimitPolicy implements PromptPolicy {
        @Override
        public boolean isEligibleAfterWin(int currentLevelId, GameRenderer.RaceResult result) {
            return false;
        }

        @Override
        public boolean isEligibleAfterLevel(int levelsCompleted, int itemsCollected, int mode, int totalItems) {
            return (totalItems > remoteConfig.getRatingThreshold())
                    && (mode == 3);
        }
    }

    /**
     * Used after one dismissal. Example: a WIN on level id 5 qualifies; after a level, 3 completed
     * levels need at least 4 items, while 4 or more completed levels qualify at any item count,
     * always only in mode 3.
     */
    private class VeteranPolicy implements PromptPolicy {
        @Override
        public boolean isEligibleAfterWin(int currentLevelId, GameRenderer.RaceResult result) {
            return (currentLevelId >= 5) && (result == GameRenderer.RaceResult.WIN);
        }

        @Override
        public boolean isEligibleAfterLevel(int levelsCompleted, int itemsCollected, int mode, int totalItems) {
            return (((levelsCompleted == 3) && (itemsCollected >= 4)) || (levelsCompleted > 3))
                    && (mode == 3);
        }
    }

    /**
     * Used after two or more dismissals: it needs at least two sessions and a build number
     * different from the one saved at the last dismissal.
     */
    private class LateGamePolicy implements PromptPolicy {
        @Override
        public boolean isEligibleAfterWin(int currentLevelId, GameRenderer.RaceResult result) {
            return (session.getSessionCount() >= 2L)
                    && (result == GameRenderer.RaceResult.WIN)
                    && hasVersionChanged();
        }

        @Override
        public boolean isEligibleAfterLevel(int levelsCompleted, int itemsCollected, int mode, int totalItems) {
            return (session.getSessionCount() >= 2L)
                    && (mode == 3)
                    && hasVersionChanged();
        }

        /**
         * Example: last dismissed on build 120; while the build is still 120 this stays false, and
         * on build 121 it becomes true.
         */
        private boolean hasVersionChanged() {
            int lastNoVersion = getLastDismissVersion();
            int currentVersion = getVersionCode();
            return currentVersion != lastNoVersion;
        }
    }

    private RatingManager(Context ctx) {
        stats = ErrorReporter.getInstance();
        context = ctx;
        remoteConfig = AppRemoteConfig.getInstance();
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(prefsName, 0);
        session = ErrorReporter.getInstance();
    }

    public static RatingManager getInstance() {
        if (instance == null) throw new IllegalStateException("Call init() first!");
        return instance;
    }

    /**
     * Double-checked so that only the first init creates the instance; later calls ignore their
     * context.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            synchronized (RatingManager.class) {
                if (instance == null) {
                    instance = new RatingManager(ctx);
                }
            }
        }
    }

    /**
     * Either the local flag written by markRated or the tracker's own record counts, so a rating
     * known to either one stops every prompt.
     */
    private boolean hasRated() {
        return prefs.getBoolean(keyClickedYes, false)
                || stats.hasUserRated();
    }

    public boolean wasAsked() {
        return (getDismissCount() > 0) || hasRated();
    }

    /**
     * Sets the flag with apply and then also passes the preferences to PrefsCommitter.commit.
     */
    public void markRated() {
        stats.trackRateAccepted();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(keyClickedYes, true);
        editor.apply();
        com.dorrevo.engine.storage.PrefsCommitter.commit(prefs);
    }

    /**
     * The count and the build number are written together, so LateGamePolicy can compare the
     * current build with the one at the last dismissal.
     */
    public void recordDismissal() {
        stats.trackRateDeclined();
        int current = getDismissCount();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(keyNoCount, current + 1);
        editor.putInt(keyLastNoVersion, getVersionCode());
        editor.apply();
        com.dorrevo.engine.storage.PrefsCommitter.commit(prefs);
    }

    /**
     * The remote switch is checked before anything else, so while it is off the policy is never
     * built.
     */
    public boolean shouldPromptAfterMatch(int currentLevelId, GameRenderer.RaceResult result) {
        if (!remoteConfig.isRatingEnabled()) {
            return false;
        }
        PromptPolicy policy = createPolicy();
        return !hasRated()
                && GameConfig.isRatingAvailable()
                && policy.isEligibleAfterWin(currentLevelId, result);
    }

    public boolean shouldPromptAfterLevel(int levelsCompleted, int itemsCollected, int mode, int totalItems) {
        if (!remoteConfig.isRatingEnabled()) {
            return false;
        }
        PromptPolicy policy = createPolicy();
        return !hasRated()
                && GameConfig.isRatingAvailable()
                && policy.isEligibleAfterLevel(levelsCompleted, itemsCollected, mode, totalItems);
    }

    /**
     * Built again on every call, so a dismissal takes effect on the next check. Example: counts 0,
     * 1, 2 and 5 give RemoteLimit, Veteran, LateGame and LateGame.
     */
    private PromptPolicy createPolicy() {
        int dismissCount = getDismissCount();
        if (dismissCount == 0) {
            return new RemoteLimitPolicy();
        } else if (dismissCount == 1) {
            return new VeteranPolicy();
        } else {
            return new LateGamePolicy();
        }
    }

    private int getDismissCount() {
        return prefs.getInt(keyNoCount, 0);
    }

    public int getDismissCountValue() {
        return getDismissCount();
    }

    /**
     * -1 means no dismissal has been stored yet.
     */
    private int getLastDismissVersion() {
        return prefs.getInt(keyLastNoVersion, -1);
    }

    private int getVersionCode() {
        // The build number is parsed as an int, so a value that is not numeric throws
        // NumberFormatException out of the LateGame checks and recordDismissal.
        return Integer.parseInt(stats.getAnalytics().getInfo(AnalyticsInfo.BUILD_NUMBER));
    }
}
