/*
 * Serves as the shared base for the game's screens: it runs the activity lifecycle, the background
 * bitmap, the dialogs, the navigation shortcuts and the save/load of every game manager. Android
 * lifecycle callbacks drive most of it. onCreate sets up the window, the shared bitmap cache and
 * the ad hooks. onStart applies the background and the intent's gameplay context, and onResume
 * reloads app state on the first resume, routes the launch and shows the GDPR prompt. onPause
 * saves all state unless the screen is moving to another activity of the game. Dialogs are keyed
 * by DialogType ordinals, built in the onCreateDialog overloads and shown on the UI thread through
 * showDialogWithArgs.
 */
package com.dorrevo.bikerace.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.AndroidPlayerIdProvider;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.HolidayEvents;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.rewards.RewardManager;
import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.dialogs.FindDialog;
import com.dorrevo.bikerace.dialogs.GdprDialog;
import com.dorrevo.bikerace.dialogs.TestDriveDialog;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.views.DuelActivity;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.gdpr.GdprManager;
import com.dorrevo.bikerace.giftcards.GiftCard;
import com.dorrevo.bikerace.giftcards.GiftCardDialog;
import com.dorrevo.bikerace.giftcards.GiftCardManager;
import com.dorrevo.bikerace.language.LanguageManager;
import com.dorrevo.bikerace.multiplayer.FacebookLinkCreator;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.notifications.local.NotificationHelper;
import com.dorrevo.bikerace.reminders.ReminderScheduler;
import com.dorrevo.bikerace.prompts.PromptHelper;
import com.dorrevo.bikerace.notifications.NotificationScheduler;
import com.dorrevo.bikerace.share.dialogs.ShareDialogFactory;
import com.dorrevo.bikerace.testdrive.TestDriveManager;
import com.dorrevo.bikerace.tracking.LevelTracker;
import com.dorrevo.bikerace.util.ConnectivityChecker;
import com.dorrevo.bikerace.worldcup.WorldCupManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Subclasses supply the content view, the background type, the exit handling and the prompt
 * handling. The lifecycle overrides here call super first and then add their own steps.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Device memory class in megabytes, shared by every activity; -1 means it has not been queried
     * yet, so the system call runs only once per process.
     */
    private static int memoryClass = -1;

    /**
     * Shared across activities so that onAppOpen runs on the first resume after launch or after
     * any onAppClose; onAppClose sets it back to true in its finally block.
     */
    private static boolean firstResume = true;

    /**
     * Process-wide cache created by the first activity's onCreate using that activity's display;
     * all later activities reuse it.
     */
    private static BitmapCache bitmapCache = null;

    protected FragmentManager fragmentManager;
    protected BitmapCache.BackgroundType currentBackground;
    /**
     * Bundle key for a BikeType ordinal; showBikeLocked writes it and the bundle overload of
     * onCreateDialog reads it back.
     */
    protected final String bikeSelectedKey = "com.dorrevo.bikerace.BikeSelected";
    /**
     * Bundle key for a world id passed with the VIP dialog request.
     */
    protected final String worldSelectedKey = "com.dorrevo.bikerace.WorldSelected";

    /**
     * The fragment added by setFragment; it is released and removed before a new one is added, and
     * nulled in onDestroy.
     */
    private BaseFragment currentFragment;

    /**
     * Stays true until startActivityInternal or startActivityAndFinish sets it to false, so that
     * moving between the game's own screens skips the app-close saving in onPause; that pause sets
     * it back to true.
     */
    private boolean closeOnPause = true;

    /**
     * Lifecycle flags exposed through isStarted and isActivityResumed: onCreate and onStart set
     * started, onResume sets both, and onPause, onStop and onDestroy clear both.
     */
    private boolean started = false;

    private boolean resumed = false;

    /**
     * Per-activity lookup cache filled by findViewById; entries are never removed here, so a view
     * stays cached for the life of the activity.
     */
    protected SparseArray<View> viewCache = new SparseArray<>();
    private boolean fontApplied = false;

    /**
     * The ordinals double as request codes for share intents (SMS is 0, EMAIL is 1), and
     * onActivityResult matches results against them.
     */
    public enum ShareChannel {

        SMS,
        EMAIL
    }

    /**
     * Each constant's ordinal is the int dialog id passed to openDialog, showDialogWithArgs and
     * onCreateDialog, so reordering or inserting constants changes every id. Appending at the end
     * keeps the existing ids.
     */
    public enum DialogType {

        OFFER_TRACKS,
        ERROR_DOWNLOAD_TRACK,
        ALREADY_HAS,
        LEVEL_EDITOR_INFO,
        GIFTS,
        SHOULD_SEND_GIFT_BACK,
        EXPIRE_INFO,
        CREATE_OFFLINE,
        FEST_RUBIES_FAILED,
        FEST_RUBIES_REQUESTED,
        FEST_TUTORIAL_FIRST_STEP,
        FEST_TUTORIAL_SECOND_STEP,
        FEST_TUTORIAL_THRID_STEP,
        FEST_NAME_TOO_SHORT,
        FEST_FINISH_RECOVER,
        DELETE_CONFIRMATION,
        MAIN_ERROR_MESSAGE,
        MULTI_SOON,
        MULTI_LOCKED,
        QUIT,
        EMERGENCY_LOCK,
        USER_LEVELS_LOCKED,
        CHOOSE_LANGUAGE,
        WOURLD_TOUR_EXTRA_CHANCE,
        SPECIAL_PROMOTION,
        SPECIAL_PROMOTION_NOT_AVAILABLE,
        TEST_DRIVE,
        TELE_SENA,
        MAX_GAMES_REACHED,
        GUEST_NAME_INPUT,
        WORLD_NOT_AVAILABLE,
        RANDOM_UNAVAILABLE,
        RANDOM_COULD_NOT_START,
        TIMESTAMP_ERROR,
        LINK_OPEN_ERROR,
        LINK_OWN_LINK,
        FEST_LOCKED,
        FEST_UPDATE,
        FEST_OFFLINE,
        BIKE_LOCKED_FEST,
        BIKE_LOCKED_WORLD,
        BIKE_LOCKED_LIMITED_TIME,
        BIKE_LOCKED_SHOP,
        WORLD_TOUR_LOCKED,
        NEW_MULTIPLAYER_GAME,
        FIND,
        LINK_UNAVAILABLE,
        SMS_UNAVAILABLE,
        SHARE_UNAVAILABLE,
        NO_EMAIL_CLIENT,
        NO_SMS_CLIENT,
        INVITE_FRIENDS,
        ACCOUNT,
        SKIP,
        RATING,
        MULTIPLAYER_LOCKED,
        MULTIPLAYER_UNLOCKED,
        TOURNAMENTS_UNLOCKED,
        SHOP_OFFER,
        UNLOCK_BIKE,
        RATING_FAILED_GOOGLE_PLAY,
        RATING_FAILED_AMAZON,
        RATING_FAILED_SAMSUNG,
        NEED_FB_LOGIN,
        GIFT_OFFLINE,
        RATING_EXTRA_STEP,
        RANKING_GHOST_FAILED,
        GIFT_CARD_UNLOCKED,
        USERCREATED_UNLOCKED,
        EXTRA_TIME_OFFER,
        NO_VIDEO_AD_AVAILABLE,
        LIKE_ERROR,
        EASTER_EGGS_LOCATION,
        GIFT_CARDS_AVAILABE,
        BILLING_UNAVAILABLE,
        RESTORE_OFFLINE,
        PURCHSE_REFUND,
        PURCHASE_COMPLETED,
        PURCHASE_NOT_COMPLETED,
        PURCHASE_FAILED,
        PURCHASE_CANCELED_BY_USER,
        PURCHASE_REVOKED,
        MAX_MEMBERS,
        SEASON_RANKING,
        MANAGE_POPUP,
        CREDITS,
        TOURNAMENTS_ACCOUNT_USED,
        TOURNAMENTS_RESET_ACCOUNT,
        ABILITIES_DESCRIPTION,
        DUEL_LOCKED,
        DUEL_UNLOCKED,
        DUEL_OFFLINE,
        DUEL_ACCOUNT_RECOVERED,
        DUEL_APP_OUTDATED,
        DUEL_FAILED_TO_CREATE_PLAYER,
        DUEL_FAILED_TO_UPDATE_PLAYER,
        DUEL_FAILED_TO_UPDATE_CHEST,
        DUEL_FAILED_TO_UPDATE_RANKING,
        DUEL_FAILED_TO_START_UPGRADE,
        DUEL_FAILED_TO_SPEED_UPGRADE,
        DUEL_FAILED_TO_FINISH_UPGRADE,
        DUEL_FAILED_TO_FILL_POT,
        DUEL_FAILED_TO_FIND_MATCH,
        DUEL_FAILED_MATCH_IN_PROGRESS,
        DUEL_FAILED_REPLAY,
        VIP,
        GDPR,
        GOOGLE_PLAY_ACHIEVEMENTS_ERROR,
    }

    /**
     * True while the user still has to accept the GDPR terms. It survives recreation through
     * onSaveInstanceState, and onResume reopens the dialog while it is set.
     */
    protected boolean gdprRequired = false;
    /**
     * The GDPR dialog being shown, or null. onStop dismisses it but leaves gdprRequired set, so
     * the next onResume shows it again.
     */
    protected GdprDialog gdprDialog = null;
    /**
     * Cleared by disableInterstitials; when false, every AdManager lifecycle hook and the ad check
     * in onBackPressed are skipped.
     */
    private boolean interstitialsEnabled = true;
    private GiftCardManager giftCardManager = GiftCardManager.getInstance();
    private TestDriveManager testDriveManager = TestDriveManager.getInstance();
    private DuelManager duelManager = DuelManager.getInstance();
    /**
     * Created lazily by getInterstitialHelper with the application context.
     */
    private AndroidPlayerIdProvider interstitialHelper = null;

    public BaseActivity() {
        super();
    }

    /**
     * Removes the current fragment first, then adds the new one into resourceId and puts the
     * transaction on the back stack. On any failure the error is logged and no fragment is
     * tracked.
     */
    public void setFragment(final int resourceId, final BaseFragment fragment) {
        try {
            this.removeCurrentFragment();
            // An add rather than a replace, so this class only tracks the one fragment it added
            // itself.
            this.fragmentManager.beginTransaction().add(resourceId, fragment).addToBackStack(null).commit();
            this.currentFragment = fragment;

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "setFragment", e);
            this.currentFragment = null;
        }
    }

    /**
     * Lets the fragment drop its activity reference before the remove transaction is committed.
     * currentFragment is nulled even when the transaction throws.
     */
    protected void removeCurrentFragment() {
        try {
            if (this.currentFragment != null) {
                this.currentFragment.releaseActivity();
                this.fragmentManager.beginTransaction().remove(this.currentFragment).commit();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "removeCurrentFragment", e);
        }
        this.currentFragment = null;
    }

    public BaseFragment getCurrentFragment() {
        return this.currentFragment;
    }

    /**
     * Memoizes lookups by id. A ViewStub is not cached because inflating it swaps it out of the
     * hierarchy, so a cached stub would be stale. A null result is stored as null, and the next
     * get misses and looks it up again.
     */
    @Override
    public View findViewById(final int id) {
        View v = this.viewCache.get(id);
        if (v == null) {
            v = super.findViewById(id);
            if (!(v instanceof ViewStub)) {
                this.viewCache.put(id, v);
            }
        }
        return v;
    }

    protected abstract View getContentView();
    protected abstract void onExitRequested();
    protected boolean usesBackgroundDrawable() {
        return true;
    }

    /**
     * Final so that every screen goes through the ad check. When AdManager's handleBackPressed
     * returns false the back press is consumed; if that call throws, the press falls through to
     * onExitRequested.
     */
    @Override
    public final void onBackPressed() {
        boolean allowBackPressed = true;
        if (interstitialsEnabled) {
            try {
                allowBackPressed = AdManager.getInstance().handleBackPressed();
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(e);
            }
        }

        if (allowBackPressed) {
            this.onExitRequested();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.updateConfiguration(this, newConfig);
    }

    /**
     * Order matters here: immersive mode and window format are set before subclasses inflate their
     * layouts, and the bitmap cache must exist before createBackground runs.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setImmersiveMode();

        DebugLog.logDebug("ACTIVITY_LIFE_CICLE", "OnCreate " + this.getClass().getSimpleName());

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        // The achievement manager keeps only a weak reference, so it does not keep a finished
        // activity alive.
        AchievementManager.getInstance(this).setActivity(new WeakReference<Activity>(this));
        AchievementManager.getInstance(this).connect();

        GdprManager.getInstance().attach(this);

        // The memory class is looked up once per process and kept in the static field.
        if (memoryClass < 0) {
            final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            memoryClass = activityManager.getMemoryClass();
        }

        // On low-memory devices (for example a memory class of 16 or 24 MB) the window uses 16-bit
        // RGB_565 pixels, which halves the frame buffer compared with 32-bit.
        if (memoryClass <= 24) {
            this.getWindow().setFormat(PixelFormat.RGB_565);
        }

        // Hardware volume keys then adjust the music stream rather than the ringer, while this
        // screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Display display;

        if (bitmapCache == null) {
            display = this.getWindowManager().getDefaultDisplay();
            BitmapCache.init(this, display);
            bitmapCache = BitmapCache.getInstance();
        }

        // Records the initial background type; onStart's applyBackground asks createBackground
        // again and then acquires the drawable.
        this.currentBackground = this.createBackground();

        this.started = true;
        this.resumed = false;

        LanguageManager.applyLanguage(this);

        if (interstitialsEnabled) {
            try {
                AdManager.getInstance().onActivityCreated(this);
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        }
    }

    /**
     * Recycles the whole content view tree, releases the fragment's activity reference and
     * notifies the ad manager. Failures from the ad manager are logged silently.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.logDebug("ACTIVITY_LIFE_CICLE", "OnDestroy " + this.getClass().getSimpleName());

        View contentView = getContentView();
        this.recycleViews(contentView);

        this.started = false;
        this.resumed = false;

        if (this.currentFragment != null) {
            this.currentFragment.releaseActivity();
            this.currentFragment = null;
        }

        if (interstitialsEnabled) {
            try {
                AdManager.getInstance().onActivityDestroyed();
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        }
    }

    /**
     * Runs the app-close save unless this pause comes from navigating to another of the game's
     * screens through startActivityInternal or startActivityAndFinish.
     */
    @Override
    public void onPause() {
        super.onPause();

        DebugLog.logDebug("ACTIVITY_LIFE_CICLE", "OnPause " + this.getClass().getSimpleName());

        if (this.closeOnPause) {
            this.onAppClose();
        }
        this.closeOnPause = true;

        this.started = false;
        this.resumed = false;

        if (interstitialsEnabled) {
            try {
                AdManager.getInstance().onActivityPaused();
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        }
    }

    /**
     * The first resume after launch or after an app close runs onAppOpen. The font is applied once
     * per activity instance, and the GDPR dialog is opened or dismissed to match gdprRequired.
     */
    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logDebug("ACTIVITY_LIFE_CICLE", "OnResume " + this.getClass().getSimpleName());

        // Runs only for screens whose usesBackgroundDrawable returns true, the default.
        if (usesBackgroundDrawable()) {
            restoreBackground();
        }

        // firstResume is cleared only after onAppOpen returns; onAppOpen catches its own
        // exceptions, so a failed load still clears the flag.
        if (firstResume) {
            this.onAppOpen();
            firstResume = false;
        }

        this.started = true;
        this.resumed = true;

        // fontApplied stops the typeface pass from walking the view tree again on later resumes.
        if (!this.fontApplied) {
            this.setDefaultLayoutFont(getContentView());
            this.fontApplied = true;
        }

        LaunchRouter.route(this, this.getClass());

        if (interstitialsEnabled) {
            AdManager.getInstance().onActivityResumed();
        }

        // Opens the dialog only when none is shown, so repeated resumes do not stack GDPR dialogs.
        if (gdprRequired) {
            if (gdprDialog == null) {
                this.openDialog(DialogType.GDPR.ordinal());
            }
        } else {
            if (gdprDialog != null) {
                gdprDialog.dismiss();
                gdprDialog = null;
            }
        }

    }

    /**
     * Refreshes consent, records the gameplay context from the launching intent, sets the
     * error-reporting user id (null when not logged in), then acquires the background drawable.
     */
    @Override
    public void onStart() {
        super.onStart();

        DebugLog.logDebug("ACTIVITY_LIFE_CICLE", "OnStart " + this.getClass().getSimpleName());

        GdprManager.getInstance().refreshConsent(this.getApplicationContext());

        ErrorReporter.getInstance().onActivityStarted(this);

        // Reads getIntent, which onNewIntent keeps pointing at the latest intent.
        this.handleIntentExtras(this.getIntent());

        final MultiplayerManager multiplayerManager = MultiplayerManager.getInstance();
        if (multiplayerManager.isLoggedIn()) {
            final String username = multiplayerManager.getUserId();
            ErrorReporter.getInstance().setUserId(username);
        } else {
            ErrorReporter.getInstance().setUserId((String) null);
        }

        if (usesBackgroundDrawable()) {
            this.applyBackground();
        }

        this.started = true;
        this.resumed = false;

        if (interstitialsEnabled) {
            try {
                AdManager.getInstance().onActivityStarted();
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        }
    }

    /**
     * Releases the background bitmap and dismisses the GDPR dialog while the screen is not
     * visible; gdprRequired is kept so the dialog returns on the next resume.
     */
    @Override
    public void onStop() {
        super.onStop();

        DebugLog.logDebug("ACTIVITY_LIFE_CICLE", "OnStop " + this.getClass().getSimpleName());

        this.started = false;
        this.resumed = false;

        // Pairs with applyBackground in onStart, so each start/stop cycle acquires and releases
        // the cached bitmap once.
        if (usesBackgroundDrawable()) {
            clearBackground();
        }

        if (gdprDialog != null) {
            gdprDialog.dismiss();
            gdprDialog = null;
        }

        if (interstitialsEnabled) {
            try {
                AdManager.getInstance().onActivityStopped();
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        }

        ErrorReporter.getInstance().onActivityStopped(this);
    }

    /**
     * Adds the GDPR flag to the saved state before handing it to super. Exceptions are only
     * logged, while Errors are logged and rethrown.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        try {
            super.onSaveInstanceState(new ActivityExtras.ExtrasBuilder(outState).setShowGdprDialog(gdprRequired).getBundle());
        } catch (Exception ex) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onSaveInstanceState", ex);
        } catch (Error err) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onSaveInstanceState", err);
            throw err;
        }
    }

    /**
     * Reads back the GDPR flag written by onSaveInstanceState, so that onResume, which runs after
     * this, can reopen the dialog.
     */
    @Override
    public void onRestoreInstanceState(final Bundle outState) {
        try {
            super.onRestoreInstanceState(outState);
            ActivityExtras.ExtrasReader er = new ActivityExtras.ExtrasReader(outState);
            gdprRequired = er.getShowGdprDialog();
        } catch (Exception ex) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onRestoreInstanceState", ex);
        } catch (Error err) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onRestoreInstanceState", err);
            throw err;
        }
    }

    /**
     * Forwards results to the current fragment first. It then completes the pending share
     * achievements when the request code matches a ShareChannel ordinal (EMAIL 1, SMS 0), and
     * passes code 9001 to the achievement manager.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, resultIntent);

            if (this.currentFragment != null) {
                this.currentFragment.onActivityResult(requestCode, resultCode, resultIntent);
            }

            final AchievementManager achievementManager = AchievementManager.getInstance(this);
            if (requestCode == ShareChannel.EMAIL.ordinal()) {
                // The achievement is completed only while it is still pending, so a repeated share
                // does not complete it twice.
                if (achievementManager.getPendingAchievements("AchievCreateGameEmail").size() > 0) {
                    achievementManager.completeAchievements("AchievCreateGameEmail");
                }
            } else if (requestCode == ShareChannel.SMS.ordinal()) {
                if (achievementManager.getPendingAchievements("AchievCreateGameSMS").size() > 0) {
                    achievementManager.completeAchievements("AchievCreateGameSMS");
                }
            } else if (requestCode == 9001) {
                AchievementManager.getInstance(this).onActivityResult(requestCode, resultCode, resultIntent);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onActivityResult", ex);
        } catch (Error err) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onActivityResult", err);
            throw err;
        }
    }

    /**
     * Asks the subclass for its background type each time, acquires that bitmap from the shared
     * cache and sets it on the content view. Nothing happens when there is no content view.
     */
    private final void applyBackground() {
        View contentView = getContentView();
        if (contentView != null) {
            currentBackground = createBackground();
            Drawable backgroundDrawable = bitmapCache.acquire(currentBackground);
            contentView.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Called on resume; acquires the current background from the cache only when the content view
     * has no background set.
     */
    private final void restoreBackground() {
        View contentView = getContentView();
        if (contentView != null) {
            Drawable backgroundDrawable = contentView.getBackground();
            if (backgroundDrawable == null) {
                contentView.setBackgroundDrawable(bitmapCache.acquire(currentBackground));
            }
        }
    }

    /**
     * Builds the rating/prompt message from the game progress and shows the prompt dialog on the
     * UI thread. createDialog may return null, in which case nothing is shown.
     */
    private void showStartupDialog() {
        runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        final GameProgress gameProgress = GameProgress.getInstance();
                        final String message = new PromptHelper(getApplicationContext()).buildMessage(gameProgress);

                        final View.OnClickListener positiveBtnClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The prompt is turned off, and multiplayer is marked as rated,
                                // only when the subclass reports that it handled the action.
                                if (handleDialogAction(message)) {
                                    PromptHelper.setPromptEnabled(false);

                                    if (!GameConfig.isMultiplayerDisabled()) {
                                        MultiplayerManager.getInstance().setRated(true);
                                    }
                                }
                            }
                        };

                        final View.OnClickListener negativeBtnClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Declining also turns the prompt off for good.
                                PromptHelper.setPromptEnabled(false);
                            }
                        };

                        final Dialog dialog = PromptHelper.createDialog(BaseActivity.this, message, positiveBtnClick, negativeBtnClick);
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                }
        );
    }

    /**
     * Receives the prompt message from the startup dialog, or null from the gift card dialog; the
     * return value tells whether the action was handled.
     */
    protected abstract boolean handleDialogAction(String promptMessage);

    protected void onLinkReceived(final String link) {
    }

    /**
     * The dialog a screen keeps open, if any; fragments build no new dialog while it is set.
     */
    public Dialog currentDialog = null;

    /**
     * Called before onCreate by a launcher copy that is not its task's root; the root keeps running
     * as it is, and the copy decides afterwards whether to finish.
     */
    protected void relaunchRoot() {
    }

    /**
     * Shows the prompt only while it is enabled and the subclass allows dialogs at this point.
     */
    private void checkStartupDialog() {
        if (PromptHelper.isPromptEnabled() && this.isDialogAllowed()) {
            this.showStartupDialog();
        }
    }

    /**
     * Claims a gift card when one is due and shows it; its button calls handleDialogAction with a
     * null message.
     */
    private void showGiftCardDialog() {
        if (this.giftCardManager.canClaimGiftCard(0, 0) && this.isDialogAllowed()) {
            final GiftCard giftCard = this.giftCardManager.claimGiftCard(0, 0);
            final GiftCardDialog dlg = new GiftCardDialog(BaseActivity.this, giftCard, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    handleDialogAction(null);
                }
            });
            dlg.show();
        }
    }

    /**
     * Subclasses return false to stop the startup and gift card dialogs from popping up over them.
     */
    protected boolean isDialogAllowed() {
        return true;
    }

    protected abstract BitmapCache.BackgroundType createBackground();

    public AndroidPlayerIdProvider getInterstitialHelper() {
        if (interstitialHelper == null) {
            interstitialHelper = new AndroidPlayerIdProvider(this.getApplicationContext());
        }
        return interstitialHelper;
    }

    /**
     * Sets background resource 0 to detach the drawable from the view before the cache releases
     * it.
     */
    private final void clearBackground() {
        View contentView = getContentView();
        if (contentView != null) {
            contentView.setBackgroundResource(0);
            bitmapCache.release(currentBackground);
        }
    }

    /**
     * Acquires the new drawable before releasing the old one, so switching backgrounds never
     * leaves the view pointing at a released bitmap. The old type is then released, even when it
     * equals the new one. A null type or missing content view changes nothing.
     */
    protected void setBackground(final BitmapCache.BackgroundType backgroundType) {
        if (backgroundType != null) {
            View contentView = getContentView();
            if (contentView != null) {
                final Drawable bkgDrawable = bitmapCache.acquire(backgroundType);
                contentView.setBackgroundDrawable(bkgDrawable);
                bitmapCache.release(this.currentBackground);
                this.currentBackground = backgroundType;
            }
        }
    }

    /**
     * Told the Facebook login state; BaseFacebookActivity and its subclasses act on it.
     */
    protected void onFacebookLoginResult(boolean wasSuccessful) {
    }

    public boolean isLoggedIn() {
        return MultiplayerManager.getInstance().isLoggedIn();
    }

    public boolean isActivityResumed() {
        return this.resumed;
    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * Persists every manager in turn, schedules reminders and notifications, flushes analytics and
     * the HTTP cache. The first exception stops the remaining saves and is only logged, an Error
     * is rethrown, and firstResume is reset in every case.
     */
    protected void onAppClose() {
        try {
            if (!GameConfig.isMultiplayerDisabled()) {
                MultiplayerManager.getInstance().save();
            }

            ReminderScheduler.scheduleDailyReminders(this.getApplication());
            NotificationHelper.scheduleNotifications(this);
            ((BikeRaceApplication) this.getApplication()).getAnalytics().flush();
            RewardManager.getInstance().save();
            FestManager2.getInstance().save();
            WorldCupManager.getInstance().save();
            this.giftCardManager.refreshSchedule();
            this.testDriveManager.save();
            this.duelManager.save();
            this.flushHttpCache();
            RoomManager.getInstance().save();
        } catch (Exception ex) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onAppClose", ex);
        } catch (Error err) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onAppClose", err);
            throw err;
        } finally {
            firstResume = true;
        }
    }

    /**
     * Mirrors onAppClose: it starts an error-reporting session, loads the managers, installs the
     * HTTP cache, refreshes level tracking and hands the multiplayer user id to the reward
     * manager. A failure stops the remaining steps and is logged.
     */
    protected void onAppOpen() {
        try {
            ErrorReporter.getInstance().startSession();
            RewardManager.getInstance().load();
            FestManager2.getInstance().load();
            AdManager.getInstance().onAppOpen();
            NotificationScheduler.initialize(this.getApplicationContext());
            this.giftCardManager.cancelNotifications();
            this.testDriveManager.load();
            this.duelManager.load();
            this.installHttpCache();
            LevelTracker.getInstance().refresh();
            RoomManager.getInstance().load();
            final MultiplayerManager multiplayerManager = MultiplayerManager.getInstance();
            RewardManager.getInstance().setUserId(multiplayerManager.getUserId());
            ((BikeRaceApplication) this.getApplication()).getAnalytics().start(this.getApplicationContext());
        } catch (Exception ex) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onAppOpen", ex);
        } catch (Error err) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onAppOpen", err);
            throw err;
        }
    }

    /**
     * Stores the new intent so that getIntent, used by handleIntentExtras in onStart, returns it
     * rather than the original launch intent.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    /**
     * Shows at most one automatic dialog per resume: a pending gift card takes priority over the
     * startup prompt.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (this.giftCardManager.canClaimGiftCard(0, 0)) {
            this.showGiftCardDialog();
        } else {
            this.checkStartupDialog();
        }
    }

    public final void setDefaultLayoutFont(final View view) {
        TypefaceApplier.applyFonts(this, view);
    }

    /**
     * Shortcut for a dialog without arguments; it goes through the single-argument onCreateDialog.
     */
    public void openDialog(final int id) {
        this.showDialogWithArgs(id, null);
    }

    /**
     * Builds and shows the dialog on the UI thread by calling onCreateDialog and onPrepareDialog
     * directly, so the activity's managed-dialog list is not involved. Ids that map to no dialog
     * produce null and show nothing.
     */
    public void showDialogWithArgs(final int id, final Bundle args) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Dialog dialog;
                if (args == null) {
                    dialog = BaseActivity.this.onCreateDialog(id);
                    if (dialog != null) {
                        BaseActivity.this.onPrepareDialog(id, dialog);
                    }
                } else {
                    dialog = BaseActivity.this.onCreateDialog(id, args);
                    if (dialog != null) {
                        BaseActivity.this.onPrepareDialog(id, dialog, args);
                    }
                }
                // show() is wrapped because it can throw when the activity's window is already
                // gone; such a dialog is simply dropped.
                if (dialog != null) {
                    try {
                        dialog.show();
                    } catch (Exception ex) {
                        // A dialog that cannot be shown is ignored
                    }
                }
            }
        });
    }

    /**
     * Clearing closeOnPause first keeps the coming onPause from running onAppClose. Transitions
     * are always set to none, whatever animation ids are passed.
     */
    protected final void startActivityInternal(final Intent intent, final int openAnimation, final int closeAnimation) {
        this.closeOnPause = false;
        this.startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Same as startActivityInternal, then finishes this screen, so the back stack holds only the
     * new screen.
     */
    public final void startActivityAndFinish(final Intent intent, final int openAnimation, final int closeAnimation) {
        this.closeOnPause = false;
        this.startActivity(intent);
        this.overridePendingTransition(0, 0);

        // Close current activity
        this.finish();
    }

    /**
     * Walks the tree depth first, detaching each background drawable's callback and clearing the
     * background so drawables do not hold views. It then empties each ViewGroup. AdapterView is
     * skipped because its removeAllViews throws.
     */
    protected final void recycleViews(View v) {
        if (v == null) {
            return;
        }

        final Drawable drawable = v.getBackground();
        if (drawable != null) {
            final Drawable backgroundDrawable = v.getBackground();
            backgroundDrawable.setCallback(null);
            v.setBackgroundResource(0);
        }

        if (v instanceof ViewGroup && !(v instanceof AdapterView<?>)) {
            final int count = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < count; i++) {
                this.recycleViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    /**
     * Installs a response cache of 1 MiB (1024 * 1024 = 1048576 bytes) in an "http" folder under
     * the app cache dir; an IOException is logged and the app runs without the cache.
     */
    @SuppressLint("NewApi")
    private void installHttpCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                final File httpCacheDir = new File(this.getCacheDir(), "http");
                final long httpCacheSize = 1024 * 1024; // 1 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                ErrorReporter.getInstance().reportError(e);
            }
        }
    }

    /**
     * Writes pending cache entries to disk, and does nothing when no cache is installed.
     */
    @SuppressLint("NewApi")
    private void flushHttpCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (cache != null) {
                cache.flush();
            }
        }
    }

    /**
     * Subclasses call this to opt out of all AdManager hooks; it is best called before onCreate
     * reaches its ad step.
     */
    protected void disableInterstitials() {
        this.interstitialsEnabled = false;
    }

    /**
     * Maps DialogType ordinals to dialogs for the no-arguments path and returns null for any id
     * not handled here.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        BaseDialog dialog = null;

        if (id == DialogType.NO_VIDEO_AD_AVAILABLE.ordinal()) {
            String message = this.getString(R.string.No_Video_Ad_Available);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.TEST_DRIVE.ordinal()) {
            // The test drive manager is told the dialog is shown when it is built, before show()
            // runs.
            TestDriveManager.getInstance().onDialogShown();
            dialog = new TestDriveDialog(
                    this,
                    this.testDriveClickListener,
                    this.trialClickListener,
                    this.testDriveToggleListener);
        } else if (id == DialogType.BIKE_LOCKED_FEST.ordinal()) {
            String message = this.getResources().getString(R.string.Multiplayer_BikeLocked_Fest);
            dialog = new ConfirmDialog(this, message, "Later", this.getString(R.string.General_Play), null, this.bikeLockedFestAction);
        } else if (id == DialogType.BIKE_LOCKED_WORLD.ordinal()) {
            String message = this.getResources().getString(R.string.Multiplayer_BikeLocked_World);
            dialog = new ConfirmDialog(this, message, "Later", this.getString(R.string.General_Play), null, this.bikeLockedWorldAction);
        } else if (id == DialogType.BIKE_LOCKED_LIMITED_TIME.ordinal()) {
            String message = this.getResources().getString(R.string.Multiplayer_BikeLocked_LimitedTime);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.FEST_UPDATE.ordinal()) {
            dialog = new ConfirmDialog(this, this.getString(R.string.Fest_Update), this.getString(R.string.General_OK),
                    new ConfirmDialog.MessageDialogListener() {

                        @Override
                        public void onConfirm() {
                            BaseActivity.this.openStorePage();
                        }
                    });
        } else if (id == DialogType.FEST_LOCKED.ordinal()) {
            // Picks the message from whichever requirements are unmet. For example, with 100 stars
            // and 10 wins required and a player at 50 stars and 20 wins, only the stars message is
            // used. If both are met the message stays empty.
            final int festStarsRequired = FestManager2.getFirstThreshold();
            final int festWinsRequired = FestManager2.getSecondThreshold();
            final int starsCount = GameProgress.getInstance().getTotalStars();
            final int winsCount = GameProgress.getInstance().getWinCount();

            String message = "";
            if ((starsCount < festStarsRequired) && (winsCount < festWinsRequired)) {
                message = this.getString(R.string.Fest_Locked_Stars_and_Wins, festStarsRequired, festWinsRequired);
            } else if (starsCount < festStarsRequired) {
                message = this.getString(R.string.Fest_Locked_Stars, festStarsRequired);
            } else if (winsCount < festWinsRequired) {
                message = this.getString(R.string.Fest_Locked_Wins, festWinsRequired);
            }

            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.BILLING_UNAVAILABLE.ordinal()) {
            final String message = this.getResources().getString(R.string.Shop_BillingUnavailable);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.RESTORE_OFFLINE.ordinal()) {
            final String message = this.getString(R.string.Shop_RestoreUnavailable);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.WORLD_TOUR_LOCKED.ordinal()) {
            final String message = this.getString(R.string.WorldTour_Locked, AppRemoteConfig.getInstance().getMinLevelReached());
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.GIFT_OFFLINE.ordinal()) {
            final String message = this.getString(R.string.Gift_Offline);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        }else if (id == DialogType.FIND.ordinal()){
            final String linkToShare = MultiplayerManager.getInstance().getShareLink();
            dialog = new FindDialog(this, linkToShare, findLinkCallback, findInviteCallback, findLinkValidator);
        } else if (id == DialogType.LINK_UNAVAILABLE.ordinal()) {
            final String message = this.getString(R.string.MultiplayerMain_LinkUnavailable);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.SMS_UNAVAILABLE.ordinal()) {
            final String message = this.getString(R.string.MultiplayerMain_SmsUnavailable);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        }  else if (id == DialogType.SHARE_UNAVAILABLE.ordinal()) {
            final String message = this.getString(R.string.MultiplayerMain_ShareUnavailable);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.NO_EMAIL_CLIENT.ordinal()) {
            final String message = this.getString(R.string.Find_SendEmail_NoClientApp);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.NO_SMS_CLIENT.ordinal()) {
            final String message = this.getString(R.string.Find_SendSms_NoClientApp);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.INVITE_FRIENDS.ordinal()) {
            dialog = ShareDialogFactory.createInviteDialog(this);
        } else if (id == DialogType.DUEL_ACCOUNT_RECOVERED.ordinal()){
            String message = this.getString(R.string.Duel_Account_Recovered_Successfully);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), null);
        } else if (id == DialogType.DUEL_APP_OUTDATED.ordinal()){
            // Both buttons leave for the main screen; the positive one also opens the store page.
            ConfirmDialog.NegativeListener negativeListener = new ConfirmDialog.NegativeListener() {
                @Override
                public void onNegative() {
                    returnToMainActivity();
                }
            };
            ConfirmDialog.MessageDialogListener listener = new ConfirmDialog.MessageDialogListener() {
                @Override
                public void onConfirm() {
                    returnToMainActivity();
                    openStorePage();
                }
            };

            String message = this.getString(R.string.Duel_App_Outdated);
            dialog = new ConfirmDialog(this, message, this.getString(R.string.General_OK), listener, negativeListener, true);
        } else if (id == DialogType.GDPR.ordinal()) {
            if (gdprDialog != null) {
                gdprDialog.dismiss();
                gdprDialog = null;
            }

            final View.OnClickListener policyLinkListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GdprManager.getInstance().openPolicy();
                }
            };

            final View.OnClickListener acceptButtonListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GdprManager.getInstance().acceptTerms();
                    gdprDialog = null;
                    gdprRequired = false;
                }
            };

            gdprRequired = true;
            gdprDialog = new GdprDialog(
                    this,
                    this.getString(R.string.GDPR_Text_Description),
                    this.getString(R.string.GDPR_Text_Policy_Link),
                    this.getString(R.string.GDPR_Text_Accept_Button),
                    policyLinkListener,
                    acceptButtonListener);
            dialog = gdprDialog;
        }

        return dialog;
    }

    /**
     * Handles dialogs that need arguments: the shop's locked-bike prompt and GDPR. A dismiss
     * listener removes the dialog by id, and any exception, such as a null bundle, is logged and
     * yields null.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId, final Bundle bundle) {
        Dialog dialog = null;

        try {
            if (dialogId == DialogType.BIKE_LOCKED_SHOP.ordinal()) {
                // The bike is rebuilt from the ordinal stored by showBikeLocked under
                // bikeSelectedKey.
                final int bikeTypeCode = bundle.getInt(this.bikeSelectedKey);
                final BikeType bikeType = BikeType.fromIndex(bikeTypeCode);
                final String message = bikeType.getDescription(this);
                final View.OnClickListener positiveClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View dialog) {
                        // With no locked message for this bike, the button does nothing.
                        if (message == null) {
                            return;
                        }

                        // The shop opens with no world selected (-1), the locked message and the
                        // bike ordinal, and returns to the main screen.
                        final Bundle b = new ActivityExtras.ExtrasBuilder()
                                .setReturnToActivity(MainActivity.class)
                                .setWorldSelected(-1)
                                .setMessage(message)
                                .setShopCenter(bikeType.ordinal())
                                .getBundle();
                        final Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, ShopActivity.class);
                        intent.putExtras(b);
                        startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
                    }
                };
                dialog = PromptHelper.createDialog(this, message, positiveClick, null);
            } else if (dialogId == DialogType.GDPR.ordinal()) {
                if (gdprDialog != null) {
                    gdprDialog.dismiss();
                    gdprDialog = null;
                }

                final View.OnClickListener policyLinkListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GdprManager.getInstance().openPolicy();
                    }
                };

                final View.OnClickListener acceptButtonListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GdprManager.getInstance().acceptTerms();
                        gdprDialog = null;
                        gdprRequired = false;
                    }
                };

                gdprRequired = true;
                gdprDialog = new GdprDialog(
                        this,
                        this.getString(R.string.GDPR_Text_Description),
                        this.getString(R.string.GDPR_Text_Policy_Link),
                        this.getString(R.string.GDPR_Text_Accept_Button),
                        policyLinkListener,
                        acceptButtonListener);
                dialog = gdprDialog;
            }

            if (dialog != null) {
                dialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                removeDialog(dialogId);
                            }
                        });
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().reportError(ex);
        }
        return dialog;
    }

    /**
     * Clears the required flag as well, so onResume will not reopen the dialog; it also works when
     * no dialog is shown.
     */
    public void dismissGdprDialog() {
        if (gdprDialog != null) {
            gdprDialog.dismiss();
        }

        gdprDialog = null;
        gdprRequired = false;
    }

    /**
     * The sticky immersive flag needs API 19, so older devices keep their system bars.
     */
    public void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // Hide the status and navigation bars.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Opens the locked-bike flow for the bike currently offered for a test drive.
     */
    private final View.OnClickListener testDriveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            BaseActivity.this.showBikeLocked(TestDriveManager.getInstance().getTestDriveBike());
        }
    };

    /**
     * The null check guards the call into worldTourClickListener, which is declared after this
     * field.
     */
    protected final ConfirmDialog.MessageDialogListener bikeLockedWorldAction = new ConfirmDialog.MessageDialogListener() {
        @Override
        public void onConfirm() {
            if (BaseActivity.this.worldTourClickListener != null) {
                BaseActivity.this.worldTourClickListener.onClick(null);
            }
        }
    };

    /**
     * Opens the world cup shop when it is unlocked and the world tour locked dialog otherwise.
     */
    protected final View.OnClickListener worldTourClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View d) {
            if (WorldCupManager.getInstance().isUnlocked()) {
                final Intent intent = new Intent();
                intent.setClass(BaseActivity.this, WorldCupShopActivity.class);

                final Bundle b = new ActivityExtras.ExtrasBuilder()
                        .setReturnToActivity(MainActivity.class)
                        .getBundle();
                intent.putExtras(b);

                startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
            } else {
                BaseActivity.this.openDialog(DialogType.WORLD_TOUR_LOCKED.ordinal());
            }
        }

    };
    /**
     * Checks run in order: locked or blocked duel, then network; only when online and unlocked
     * does it go to the duel screen.
     */
    protected final View.OnClickListener duelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BaseActivity.this.duelManager.isUnlocked() || GameProgress.getInstance().isDuelLocked()) {
                BaseActivity.this.openDialog(DialogType.DUEL_LOCKED.ordinal());
            } else {
                if (ConnectivityChecker.isNetworkAvailable(BaseActivity.this)) {
                    final Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, DuelActivity.class);
                    final Bundle b = new ActivityExtras.ExtrasBuilder()
                            .setReturnToActivity(MainActivity.class)
                            .getBundle();
                    intent.putExtras(b);
                    BaseActivity.this.startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
                } else {
                    BaseActivity.this.openDialog(DialogType.DUEL_OFFLINE.ordinal());
                }
            }
        }
    };
    /**
     * The play button of the fest-locked bike dialog goes through the same checks as the fest
     * button.
     */
    protected final ConfirmDialog.MessageDialogListener bikeLockedFestAction = new ConfirmDialog.MessageDialogListener() {
        @Override
        public void onConfirm() {
            BaseActivity.this.festClickListener.onClick(null);
        }
    };

    /**
     * Checks run in order: fest locked, update required by remote config, offline. Only when all
     * pass does it open the fest screen.
     */
    protected final View.OnClickListener festClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View d) {
            if (FestManager2.getInstance().isLocked()) {
                BaseActivity.this.openDialog(DialogType.FEST_LOCKED.ordinal());
            } else if (AppRemoteConfig.getInstance().isFestUpdateRequired()) {
                BaseActivity.this.openDialog(DialogType.FEST_UPDATE.ordinal());
            } else {
                if (ConnectivityChecker.isNetworkAvailable(BaseActivity.this)) {
                    final Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, FestActivity.class);
                    final Bundle b = new ActivityExtras.ExtrasBuilder()
                            .setReturnToActivity(MainActivity.class)
                            .getBundle();
                    intent.putExtras(b);
                    BaseActivity.this.startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
                } else {
                    BaseActivity.this.openDialog(DialogType.FEST_OFFLINE.ordinal());
                }
            }
        }
    };

    /**
     * Runs after the rewarded video of the trial flow; subclasses can override it to add their own
     * steps.
     */
    protected void onTrialFinished() {
        TestDriveManager.getInstance().startTrial();
    }

    /**
     * Registers the trial start as the after-video action, then shows a rewarded video with extras
     * that mark test drive mode and a trial start.
     */
    private final View.OnClickListener trialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View d) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DebugLog.logDebug("ACTIVITY_LIFE", "After video runnable");
                    BaseActivity.this.onTrialFinished();
                }
            };

            final Bundle b = new ActivityExtras.ExtrasBuilder()
                    .setStartTrial(true)
                    .setReturnToActivity(MainActivity.class)
                    .setTestDriveMode()
                    .getBundle();

            final AdManager adManager = AdManager.getInstance();
            adManager.setOnRewardListener(runnable, "TestDrive_StartTrial");
            adManager.showVideo(BaseActivity.this, b, null);
        }
    };
    /**
     * Flips the test drive reminder between enabled and disabled.
     */
    private final View.OnClickListener testDriveToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final TestDriveManager testDriveManager = TestDriveManager.getInstance();
            if (testDriveManager.isReminderDisabled()) {
                testDriveManager.enableReminder();
            } else {
                testDriveManager.disableReminder();
            }
        }
    };

    /**
     * Opens the main screen and finishes this one, with onAppClose skipped as for any internal
     * navigation.
     */
    private void returnToMainActivity() {
        final Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        final Bundle b = new ActivityExtras.ExtrasBuilder()
                .setReturnToActivity(MainActivity.class)
                .getBundle();
        intent.putExtras(b);
        startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    }

    /**
     * Opens the store page that matches the build flavor; a build of none of the three flavors
     * does nothing. Each launch is wrapped because no app may handle the URI, and that failure is
     * only logged.
     */
    protected void openStorePage() {
        final Uri uri;
        final Intent intent;
        if (GameConfig.isGooglePlayBuild()) {
            uri = Uri.parse("market://details?id=" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        } else if (GameConfig.isAmazonBuild()) {
            uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        } else if (GameConfig.isSamsungBuild()) {
            uri = Uri.parse("samsungapps://ProductDetail/" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportError(ex);
            }
        }
    }

    /**
     * Chooses the dialog in priority order: fest bike, world tour bike, limited-time bike that is
     * not available now, and otherwise the shop offer. The shop case passes the bike ordinal in a
     * bundle.
     */
    protected void showBikeLocked(final BikeType bt) {
        if (bt.isFestival()) {
            this.openDialog(DialogType.BIKE_LOCKED_FEST.ordinal());
        } else if (bt.isWorldCup()) {
            this.openDialog(DialogType.BIKE_LOCKED_WORLD.ordinal());
        } else if (bt.isHoliday() && !HolidayEvents.isEventActive(this, bt)) {
            this.openDialog(DialogType.BIKE_LOCKED_LIMITED_TIME.ordinal());
        } else {
            final Bundle bundle = new Bundle();
            bundle.putInt(this.bikeSelectedKey, bt.ordinal());
            this.showDialogWithArgs(DialogType.BIKE_LOCKED_SHOP.ordinal(), bundle);
        }
    }

    protected void showVipDialog() {
        this.openDialog(DialogType.VIP.ordinal());
    }

    /**
     * Sends the selected world id with the VIP request under worldSelectedKey.
     */
    protected void showWorldVipDialog(int id) {
        final Bundle bundle = new Bundle();
        bundle.putInt(this.worldSelectedKey, id);
        this.showDialogWithArgs(DialogType.VIP.ordinal(), bundle);
    }

    /**
     * When online, the share link is built asynchronously and inviteLinkCallback opens the dialog.
     * When offline, the invite dialog opens at once with whatever share link is already stored.
     */
    protected void inviteFriends() {
        final MultiplayerManager multiplayerManager = MultiplayerManager.getInstance();
        if (ConnectivityChecker.isNetworkAvailable(this)) {
            FacebookLinkCreator.createLink(this.getApplicationContext(), multiplayerManager.getUserId(), multiplayerManager.getUserName(), this.inviteLinkCallback);
        } else {
            this.openDialog(DialogType.INVITE_FRIENDS.ordinal());
        }
    }

    /**
     * Copies the link to the clipboard, through the legacy call on platforms older than API 11.
     */
    private FindDialog.Callback findLinkCallback = new FindDialog.Callback() {
        @Override
        public void onLink(final String link) {
            // Older platforms only offer the legacy clipboard
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                ((BikeRaceApplication) BaseActivity.this.getApplicationContext()).copyToClipboardLegacy(link);
            } else {
                ((BikeRaceApplication) BaseActivity.this.getApplicationContext()).copyToClipboard(link);
            }
        }
    };

    /**
     * The link argument is ignored; the button starts the same invite flow as inviteFriends.
     */
    private FindDialog.Callback findInviteCallback = new FindDialog.Callback() {
        @Override
        public void onLink(final String link) {
            BaseActivity.this.inviteFriends();
        }
    };

    private FindDialog.Validator findLinkValidator = new FindDialog.Validator() {
        @Override
        public boolean isValid(String l) {
            boolean isValidLink = l.length() > 11;

            if (l.length() > 11) {
                if (!((l.substring(0, 4).equalsIgnoreCase("http")) || (l.substring(0, 11).equalsIgnoreCase("bikerace://")))) {
                    l = String.format("http://%1$s", l);
                }

                l = l.replace(" ", "");
                isValidLink = l.length() > 0;
            }
            if (isValidLink) {
                onLinkReceived(l);
            }

            return isValidLink;
        }
    };

    /**
     * Link creation may finish off the UI thread, so the result is handled on it. A non-empty link
     * is stored as the share link before the invite dialog opens; null or empty shows
     * LINK_UNAVAILABLE.
     */
    protected FacebookLinkCreator.LinkCallback inviteLinkCallback = new FacebookLinkCreator.LinkCallback() {
        @Override
        public void onLinkCreated(final String l) {
            BaseActivity.this.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (l != null && !l.equals("")) {
                                MultiplayerManager.getInstance().setShareLink(l);
                                BaseActivity.this.openDialog(DialogType.INVITE_FRIENDS.ordinal());
                            } else {
                                BaseActivity.this.openDialog(DialogType.LINK_UNAVAILABLE.ordinal());
                            }
                        }
                    }
            );
        }
    };

    /**
     * Sets the immersive flags again whenever the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            this.setImmersiveMode();
        }
    }

    /**
     * -1 and an empty placement stand for absent extras; the error reporter's gameplay context is
     * updated only when at least one of them is present.
     */
    private void handleIntentExtras(final Intent intent) {
        final int gameplayProgress = intent.getIntExtra("com.dorrevo.bikerace.gameplay.progress", -1);
        String gameplayPlacement = intent.getStringExtra("com.dorrevo.bikerace.gameplay.placement");
        if (gameplayPlacement == null) {
            gameplayPlacement = "";
        }
        if (gameplayProgress != -1 || gameplayPlacement.length() > 0) {
            ErrorReporter.getInstance().setGameplayContext(gameplayProgress, gameplayPlacement);
        }
    }
}
