/*
 * Shows a full-screen interstitial ad between screens and then moves on to a destination chosen by
 * whoever opened it. On the first resume, a 50 ms timer task reads the calling activity from the
 * intent extras, sets kind, asks AdManager for the matching ad and marks an interstitial pending.
 * The timer thread writes kind, returnActivity and worldIndex, and quit later reads them. quit
 * runs at most once per instance; it is triggered when the ad is not shown or on any later resume.
 * It requests portrait, then landscape, each after 10 ms, and then starts the destination.
 * canAdvance, derived from the level and star extras, picks both the background and whether a
 * finished race leads to the level list or to a replay.
 */
package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.ads.AdRequestResult;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameRenderer.GameType;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.util.TimerUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a full screen interstitial ad, then moves on to the screen that
 * fits the activity that opened it.
 */
public class InterstitialActivity extends BaseActivity {
    /**
     * Decides where quit navigates; it stays null until the timer task has run.
     */
    private enum InterstitialKind {
        GAME_PLAY,
        MULTIPLAYER,
        WORLD_SELECTION,
        CALLING_ACTIVITY
    }

    private Class<?> returnActivity;
    private LinearLayout container;
    private InterstitialKind kind;
    /**
     * For example, if getWorldLimit returns 3 for this level, 4 stars gives true (level list),
     * while 3 stars gives false (race again).
     */
    private boolean canAdvance = false;
    /**
     * Set once by quit and never cleared, so repeated triggers navigate only once.
     */
    private boolean quitting = false;
    /**
     * Stays -1 unless the world-selection branch with a MainActivity caller reads the highlight.
     */
    private int worldIndex = -1;
    private int levelNumber;
    private int starsEarned;
    private boolean sessionStarted = false;
    private int resumeCount = 0;
    private Timer timer;

    @Override
    protected void onExitRequested() {
        quit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.logDebug("ADS-INTERSTITIAL","onCreate");
        if(!quitting) {
            ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(getIntent().getExtras());

            levelNumber = extras.getWorldSelectedOrFirst();
            starsEarned = extras.getPhaseSelectedOrFirst();
            // This value also fixes the background type, and onDestroy recomputes the same type
            // from canAdvance to release it.
            canAdvance = starsEarned > WorldCatalog.getWorldLimit(levelNumber);

            container = new LinearLayout(this);
            container.setBackgroundDrawable(BitmapCache.getInstance().acquire(canAdvance ? BitmapCache.BackgroundType.DEFAULT : BitmapCache.BackgroundType.LOADING));
            setContentView(container);

            AdManager adManager = AdManager.getInstance();
            // The listener only logs and then unregisters itself; moving on after the ad closes is
            // driven by the resume count in onResume.
            adManager.setAdCloseListener(new AdManager.AdCloseListener() {
                @Override
                public void onAdClosed() {
                    DebugLog.logDebug("ADS-INTERSTITIAL","interstitial onClose");
                    AdManager.getInstance().setAdCloseListener(null);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here drops a pending ad task; if it has not run yet, the session is reset so
        // the next onResume schedules it again.
        TimerUtils.cancelTimer(timer);
        timer = null;
        // A null kind means the scheduled task never ran, so no ad was requested and the session
        // can start again.
        if(kind == null) {
            sessionStarted = false;
            resumeCount = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the same background type that onCreate acquired, since canAdvance is only set
        // there.
        BitmapCache.getInstance().release(canAdvance ? BitmapCache.BackgroundType.DEFAULT : BitmapCache.BackgroundType.LOADING);
    }

    private void goToLevelSelection() {
        Bundle extras = new ActivityExtras.ExtrasBuilder()
            .setWorldSelected(levelNumber)
            .setCallingActivity(InterstitialActivity.class)
            .getBundle();
        Intent i = new Intent();
        i.setClass(this, LevelSelectionActivity.class);
        i.putExtras(extras);
        // The level list the race was started from is replaced, and this screen closes with it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityInternal(i, R.anim.hold, R.anim.hold);
    }

    private void goToWorldSelection() {
        Bundle extras = new ActivityExtras.ExtrasBuilder()
            .setMainFragment(MainActivity.MenuScreen.WORLD_SELECTION)
            .setCallingActivity(InterstitialActivity.class)
            .setWorldSelected(levelNumber)
            .setWorldHighlight(worldIndex)
            .getBundle();
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        i.putExtras(extras);
        startActivityInternal(i, R.anim.hold, R.anim.hold);
    }

    private void goToPlay() {
        Bundle extras = new ActivityExtras.ExtrasBuilder()
            .setWorldSelected(levelNumber)
            .setPhaseSelected(starsEarned)
            .setGameType(GameType.SINGLE_PLAYER)
            .setIntentCreationTimeNow()
            .setCallingActivity(InterstitialActivity.class)
            .getBundle();
        Intent i = new Intent();
        i.setClass(this, PlayActivity.class);
        i.putExtras(extras);
        // Back from the race goes to the level list, not to this screen.
        startActivityAndFinish(i, R.anim.hold, R.anim.hold);
    }

    private void goToMultiplayer() {
        Bundle extras = new ActivityExtras.ExtrasBuilder()
            .setCallingActivity(InterstitialActivity.class)
            .setMainFragment(MainActivity.MenuScreen.MULTIPLAYER_MAIN)
            .getBundle();
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        i.putExtras(extras);
        startActivityInternal(i, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    }

    private void goToCallingActivity() {
        Bundle extras = new ActivityExtras.ExtrasBuilder()
                .setCallingActivity(InterstitialActivity.class)
                .getBundle();
        Intent i = new Intent();
        // quit only calls this when returnActivity is non-null.
        i.setClass(this, returnActivity);
        i.putExtras(extras);
        startActivityInternal(i, R.anim.hold, R.anim.hold);
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logDebug("ADS-INTERSTITIAL","onResume");

        // Post-increment lets the first resume through (count 0) and makes every later resume,
        // such as returning after the ad closes, call quit; onStop resets the count while kind is null.
        if(resumeCount++ >= 1) {
            DebugLog.logDebug("ADS-INTERSTITIAL","onResume -> quit");
            quit();
        }

        // The ad is requested once per instance, unless a stop drops the task before it runs.
        if(!sessionStarted) {
            sessionStarted = true;
            final ActivityExtras.ExtrasReader reader = new ActivityExtras.ExtrasReader(getIntent().getExtras());
            final AdManager adManager = AdManager.getInstance();

            // Drops any earlier timer before scheduling, so only one ad task is pending.
            TimerUtils.cancelTimer(timer);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, not the UI thread; the fields written here are
                    // read later by quit.
                    returnActivity = reader.getCallingActivity();
                    AdRequestResult showed = null;
                    if(returnActivity == PlayActivity.class) {
                        DebugLog.logDebug("ADS-INTERSTITIAL","onResume -> show PlayActivity interstitial");
                        kind = InterstitialKind.GAME_PLAY;
                        showed = adManager.showGameplayInterstitial();
                        // The pending flag is set right after the show call, whatever its result.
                        adManager.setInterstitialPending(true);
                    } else if(returnActivity == MainActivity.class) {
                        if(reader.getMainFragment() == MainActivity.MenuScreen.MULTIPLAYER_MAIN) {
                            DebugLog.logDebug("ADS-INTERSTITIAL","onResume -> show Multiplayer interstitial");
                            kind = InterstitialKind.MULTIPLAYER;
                            showed = adManager.showMultiplayerInterstitial();
                            adManager.setInterstitialPending(true);
                        } else {
                            DebugLog.logDebug("ADS-INTERSTITIAL","onResume -> show WorldSelection interstitial");
                            kind = InterstitialKind.WORLD_SELECTION;
                            worldIndex = reader.getWorldHighlight();
                            showed = adManager.showWorldSelectionInterstitial();
                            adManager.setInterstitialPending(true);
                        }
                    } else if(returnActivity != null) {
                        DebugLog.logDebug("ADS-INTERSTITIAL","onResume -> show WorldSelection interstitial and return to calling activity " + returnActivity.getSimpleName());
                        kind = InterstitialKind.CALLING_ACTIVITY;
                        showed = adManager.showWorldSelectionInterstitial();
                        adManager.setInterstitialPending(true);
                    } else {
                        DebugLog.logDebug("ADS-INTERSTITIAL","onResume -> goToWorldSelection");
                        kind = InterstitialKind.WORLD_SELECTION;
                    }

                    // Any result other than SUCCESS, including null, skips waiting for the ad
                    // close.
                    if(showed != AdRequestResult.SUCCESS) {
                        quit();
                    }
                }
            }, 50);
        }
    }

    /**
     * Synchronized because it can be called from the timer thread, from onResume and from
     * onExitRequested.
     */
    private synchronized void quit() {
        if(!quitting) {
            DebugLog.logDebug("ADS-INTERSTITIAL","quit");
            quitting = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Two chained 10 ms timers request portrait, then landscape, and only then
                    // navigate.
                    final Timer portraitTimer = new Timer();
                    portraitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each timer is cancelled inside its task so its thread ends after the
                            // single run.
                            portraitTimer.cancel();
                            DebugLog.logDebug("ADS-INTERSTITIAL","request orientation: PORTRAIT");
                            InterstitialActivity.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            final Timer landscapeTimer = new Timer();
                            landscapeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    landscapeTimer.cancel();
                                    DebugLog.logDebug("ADS-INTERSTITIAL","request orientation: LANDSCAPE");
                                    InterstitialActivity.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    // If kind is still null, none of these branches match and no
                                    // navigation happens.
                                    if (kind == InterstitialKind.GAME_PLAY) {
                                        if (canAdvance) {
                                            goToLevelSelection();
                                        } else {
                                            goToPlay();
                                        }
                                    } else if(kind == InterstitialKind.MULTIPLAYER) {
                                        goToMultiplayer();
                                    } else if(kind == InterstitialKind.WORLD_SELECTION) {
                                        goToWorldSelection();
                                    } else if(kind == InterstitialKind.CALLING_ACTIVITY && returnActivity != null) {
                                        goToCallingActivity();
                                    }
                                }
                            }, 10);
                        }
                    }, 10);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Adds the level and star values to outState so they survive re-creation.
            super.onSaveInstanceState(
                    (new ActivityExtras.ExtrasBuilder(outState))
                            .setWorldSelected(levelNumber)
                            .setPhaseSelected(starsEarned)
                            .getBundle()
            );
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onSaveInstanceState", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onSaveInstanceState", e);
            throw e;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);

            ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(savedInstanceState);

            // Restores the level and star values, but canAdvance keeps the value computed in
            // onCreate.
            levelNumber = extras.getWorldSelectedOrFirst();
            starsEarned = extras.getPhaseSelectedOrFirst();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onRestoreInstanceState", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onRestoreInstanceState", e);
            throw e;
        }
    }

	@Override
	protected boolean handleDialogAction(String shopRequest) {
		// This screen handles no dialog actions.
		return false;
	}

	@Override
	protected BitmapCache.BackgroundType createBackground() {
		// Returns no background type for this screen; onCreate sets its own background on the
		// container.
		return null;
	}

	@Override
	protected View getContentView() {
		return null;
	}
}
