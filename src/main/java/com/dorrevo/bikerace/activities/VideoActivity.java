/*
 * An interstitial screen that either plays a tagged rewarded video before moving on, or offers an
 * extra-life video and then starts the race. onCreate copies the level, mode and ad settings from
 * the AdManager singleton's success and failure bundles and from the intent extras. onResume picks
 * a path: when showAdFirst is set, the first resume shows the ad and the next one forwards with
 * the success bundle; otherwise it runs the extra-life flow. Both exit methods wait until DELAY_MS
 * has passed since the latest onResume. They then request portrait and then landscape orientation
 * 10 ms apart on Timer threads, and finally either finish or start the next activity.
 */
package com.dorrevo.bikerace.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.ads.AdsController;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameRenderer.GameType;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends BaseActivity {
	private AdsController adsController;
    /**
     * Required: onCreate throws when it is null, which sends the user to MainActivity. It holds
     * the extras forwarded after a shown ad and is also the fallback when failureBundle is null.
     */
    private Bundle successBundle = null;
    /**
     * Optional; preferred over successBundle whenever the ad cannot be shown or showing it throws.
     */
    private Bundle failureBundle = null;
	private String videoPlacement;
    private LinearLayout loadingView;
    /**
     * Set by the first onResume in showAdFirst mode, so the resume after the ad closes forwards
     * instead of showing the ad again.
     */
    private boolean started;
    /**
     * Read from the duel-fragment flag; when true, both exit methods only finish this activity
     * instead of starting another.
     */
    private boolean finishOnResume;
    /**
     * System.nanoTime() at the most recent onResume; getElapsedMillis measures from here.
     */
    private long resumeTimeNanos;
    private static long DELAY_MS = 2000L;
    /**
     * Holds the 100 ms post that shows the ad, so cancelDelayedStart can drop it; null when
     * nothing is pending.
     */
    private Handler handler;
	private AdManager sessionManager;
	private boolean showAdFirst;
	/**
	 * Set true by the reward listener and passed to goToPlayActivity, where it selects try number
	 * 2 instead of 3.
	 */
	private boolean extraLifeGranted;
	private boolean pendingExtraLife;
    private GameType gameMode;
    private String levelId;
    private int levelIndex;
    private int episodeIndex;
	
	@Override
	protected boolean handleDialogAction(String placement) {
		return false;
	}
	
	@Override
	protected View getContentView() {
		return null;
	}

	@Override
	protected void onExitRequested() {
	
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        Log.d("devlog", "temp: here onCreate videoActivity");

		super.onCreate(savedInstanceState);
		loadingView = new LinearLayout(VideoActivity.this);
		// The loading view is only built with its cached background here; it is never attached as
		// the content view.
		loadingView.setBackgroundDrawable(BitmapCache.getInstance().acquire(BitmapCache.BackgroundType.LOADING));

		sessionManager = AdManager.getInstance();
		adsController = sessionManager.getAdsController();
		successBundle = sessionManager.getSuccessBundle();
		failureBundle = sessionManager.getFailureBundle();

		try {

			// Thrown inside the try so the catch below reports it and reroutes to MainActivity.
			if (successBundle == null) {
				throw new IllegalStateException("successBundle must not be null!");
			}

			ActivityExtras.ExtrasReader successReader = new ActivityExtras.ExtrasReader(successBundle);
			gameMode = successReader.getGameType();
			levelIndex = successReader.getWorldSelectedOrFirst();
			episodeIndex = successReader.getPhaseSelectedOrFirst();
			levelId = successReader.getMultiplayerGameId();
			showAdFirst = successReader.getIsRewardedVideoAd();
			finishOnResume = successReader.isDuelFragmentShown();
			videoPlacement = successReader.getVideoAdTag();

            started = false;
			sessionManager.setVideoAdTag(videoPlacement);

			// Ranking and tournament modes never use the extra-life video. Other modes read both
			// flags from the intent.
			switch (gameMode) {
				case SINGLE_PLAYER_RANKING:
				case TOURNAMENT:
					pendingExtraLife = false;
                    extraLifeGranted = false;
					break;
				default:
					ActivityExtras.ExtrasReader intentReader = new ActivityExtras.ExtrasReader(getIntent().getExtras());
					pendingExtraLife = intentReader.getShowExtraLifeVideo();
					extraLifeGranted = intentReader.getGiveExtraLifeVideo();
			}

		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(e);
			Intent intent = new Intent();
			intent.setClass(VideoActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Removes a pending ad post so the ad is not shown after this activity has stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		cancelDelayedStart();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Resets the baseline on every resume. Example: a resume followed by an exit call 500 ms
		// later makes that call reschedule itself after 1500 ms.
		resumeTimeNanos = System.nanoTime();

		if (showAdFirst) {
			// A second resume in this mode means the ad shown by the earlier resume has closed.
			if (started) {
				goToNextActivity(successBundle);
			} else {
				started = true;
				cancelDelayedStart();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showVideoAd(VideoActivity.this, videoPlacement);
					}
				}, 100L);
			}
		}
		else {
			if (pendingExtraLife) {
                // Cleared before the ad is shown. The resume that follows the ad then falls
                // through to goToPlayActivity(extraLifeGranted) instead of showing it again, so
                // closing the ad only drops the listeners.
                pendingExtraLife = false;
				final String videoAdTag = "Multiplayer_ExtraLife";
				// Both listeners are keyed by the same tag, and every exit from this flow removes
				// them by that tag.
				sessionManager.setOnVideoClosedListener(new Runnable() {
					@Override
					public void run() {
						sessionManager.removeListeners(videoAdTag);
					}
				}, videoAdTag);

				sessionManager.setOnRewardListener(new Runnable() {
					@Override
					public void run() {
						extraLifeGranted = true;
					}
				}, videoAdTag);

				try {
				// The Runnable passed here opens the unavailable-ad dialog; each of its buttons
				// drops the listeners and starts the race without the extra life.
				sessionManager.showVideoAd(this, new Runnable() {
					@Override
					public void run() {
						new ConfirmDialog(VideoActivity.this, getString(R.string.VideoAd_Unavailable),
								getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
							@Override
							public void onConfirm() {
								sessionManager.removeListeners(videoAdTag);
								goToPlayActivity(false);
							}
						}, new ConfirmDialog.NegativeListener() {
							@Override
							public void onNegative() {
								sessionManager.removeListeners(videoAdTag);
								goToPlayActivity(false);
							}
						}).show();
					}
				});
				} catch (Exception e) {
					ErrorReporter.getInstance().reportError(e);
					sessionManager.removeListeners(videoAdTag);
					goToPlayActivity(false);
				}
			} else {
				// Reached on a resume after the extra-life ad, or when no extra-life video was
				// requested.
				goToPlayActivity(extraLifeGranted);
			}
		}
	}

	/**
	 * Recurses through a one-shot Timer until the delay is met. Example: at 1200 ms elapsed it
	 * waits 800 ms and then rechecks. Each task cancels its own Timer so the Timer's thread ends.
	 */
	private void goToNextActivity(final Bundle bundle) {
		long resumeElapsedMillis = getElapsedMillis();
		// Wait until at least DELAY_MS has passed since onResume.
		if (resumeElapsedMillis < DELAY_MS) {
			final Timer retryTimer = new Timer();
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					retryTimer.cancel();
					goToNextActivity(bundle);
				}
			}, DELAY_MS - resumeElapsedMillis);
		} else {
			DebugLog.logDebug("ADS-VIDEO", "goToActivity");
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Request portrait, then landscape, before leaving this activity.
					final Timer portraitTimer = new Timer();
					portraitTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							portraitTimer.cancel();
							DebugLog.logDebug("ADS-VIDEO", "request orientation: PORTRAIT");
							VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							final Timer landscapeTimer = new Timer();
							landscapeTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									landscapeTimer.cancel();
									DebugLog.logDebug("ADS-VIDEO", "request orientation: LANDSCAPE");
									VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									if (finishOnResume) {
										finish();
									}
									else {
										ActivityExtras.ExtrasReader reader = new ActivityExtras.ExtrasReader(bundle);
										Class<?> clazz = reader.getReturnToActivity();
										// With no return activity recorded in the bundle, the game
										// screen is the target.
										if (clazz == null) {
											clazz = PlayActivity.class;
										}
										Intent intent = new Intent();
										intent.setClass(VideoActivity.this, clazz);
										intent.putExtras(bundle);
										// NEW_TASK with CLEAR_TASK replaces the whole task with
										// the target activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										VideoActivity.this.startActivityInternal(intent, R.anim.hold, R.anim.hold);
									}
								}
							}, 10);
						}
					}, 10);
				}
			});
		}
	}
	
	/**
	 * Integer division truncates: 1,999,999,999 ns gives 1999 ms, which still counts as less than
	 * DELAY_MS.
	 */
	private long getElapsedMillis() {
		long resumeElapsedNanos = System.nanoTime() - resumeTimeNanos;
		long resumeElapsedMillis = (resumeElapsedNanos / 1000000L);
		return resumeElapsedMillis;
	}

	/**
	 * Uses the same delay, retry and orientation sequence as goToNextActivity, but builds fresh
	 * extras and always targets PlayActivity.
	 */
	private void goToPlayActivity(final boolean showAd) {
		long resumeElapsedMillis = getElapsedMillis();
		// Wait until at least DELAY_MS has passed since onResume.
		if (resumeElapsedMillis < DELAY_MS) {
			final Timer retryTimer = new Timer();
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					retryTimer.cancel();
					goToPlayActivity(showAd);
				}
			}, DELAY_MS - resumeElapsedMillis);
		} else {
			DebugLog.logDebug("ADS-VIDEO", "goToPlayActivity");
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Request portrait, then landscape, before leaving this activity.
					final Timer portraitTimer = new Timer();
					portraitTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							portraitTimer.cancel();
							DebugLog.logDebug("ADS-VIDEO", "request orientation: PORTRAIT");
							VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							final Timer landscapeTimer = new Timer();
							landscapeTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									landscapeTimer.cancel();
									DebugLog.logDebug("ADS-VIDEO", "request orientation: LANDSCAPE");
									VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									if (finishOnResume) {
										finish();
									}
									else {
										// Passing true (reward earned) gives try number 2; passing
										// false gives 3.
										int tryNumber = showAd ? 2 : 3;
										// The multiplayer extra-life flag is always written as
										// false in the new extras.
										Bundle bundle = new ActivityExtras.ExtrasBuilder().
												setWorldSelected(levelIndex).
												setPhaseSelected(episodeIndex).
												setMultiplayerGameId(levelId).
												setGameType(gameMode).
												setMultiplayerExtraLife(false).
												setMultiplayerTryNumber(tryNumber).
												setIntentCreationTimeNow().getBundle();
										Intent intent = new Intent();
										intent.setClass(VideoActivity.this, PlayActivity.class);
										intent.putExtras(bundle);
										// Back from the race must not resume this screen, which
										// would start the race again.
										VideoActivity.this.startActivityAndFinish(intent, R.anim.hold, R.anim.hold);
									}
								}
							}, 10);
						}
					}, 10);
				}
			});
		}
	}

	/**
	 * Writes the level fields into outState with the extra-life video marked off, so a recreated
	 * screen will not offer the video again, while keeping whether the reward was granted.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		try {
			super.onSaveInstanceState(new ActivityExtras.ExtrasBuilder(outState).
					setWorldSelected(levelIndex).
					setPhaseSelected(episodeIndex).
					setMultiplayerGameId(levelId).
					setGameType(gameMode).
					setShowMultiplayerExtraLifeVideoOff().
					setGiveExtraLifeVideo(extraLifeGranted).
					getBundle());
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(this.getClass().getName(), "onRestoreInstanceState", e);
		}

	}

	/**
	 * Restores only the fields written by onSaveInstanceState; showAdFirst, videoPlacement and the
	 * bundles come from AdManager again in onCreate.
	 */
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		try {
			super.onRestoreInstanceState(inState);

			ActivityExtras.ExtrasReader reader = new ActivityExtras.ExtrasReader(inState);

			levelIndex = reader.getWorldSelectedOrFirst();
			episodeIndex = reader.getPhaseSelectedOrFirst();
			levelId = reader.getMultiplayerGameId();
			gameMode = reader.getGameType();
			pendingExtraLife = reader.getShowExtraLifeVideo();
			extraLifeGranted = reader.getGiveExtraLifeVideo();

		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(this.getClass().getName(), "onRestoreInstanceState", e);
		}
	}

	@Override
	protected BitmapCache.BackgroundType createBackground() {
		return null;
	}

	/**
	 * With a controller it shows the ad if ready, and otherwise forwards with the failure or
	 * success bundle. Without a controller it shows a dialog, and forwarding waits for its
	 * confirm. If both the controller and the activity are null, nothing happens.
	 */
	private void showVideoAd(final Activity activity, final String videoAdTag) {

		if (adsController != null) {
			try {
				if (adsController.isVideoAdReadyToShow(videoAdTag, true)) {
					// After this ad closes, the activity resumes with started true and forwards
					// with successBundle.
					adsController.showVideoAd(videoAdTag, true, false, false, null);
				} else {
					if (failureBundle != null) {
						goToNextActivity(failureBundle);
					} else {
						goToNextActivity(successBundle);
					}
					// Called after goToNextActivity, which itself only schedules work or posts it
					// to the UI thread.
					sessionManager.onVideoAdNotReady(this);
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().reportError(e);
				goToNextActivity(failureBundle != null ? failureBundle : successBundle);
			} catch (Error er) {
				ErrorReporter.getInstance().reportError(er);
				throw er;
			}
		} else if (activity != null) {
			new ConfirmDialog(activity, activity.getString(R.string.VideoAd_Unavailable),
					activity.getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
				@Override
				public void onConfirm() {
					goToNextActivity(failureBundle != null ? failureBundle : successBundle);
				}
			}).show();
		}

	}

	/**
	 * Passing null to removeCallbacksAndMessages removes every pending post on this handler.
	 * Clearing the field makes repeated calls harmless.
	 */
	private void cancelDelayedStart() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

}
