/*
 * Builds the game's main menu screen and keeps it current while it is shown. On creation it shows
 * or hides the play-mode, event, promotion, duel and Tele Sena buttons according to remote config,
 * game progress and intent extras, and it may restart the activity for a language choice.
 * Remote-config listeners, one-second Timers and Handler loops keep the buttons and countdown
 * texts up to date between onResume and onPause/onStop. It also starts the billing manager and
 * acts as its listener. Billing callbacks run in a chain, from billing start to product list,
 * purchase list and consume, and that chain grants bikes, consumes Tele Sena tickets and updates
 * VIP expiry. All dialogs go through createDialog, which each button or flow opens by DialogType
 * ordinal.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.billing.BillingListener;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.billing.ProductInfo;
import com.eldatec.libs.billing.PurchaseInfo;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.remoteconfig.UpdateListener;
import com.eldatec.libs.support.SupportManager;
import com.eldatec.libs.support.SupportManagerBuilder;
import com.eldatec.libs.support.SupportManagerBuilder.NewIssueReplyCallback;
import com.eldatec.libs.support.SupportMetaDataProvider;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.LevelRules;
import com.dorrevo.bikerace.activities.BaseActivity.DialogType;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasBuilder;
import com.dorrevo.bikerace.activities.ActivityExtras.ExtrasReader;
import com.dorrevo.bikerace.activities.BitmapCache.BackgroundType;
import com.dorrevo.bikerace.billing.keys.BillingKeys;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog.MessageDialogListener;
import com.dorrevo.bikerace.dialogs.ProductPopupDialog;
import com.dorrevo.bikerace.dialogs.StarterKitDialog;
import com.dorrevo.bikerace.dialogs.TeleSenaDialog;
import com.dorrevo.bikerace.dialogs.TeleSenaDialog.TeleSenaDialogListener;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.language.LanguageManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.bikerace.promotions.PromotionManager;
import com.dorrevo.bikerace.promotions.PromotionManager.PromotionType;
import com.dorrevo.bikerace.ranking.RankingManager;
import com.dorrevo.bikerace.rewards.RewardManager;
import com.dorrevo.bikerace.telesena.TeleSenaManager;
import com.dorrevo.bikerace.testdrive.TestDriveManager;
import com.dorrevo.bikerace.testdrive.TestDriveManager.TestDriveState;
import com.dorrevo.bikerace.util.TimerUtils;
import com.dorrevo.bikerace.views.NotificationBadge;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.bikerace.worldcup.TimeFormatter;
import com.dorrevo.bikerace.worldcup.WorldCupManager;
import com.dorrevo.bikerace.worldcup.dialogs.WorldCupExtraChanceDialog;
import com.dorrevo.time.Clock;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MainMenuFragment extends BaseFacebookFragment implements BillingListener, MultiplayerView {
    /**
     * Clears the activity intent's extras before switching fragments. onCreateView and onResume
     * read error and lock flags from those extras, and clearing them stops a later pass from
     * reopening those dialogs after the user has moved on.
     */
    private final OnClickListener singlePlayerClickListener = new OnClickListener() {
        public void onClick(View v) {
            baseActivity2.getIntent().replaceExtras((Bundle) null);

            // The world selection fragment replaces this one inside MainMenu_Root, the same
            // container the other menu listeners use.
            WorldSelectionFragment worldSelectionFragment = new WorldSelectionFragment();
            baseActivity2.setFragment(R.id.MainMenu_Root, worldSelectionFragment);

        }
    };

    /**
     * Works like the single-player listener: the extras are cleared first so stale lock or error
     * flags are not acted on again, then the multiplayer menu fragment goes into MainMenu_Root.
     */
    private final OnClickListener multiplayerClickListener = new OnClickListener() {
        public void onClick(View v) {
            baseActivity2.getIntent().replaceExtras((Bundle) null);

            MultiplayerFragment multiplayerFragment = new MultiplayerFragment();
            baseActivity2.setFragment(R.id.MainMenu_Root, multiplayerFragment);
        }
    };

    /**
     * Set on the multiplayer button only when progress reports multiplayer locked and the
     * emergency lock is off. The dialog it opens shows the required and the current level.
     */
    private final OnClickListener multiLockedClickListener = new OnClickListener() {
        public void onClick(View v) {
            baseActivity2.openDialog(BaseActivity.DialogType.MULTI_LOCKED.ordinal());
        }
    };

    /**
     * Set by refreshDuelButton while progress reports duel locked, in place of the activity's
     * normal duel listener.
     */
    private final OnClickListener duelLockedClickListener = new OnClickListener() {
        public void onClick(View v) {
            baseActivity2.openDialog(BaseActivity.DialogType.DUEL_LOCKED.ordinal());
        }
    };

    private final OnClickListener optionsClickListener = new OnClickListener() {
        public void onClick(View v) {
            OptionsFragment optionsFragment = new OptionsFragment();
            baseActivity2.setFragment(R.id.MainMenu_Root, optionsFragment);
        }
    };

    /**
     * Replaces the options, single and multiplayer listeners whenever the remote emergency lock is
     * on, so every one of those entries shows the lock message instead of navigating.
     */
    private final OnClickListener emergencyLockClickListener = new OnClickListener() {
        public void onClick(View v) {
            baseActivity2.openDialog(BaseActivity.DialogType.EMERGENCY_LOCK.ordinal());
        }
    };

    /**
     * Checks promotion state when the button is clicked, not when the listener is set, because the
     * promotion may end while the button is still visible. The not-available dialog's OK action
     * then refreshes the button, which hides it.
     */
    private final OnClickListener specialPromotionClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (PromotionManager.isPromotionActive()) {
                baseActivity2.openDialog(BaseActivity.DialogType.SPECIAL_PROMOTION.ordinal());
            } else {
                baseActivity2.openDialog(BaseActivity.DialogType.SPECIAL_PROMOTION_NOT_AVAILABLE.ordinal());
            }
        }
    };

    private final OnClickListener testDriveClickListener = new OnClickListener() {
        public void onClick(View v) {
            baseActivity2.openDialog(BaseActivity.DialogType.TEST_DRIVE.ordinal());
        }
    };

    /**
     * Also called with a null view by the delayed auto-open in refreshTeleSenaButton, so it never
     * reads v. Because that call is posted 700 ms later, it first checks that the activity still
     * runs, that this fragment is still current and that it is attached, and it does nothing
     * otherwise.
     */
    private final OnClickListener teleSenaClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (baseActivity2 == null) {
                return;
            }

            if (baseActivity2.isActivityResumed()
                    && (baseActivity2.getCurrentFragment() == MainMenuFragment.this)
                    && isAdded()) {
                baseActivity2.openDialog(DialogType.TELE_SENA.ordinal());
            }
        }
    };

    /**
     * Registered as a MultiplayerView in onCreateView (again in onStart after an onStop) and
     * unregistered in onStop. It stays null
     * when checkLanguageChoice returns early, which is why onStop checks for null.
     */
    private MultiplayerManager multiplayerManager;

    /**
     * Set by onStop once it has removed the config listeners and the multiplayer view, so the
     * next onStart registers them again.
     */
    private boolean configListenersRemoved = false;

    /**
     * Both texts are rewritten once a second from Timer threads, always by way of runOnUiThread.
     */
    private TextView bikeFestRemainingTimeText;
    private TextView worldCupTimeText;

    /**
     * Each Timer is created by its start method during onResume and cancelled and set to null in
     * onPause and onDestroy. The start methods treat null as "no timer running", so setting the
     * field back to null is what lets the next resume start a new one.
     */
    private Timer worldCupTimer = null;

    private Timer bikeFestTimer = null;

    /**
     * Holds the one-shot 500 ms timer that opens the language-choice dialog, scheduled from
     * checkLanguageChoice.
     */
    private Timer languageTimer = null;

    /**
     * Copied from the intent extras in onCreateView and read by createDialog. The
     * MAIN_ERROR_MESSAGE dialog is built only while this is non-null.
     */
    private String pendingErrorMessage = null;

    /**
     * Looked up again on each refresh, not once. The timer fields must be set by
     * refreshTestDriveButton before updateTestDriveTimer uses them.
     */
    private View testDriveParent;
    private TextView testDriveTimerText;
    private View testDriveTimerParent;
    /**
     * Created on first use. It carries the one-second self-repeating refresh of the test-drive
     * countdown, and onStop clears its queue to end that loop.
     */
    private Handler testDriveHandler;

    private View teleSenaParent;
    private TextView teleSenaTimerText;
    private View teleSenaTimerParent;
    private Handler teleSenaHandler;

    /**
     * The flag is set in createTeleSenaParent and cleared on the first refresh that finds the
     * offer available, so the auto-open check runs at most once per view creation, whether or not
     * it actually opens the dialog.
     */
    private Handler teleSenaAutoOpenHandler;
    private boolean teleSenaAutoOpenPending;

    /**
     * Every outcome except start refreshes the button, so the button reflects the cached config
     * even when an update fails or is skipped. This listener and the four below are added in
     * onCreateView, again in onStart after an onStop, and removed in onStop.
     */
    UpdateListener telesenaUpdateListener = new UpdateListener() {

        @Override
        public void onUpdateStarted() {
        }

        @Override
        public void onUpdateFinished() {
            refreshTeleSenaButton();
        }

        @Override
        public void onUpdateFailed() {
            refreshTeleSenaButton();
        }

        @Override
        public void onUpdateUnnecessary() {
            refreshTeleSenaButton();
        }
    };
    /**
     * Refreshes the test-drive button after any finished, failed or skipped config update, and
     * that refresh can restart the countdown loop.
     */
    UpdateListener testDriveUpdateListener = new UpdateListener() {

        @Override
        public void onUpdateStarted() {
        }

        @Override
        public void onUpdateFinished() {
            refreshTestDriveButton();
        }

        @Override
        public void onUpdateFailed() {
            refreshTestDriveButton();
        }

        @Override
        public void onUpdateUnnecessary() {
            refreshTestDriveButton();
        }
    };
    /**
     * Refreshes the duel button so its visibility and locked state follow the latest config.
     */
    UpdateListener duelUpdateListener = new UpdateListener() {

        @Override
        public void onUpdateStarted() {

        }

        @Override
        public void onUpdateFinished() {
            refreshDuelButton();
        }

        @Override
        public void onUpdateFailed() {
            refreshDuelButton();
        }

        @Override
        public void onUpdateUnnecessary() {
            refreshDuelButton();
        }
    };

    /**
     * Unlike the other listeners, this one also handles the start phase. It forwards each phase to
     * PromotionManager before refreshing, so the button is rebuilt from the manager's updated
     * state.
     */
    UpdateListener specialPromotionUpdateListener = new UpdateListener() {

        @Override
        public void onUpdateStarted() {
            PromotionManager.disable();
            refreshSpecialPromotionButton();
        }

        @Override
        public void onUpdateFinished() {
            PromotionManager.enable();
            refreshSpecialPromotionButton();
        }

        @Override
        public void onUpdateFailed() {
            PromotionManager.enable();
            refreshSpecialPromotionButton();
        }

        @Override
        public void onUpdateUnnecessary() {
            PromotionManager.enable();
            refreshSpecialPromotionButton();
        }
    };

    /**
     * Refreshes rewards after any update outcome. It does not touch the views.
     */
    UpdateListener notificationUpdateListener = new UpdateListener() {

        @Override
        public void onUpdateStarted() {

        }

        @Override
        public void onUpdateFinished() {
            RewardManager.getInstance().load();
        }

        @Override
        public void onUpdateFailed() {
            RewardManager.getInstance().load();
        }

        @Override
        public void onUpdateUnnecessary() {
            RewardManager.getInstance().load();
        }
    };

    /**
     * Filled by initBilling and null until then. The billing callbacks that read consumableIds and
     * bikeProductIds come only from the manager that initBilling creates, so those fields are set
     * before any callback arrives.
     */
    private ArrayList<String> allProductIds = null;
    private List<String> consumableIds = null;
    private ArrayList<String> bikeProductIds = null;
    private BillingManager billingManager = null;

    /**
     * Holds the result of onBillingStarted and is reset after every purchase outcome.
     * purchaseProduct shows the unavailable dialog only while this is true and billing reports
     * unavailable.
     */
    private boolean billingStarted = false;
    private GameProgress gameState = null;
     private boolean billingRetained = false;
    /**
     * Set by onDestroy in place of destroying the manager right away. The next successful consume
     * in onConsumeFinished then destroys the manager and sets it to null instead of refreshing
     * purchases.
     */
    private boolean billingDestroyPending = false;
    /**
     * The array index is the Tele Sena tier: getTierProductId maps tier to product id, and
     * onConsumeFinished maps a sku back to its index. initBilling registers all four entries as
     * consumables.
     */
    private static final int[] teleSenaProductIds = {
            R.string.Shop_Item_TeleSena_Tier0_ID,
            R.string.Shop_Item_TeleSena_Tier1_ID,
            R.string.Shop_Item_TeleSena_Tier2_ID,
            R.string.Shop_Item_TeleSena_Tier3_ID
    };

    /**
     * Everything below reads contentView, so it is assigned first. The body sits in a try: an
     * Exception is reported and the view is returned only partly set up, while an Error is
     * reported and rethrown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // True means the activity is being finished and restarted under a new locale. The rest
            // of the setup, including listener and view registration, is skipped, and the bare
            // view is returned.
            if (checkLanguageChoice()) {
                return rootView;
            }
            updateNotificationBadge();

            multiplayerManager = MultiplayerManager.getInstance();
            multiplayerManager.attachView(MainMenuFragment.this);

            ((BikeRaceApplication) (baseActivity2.getApplication())).getSoundtrackController().play();
            // A session count of zero or below forces a multiplayer refresh.
            if (ErrorReporter.getInstance().getSessionCount() <= 0) {
                multiplayerManager.setShouldRefresh(true);
            }

            AppRemoteConfig remoteConfig = AppRemoteConfig.getInstance();

            // Added here but removed in onStop, so their callbacks can arrive on any thread. The
            // refresh methods they call post their work to the UI thread.
            configListenersRemoved = false;
            remoteConfig.addListener(specialPromotionUpdateListener);
            remoteConfig.addListener(testDriveUpdateListener);
            remoteConfig.addListener(telesenaUpdateListener);
            remoteConfig.addListener(duelUpdateListener);
            remoteConfig.addListener(notificationUpdateListener);

            // The Tele Sena button and its timer start hidden and arm the auto-open flag. They
            // become visible only when refreshTeleSenaButton, run from onResume or a config
            // callback, finds the offer available.
            createTeleSenaParent();

            View optionsButton = rootView.findViewById(R.id.MainMenu_Button_Options);
            if (remoteConfig.isEmergencyLockEnabled()) {
                optionsButton.setOnClickListener(emergencyLockClickListener);
            } else {
                optionsButton.setOnClickListener(optionsClickListener);
            }

            // Play-mode buttons: hidesPlayModes hides all three views, and single-player-only mode
            // hides multiplayer. Otherwise both show, and multiplayer gets the locked or the
            // normal listener. Example: locked with no emergency lock gives a visible multiplayer
            // button whose lock overlay keeps its inflated visibility and whose click opens
            // MULTI_LOCKED.
            final View singleButton = rootView.findViewById(R.id.MainMenu_Button_Single);
            final View multiButton = rootView.findViewById(R.id.MainMenu_Button_Multi);
            final View multiLockedView = rootView.findViewById(R.id.MainMenu_Multiplayer_Locked);

            // The click listener comes from the activity. Visibility follows
            // WorldCupManager.isEnabled at creation time only.
            View worldCupButton = rootView.findViewById(R.id.MainMenu_Button_WorldCup);
            worldCupButton.setOnClickListener(baseActivity2.worldTourClickListener);
            if (WorldCupManager.getInstance().isEnabled()) {
                worldCupButton.setVisibility(View.VISIBLE);
            } else {
                worldCupButton.setVisibility(View.GONE);
            }

            View bikeFestButton = rootView.findViewById(R.id.MainMenu_Button_BikeFest);
            View tournamentsLockedView = rootView.findViewById(R.id.MainMenu_Tournaments_Locked);
            bikeFestButton.setOnClickListener(baseActivity2.festClickListener);
            FestManager2 festManager = FestManager2.getInstance();
            // The tournament lock overlay shows only when the fest is available and also locked.
            // Both views are hidden when it is not available.
            if (festManager.isAvailable()) {
                bikeFestButton.setVisibility(View.VISIBLE);
                tournamentsLockedView.setVisibility(festManager.isLocked() ? View.VISIBLE : View.GONE);
            } else {
                bikeFestButton.setVisibility(View.GONE);
                tournamentsLockedView.setVisibility(View.GONE);
            }

            if (GameConfig.hidesPlayModes()) {
                singleButton.setVisibility(View.GONE);
                multiButton.setVisibility(View.GONE);
                multiLockedView.setVisibility(View.GONE);
            } else {
                if (GameConfig.isSinglePlayerOnly()) {
                    singleButton.setVisibility(View.VISIBLE);
                    if (remoteConfig.isEmergencyLockEnabled()) {
                        singleButton.setOnClickListener(emergencyLockClickListener);
                    } else {
                        singleButton.setOnClickListener(singlePlayerClickListener);
                    }

                    multiButton.setVisibility(View.GONE);
                    multiLockedView.setVisibility(View.GONE);
                } else {
                    singleButton.setVisibility(View.VISIBLE);
                    if (remoteConfig.isEmergencyLockEnabled()) {
                        singleButton.setOnClickListener(emergencyLockClickListener);
                    } else {
                        singleButton.setOnClickListener(singlePlayerClickListener);
                    }

                    multiButton.setVisibility(View.VISIBLE);
                    if (GameProgress.getInstance().isMultiplayerLocked()) {
                        if (remoteConfig.isEmergencyLockEnabled()) {
                            multiButton.setOnClickListener(emergencyLockClickListener);
                        } else {
                            multiButton.setOnClickListener(multiLockedClickListener);
                        }
                    } else {
                        multiLockedView.setVisibility(View.GONE);
                        if (remoteConfig.isEmergencyLockEnabled()) {
                            multiButton.setOnClickListener(emergencyLockClickListener);
                        } else {
                            multiButton.setOnClickListener(multiplayerClickListener);
                        }
                    }

                    // Extras are read only in the branch where both play modes show, and at most
                    // one dialog opens, in this order: error message first, then multiplayer
                    // locked, then user levels locked.
                    Intent intent = baseActivity2.getIntent();
                    ExtrasReader extrasReader = new ExtrasReader(intent.getExtras());
                    if (extrasReader.getMainErrorMessage() != null) {
                        pendingErrorMessage = extrasReader.getMainErrorMessage();
                        baseActivity2.openDialog(BaseActivity.DialogType.MAIN_ERROR_MESSAGE.ordinal());
                    } else if (extrasReader.getMultiplayerLocked()) {
                        baseActivity2.openDialog(BaseActivity.DialogType.MULTI_LOCKED.ordinal());
                    } else if (extrasReader.getUserLevelsLocked()) {
                        baseActivity2.openDialog(BaseActivity.DialogType.USER_LEVELS_LOCKED.ordinal());
                    }
                }
            }
            bikeFestRemainingTimeText = (TextView) rootView
                    .findViewById(R.id.MainMenu_Text_RemainingTime_BikeFest);

            worldCupTimeText = (TextView) rootView.findViewById(R.id.MainMenu_Button_WorldCup_Time_Text);
            // Opens the lock message on every creation while the emergency lock is enabled, on top
            // of the per-button listeners that show it again on click.
            if (remoteConfig.isEmergencyLockEnabled()) {
                baseActivity2.openDialog(BaseActivity.DialogType.EMERGENCY_LOCK.ordinal());
            }

            GameProgress gameProgress = GameProgress.getInstance();
            if (gameProgress.isMainMenuFlagSet()) {
                gameProgress.setMainMenuFlag(false);
            }

            // The ranking refresh is started only when the remote config enables ranking.
            if (AppRemoteConfig.getInstance().isRankingEnabled()) {
                RankingManager.getInstance().refresh();
            }

            View cheatsButton = rootView.findViewById(R.id.MainMenu_Button_Cheats);

            // The cheats button is wired only when a class named CheatsActivity can be loaded.
            // When it cannot, forName throws, the catch swallows it and the button keeps its
            // inflated visibility.
            Class<?> cheatsClass = null;
            try {
                cheatsClass = Class.forName("com.dorrevo.bikerace.activities.CheatsActivity");
            } catch (Exception e) {
                // class not found
            }

            if (cheatsClass != null) {
                cheatsButton.setVisibility(View.VISIBLE);
                final Class<?> cheatsClassCopy = cheatsClass;
                cheatsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(baseActivity2, cheatsClassCopy);
                        // Launches that activity and finishes this one, using the same fade
                        // animations as the shop navigation.
                        baseActivity2.startActivityAndFinish(intent,
                                R.anim.fade_in_transiction, R.anim.fade_out_transiction);
                    }
                });
            }

            // Billing starts here only when the Google starter kit promotion or the Tele Sena
            // offer is available. Otherwise createDialog starts it on demand. initBilling throws
            // IllegalStateException when the profile config is invalid, and the outer catch
            // reports it.
            if (isStarterPackAvailable()) {
                initBilling();
            }

            // billingManager may still be null here, and it is passed to the support builder as
            // is. An IllegalStateException from support setup is ignored so the font setup below
            // still runs.
            try {
                initSupport();
            } catch (IllegalStateException e) {
            }

            baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.MainMenu_Root));
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
            throw e;
        }
        return rootView;
    }

    /**
     * Starts remote-config updates each time the fragment becomes visible. onStop pairs this with
     * stopUpdates, so updates run only while the menu is started.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();

            AppRemoteConfig remoteConfig = AppRemoteConfig.getInstance();
            remoteConfig.startUpdates();

            if (configListenersRemoved) {
                configListenersRemoved = false;
                remoteConfig.addListener(specialPromotionUpdateListener);
                remoteConfig.addListener(testDriveUpdateListener);
                remoteConfig.addListener(telesenaUpdateListener);
                remoteConfig.addListener(duelUpdateListener);
                remoteConfig.addListener(notificationUpdateListener);
                multiplayerManager.attachView(MainMenuFragment.this);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStart", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStart", e);
            throw e;
        }
    }

    /**
     * The countdown timers are restarted on every resume because onPause cancels them. The World
     * Cup extra-chance dialog opens once and the flag is cleared at once, so it is not shown again
     * on the next resume.
     */
    @Override
    public void onResume() {

        try {
            super.onResume();

            startBikeFestCountdown();

            startWorldCupCountdown();

            WorldCupManager worldCupManager = WorldCupManager.getInstance();
            if (worldCupManager.hasExtraChance()) {
                baseActivity2.openDialog(BaseActivity.DialogType.WOURLD_TOUR_EXTRA_CHANCE.ordinal());
                worldCupManager.clearExtraChance();
            }

            MultiplayerManager.getInstance().attachActivity(baseActivity2);

            // Only the user-levels-locked extra is checked here. The error and multiplayer extras
            // are handled once in onCreateView.
            final Intent intent = baseActivity2.getIntent();
            final ExtrasReader extrasReader = new ExtrasReader(intent.getExtras());

            if (extrasReader.getUserLevelsLocked()) {
                baseActivity2.openDialog(BaseActivity.DialogType.USER_LEVELS_LOCKED.ordinal());
            }

            // Each refresh posts to the UI thread. The test-drive and Tele Sena refreshes can
            // start their one-second Handler loops.
            refreshSpecialPromotionButton();
            refreshTestDriveButton();
            refreshTeleSenaButton();
            refreshDuelButton();
            startSpecialIconAnimation();
            startTeleSenaIconAnimation();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
            throw e;
        }
    }

    @Override
    public void onResumeGame() {
        // Resets the reward manager's callback.
        RewardManager.getInstance()
                .setCallback((com.dorrevo.bikerace.callback.ResultCallback) null);
    }

    @Override
    public void onGameStart() {
    }

    /**
     * The Tele Sena button and its timer start as GONE, and arming teleSenaAutoOpenPending here
     * lets the first refresh that finds the offer available consider opening the dialog
     * automatically.
     */
    private void createTeleSenaParent() {
        teleSenaParent = rootView.findViewById(R.id.MainMenu_Button_TeleSena_Parent);
        teleSenaParent.setOnClickListener(teleSenaClickListener);
        teleSenaParent.setVisibility(View.GONE);

        teleSenaTimerText = (TextView) rootView.findViewById(R.id.MainMenu_Button_TeleSena_TimerText);
        teleSenaTimerParent = rootView.findViewById(R.id.MainMenu_Button_TeleSenaTimer_Parent);
        teleSenaTimerParent.setVisibility(View.GONE);

        teleSenaAutoOpenPending = true;
    }

    /**
     * Fills the Tele Sena dialog from the manager's title, ticket count and tier. The price and
     * coin figures appear only when billing exists, the tier maps to a product and that product is
     * loaded. A parse failure resets both to empty, so the dialog still opens, just without them.
     */
    private void populateTeleSenaDialog(TeleSenaDialog teleSenaDialog) {
        TeleSenaManager teleSenaManager = TeleSenaManager.getInstance();
        String title = teleSenaManager.getTitle();
        int tickets = teleSenaManager.getTicketCount();

        String productId = getTierProductId(teleSenaManager.getTier());
        long coinsValue = 0;
        String price = "";
        if ((billingManager != null) && (productId != null)) {
            ProductInfo product = billingManager.getProduct(productId);
            if (product != null) {
                try {
                    final float dollarToCoinRate = 0.04f;
                    // The micros price is parsed as a long and divided by the float
                    // dollarToCoinRate, and the result is cast back to long.
                    coinsValue = (long)(Long.parseLong(product.getMicrosPrice()) / dollarToCoinRate);
                    price = product.getPrice();
                } catch (Exception e) {
                    coinsValue = 0;
                    price = "";
                }
            }
        }

        NumberFormat numberFormatter = NumberFormat.getCurrencyInstance();
        String coinsText = "";
        if (coinsValue > 0) {
            // coinsText stays empty unless coinsValue is positive. Otherwise the value is divided
            // by 1,000,000 in long arithmetic and formatted as currency in the device locale,
            // padded with spaces.
            coinsText = " " + numberFormatter.format(coinsValue / 1000000) + " ";
        }
        teleSenaDialog.setContent(title, tickets, coinsText, price);
    }

    /**
     * Returns null for any tier outside 0..3, for example -1 or 4. Callers treat null as "cannot
     * buy": the buy button opens PURCHASE_FAILED, and populateTeleSenaDialog shows no price.
     */
    private String getTierProductId(int tier) {
        String productId = null;
        try {
            if ((tier >= 0) && (tier < teleSenaProductIds.length)) {
                productId = getString(teleSenaProductIds[tier]);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "getTeleSenaProductFromTier", e);
        }

        return productId;
    }

    /**
     * True when either product that needs billing on this screen can be bought, meaning an active
     * Google starter kit promotion or an available Tele Sena offer.
     */
    private boolean isStarterPackAvailable() {
        boolean starterKitAvailable = (PromotionManager.isPromotionActive() && PromotionManager.getPromotionType() == PromotionManager.PromotionType.GOOGLE_STARTER_KIT);
        boolean teleSenaAvailable = TeleSenaManager.getInstance().isAvailable();
        return (starterKitAvailable || teleSenaAvailable);
    }

    /**
     * Collects product ids in this order: starter pack, three bikes, four Tele Sena tiers as
     * consumables, three subscriptions. It throws before creating a manager if the profile config
     * is invalid. The manager reports back to this fragment: onBillingStarted, then
     * onProductsUpdateFinished, then onPurchasesUpdateFinished, then onConsumeFinished.
     */
    private void initBilling() {
        gameState = GameProgress.getInstance();

        consumableIds = new ArrayList<>();
        for (int telesenaProductId:teleSenaProductIds) {
            consumableIds.add(getString(telesenaProductId));
        }

        bikeProductIds = new ArrayList<>();
        bikeProductIds.add(getString(R.string.Shop_Item_BikeUltraID));
        bikeProductIds.add(getString(R.string.Shop_Item_BikeSuperID));
        bikeProductIds.add(getString(R.string.Shop_Item_BikeGhostID));

        allProductIds = new ArrayList<>();
        allProductIds.add(getString(R.string.Shop_Item_StarterPack_ID));
        allProductIds.addAll(bikeProductIds);
        allProductIds.addAll(consumableIds);
        allProductIds.add(getString(R.string.Shop_Item_Subscription0_ID));
        allProductIds.add(getString(R.string.Shop_Item_Subscription1_ID));
        allProductIds.add(getString(R.string.Shop_Item_Subscription2_ID));
        if (!GameConfig.isProfileConfigValid()) {
            throw new IllegalStateException("Check the profile config");
        }
        // Progress's non-paying flag is inverted and passed to the billing manager as the
        // paying-user setting.
        boolean isPayingUser = !GameProgress.getInstance().isNonPayingUser();
        billingManager = BillingManager.init(baseActivity2)
                .withGoogle(BillingKeys.getPublicKey(), allProductIds)
                .withProducts(allProductIds)
                .withAnalytics(ErrorReporter.getInstance().getAnalytics())
                .withListener(this)
                .withPayingUser(isPayingUser)
                .withCustomPlayerId(baseActivity2.getInterstitialHelper())
                .withDebug(GameConfig.isDebug())
                .build();
    }

    /**
     * Configures customer support for the current player. The player id defaults to empty if
     * looking up the current multiplayer player throws. fbId is either that same id or empty, so
     * supportId always ends up equal to the multiplayer id.
     */
    private void initSupport() {
        MultiplayerManager multiplayerManager = MultiplayerManager.getInstance();

        String mpIdWithFacebookPriority = "";
        try {
            mpIdWithFacebookPriority = multiplayerManager.getUserId();
        } catch (Exception ignored) {
        }
        String fbId = "";
        if (multiplayerManager.isLoggedIn()) {
            fbId = mpIdWithFacebookPriority;
        }
        String mpId = mpIdWithFacebookPriority;

        final String fbIdFinal = fbId;

        // Called when a support ticket needs extra data. The ids are captured when support is set
        // up, while the tournament id and device id are read from the fest profile at request
        // time, and a null tournament id becomes an empty string.
        SupportMetaDataProvider metaDataProvider = new SupportMetaDataProvider() {
            @Override
            public void onTicketExtraDataRequested(Map<String, Object> map) {
                String tournamentId = FestManager2.getInstance().getProfile().getId();
                if (tournamentId == null) {
                    tournamentId = "";
                }
                String device_id = FestManager2.getInstance().getProfile().getDeviceId();
                map.put("mp_id", mpId);
                map.put("fb_id", fbIdFinal);
                map.put("tt_id", tournamentId);
                map.put("device_id", device_id);
            }
        };

        // Only logs when the count of tickets with unseen replies is positive. It shows nothing in
        // the UI.
        NewIssueReplyCallback newIssueReplyCallback = new NewIssueReplyCallback() {
            @Override
            public void onFoundTicketsWithUnseenUpdates(int numberOfTicketsWithUnseenUpdates) {
                if (numberOfTicketsWithUnseenUpdates > 0) {
                    DebugLog.logInfo("CustomerSupport", "There are unseen replies on user's tickets!");
                }
            }
        };

        String supportId = fbId.isEmpty() ? mpId : fbId;
        // PlayerInfo must be initialized and given its id before the builder receives
        // PlayerInfo.getInstance().
        PlayerInfo.init(baseActivity2.getApplicationContext());
        PlayerInfo.getInstance().setId(supportId);
        SupportManagerBuilder supportBuilder = SupportManager.init(getBaseActivity().getApplicationContext())
                .withRemoteConfig(AppRemoteConfig.getInstance().getRemoteConfig())
                .withAnalytics(ErrorReporter.getInstance().getAnalytics())
                .withBilling(billingManager)
                .withRepoName(GameProgress.getInstance().getSupportRepoName())
                .withProxyUser(GameProgress.getInstance().getSupportProxyUser())
                .withProxyKey(GameProgress.getInstance().getSupportProxyKey())
                .withMetaDataProvider(metaDataProvider)
                .withNewIssueReplyCallback(newIssueReplyCallback)
                .withPlayerInfo(PlayerInfo.getInstance());

        supportBuilder.build();
    }

    /**
     * Second step of the billing chain: once the product list loads, fetch the purchases. A failed
     * load ends the chain there.
     */
    @Override
    public void onProductsUpdateFinished(boolean success) {
        if (success && billingManager != null) {
            billingManager.updatePurchasesList();
        }
    }

    /**
     * Loads VIP prices, then scans owned purchases. The scan stops at the first owned consumable,
     * which it consumes. That consume's success calls updatePurchasesList again, so the scan
     * repeats until no consumable is left, and subscriptions then set the VIP expiry. Rewards are
     * refreshed even when the update failed.
     */
    @Override
    public void onPurchasesUpdateFinished(boolean success) {
        if (success && billingManager != null) {
            VipManager vipManager = VipManager.getInstance();

            List<PurchaseInfo> purchases = billingManager.getPurchases();
            if (purchases != null) {
                vipManager.loadPrices(baseActivity2.getApplicationContext(), billingManager);

                for (int i = 0; i < purchases.size(); i++) {
                    PurchaseInfo purchaseInfo = purchases.get(i);

                    String sku = purchaseInfo.getSku();
                    if (consumableIds.contains(sku)) {
                        billingManager.consumeProduct(sku);
                        break;
                    }
                    if (purchaseInfo.isSubscription()) {
                        vipManager.setExpirationTime(purchaseInfo.getSubscriptionExpireTime());
                    }
                }
            }
        }

        RewardManager.getInstance().load();
    }

    /**
     * The first callback from the billing manager. Success moves the chain on to loading products
     * and also enables the unavailable check in purchaseProduct.
     */
    @Override
    public void onBillingStarted(boolean success) {
        billingStarted = success;

        if (success && billingManager != null) {
            billingManager.updateProductsList();
        }
    }

    /**
     * SUCCESS leaves the loading indicator up, because Tele Sena tickets hide it later in
     * onConsumeFinished. Every other outcome hides it first. RECEIPT_INVALID opens no dialog, and
     * an already-owned product shows the canceled-by-user message.
     */
    @Override
    public void onPurchaseFinished(PurchaseInfo purchaseInfo, PurchaseResult status) {
        switch(status) {
        case SUCCESS:
            handleProductPurchased(purchaseInfo.getSku());
            break;
        case FAILED:
            hidePurchaseLoading();
            baseActivity2.openDialog(BaseActivity.DialogType.PURCHASE_FAILED.ordinal());
            break;
        case PRODUCT_ALREADY_OWNED:
            hidePurchaseLoading();
            baseActivity2.openDialog(BaseActivity.DialogType.PURCHASE_CANCELED_BY_USER.ordinal());
            break;
        case RECEIPT_INVALID:
            hidePurchaseLoading();
            break;
        case SKU_INVALID:
            hidePurchaseLoading();
            baseActivity2.openDialog(BaseActivity.DialogType.PURCHASE_FAILED.ordinal());
            break;
        default:
            break;
        }

        // After every outcome, billingStarted is reset and the promotion button rebuilt, so a
        // purchased starter kit's button reflects the manager's current promotion state.
        billingStarted = false;
        refreshSpecialPromotionButton();
    }

    /**
     * Maps the consumed sku back to its tier by matching each resource string, so a sku equal to
     * the Tier2 string gives tier 2. Only a Tele Sena tier records the purchase and shows the
     * thanks dialog. Any successful consume then rescans purchases, or finishes a destruction
     * deferred by onDestroy.
     */
    @Override
    public void onConsumeFinished(String sku, boolean success) {
        if (success) {
            int tier = -1;

            for (int i = 0; i < teleSenaProductIds.length; i++) {
                if (sku.equals(getString(teleSenaProductIds[i]))) {
                    tier = i;
                    break;
                }
            }

            hidePurchaseLoading();

            if (tier >= 0) {
                TeleSenaManager.getInstance().registerPurchase(tier);
                baseActivity2.openDialog(DialogType.PURCHASE_COMPLETED.ordinal());
            }

            if (billingManager != null) {
                if (!billingDestroyPending) {
                    billingManager.updatePurchasesList();
                } else {
                    billingManager.onDestroy();
                    billingManager = null;
                }
            }

        }
    }

    @Override
    public void onException(Exception e) {
        ErrorReporter.getInstance().reportError(getClass().getName(), "Billing Exception", e);
    }

    /**
     * Keeps VIP expiry in step with subscription renewals reported outside the purchase scan, then
     * refreshes rewards.
     */
    @Override
    public void onSubscriptionExpirationUpdated(PurchaseInfo purchaseInfo) {
        VipManager.getInstance().setExpirationTime(purchaseInfo.getSubscriptionExpireTime());
        RewardManager.getInstance().load();
    }

    @Override
    public void onRefundProduct(String sku) {

    }

    @Override
    public void onCancelProduct(String sku) {

    }

    /**
     * Bikes are unlocked directly. Tele Sena skus only trigger a purchase rescan, which consumes
     * them, and the tier is recorded in onConsumeFinished. The starter pack unlocks all three bike
     * products and then reloads products. Tier0 has no branch of its own and is matched by the
     * consumable check. Any other sku is reported as invalid.
     */
    private void handleProductPurchased(String sku) {
        try {
            Resources res = getResources();
            BikeType bikeType = BikeType.findByBikeId(baseActivity2, sku);
            if (bikeType != null) {
                grantPurchasedItem(sku, bikeType);
            } else if (sku.equals(res.getString(R.string.Shop_Item_TeleSena_Tier1_ID))) {
                billingManager.updatePurchasesList();
            } else if (sku.equals(res.getString(R.string.Shop_Item_TeleSena_Tier2_ID))) {
                billingManager.updatePurchasesList();
            } else if (sku.equals(res.getString(R.string.Shop_Item_TeleSena_Tier3_ID))) {
                billingManager.updatePurchasesList();
            } else if (sku.equals(res.getString(R.string.Shop_Item_StarterPack_ID))) {
                for (String bikeProduct : bikeProductIds) {
                    bikeType = BikeType.findByBikeId(baseActivity2, bikeProduct);
                    if (bikeType != null) {
                        grantPurchasedItem(bikeProduct, bikeType);
                    }
                }

                billingManager.updateProductsList();
            } else if (consumableIds.contains(sku)) {
                billingManager.updatePurchasesList();
            } else {
                ErrorReporter.getInstance().reportMessage("onProductPurchase", "Invalid product: " + sku);
            }
        } catch(Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onProductPurchased", e);
        } catch(Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onProductPurchased", e);
            throw e;
        }
    }

    /**
     * Refuses with BILLING_UNAVAILABLE when there is no manager, or when billing has started and
     * now reports unavailable. If billing never reported starting, the purchase request is still
     * sent.
     */
    public void purchaseProduct(String offerId, String developerPayload) {
        if (billingManager != null) {
            if (!billingManager.checkIfBillingIsAvailable() && billingStarted) {
                baseActivity2.openDialog(DialogType.BILLING_UNAVAILABLE.ordinal());
            } else {
                billingManager.requestPurchase(offerId, baseActivity2, developerPayload, new HashMap<>());
            }
        } else {
            baseActivity2.openDialog(DialogType.BILLING_UNAVAILABLE.ordinal());
        }
    }

    /**
     * Passes every activity result to the billing manager so it can complete a purchase flow
     * started from requestPurchase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingManager != null) {
            billingManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing if the bike is already unlocked, so granting the starter pack's bikes never
     * registers a bike purchase twice. Progress is saved right after each unlock.
     */
    private void grantPurchasedItem(String sku, BikeType bikeType) {
        if (gameState.isBikeLocked(bikeType)) {
            gameState.unlockBike(bikeType);
            gameState.registerBikePurchase(bikeType);
            gameState.save();
        }
    }

    /**
     * PromotionManager supplies the view id, so the icon differs by promotion. The cast requires
     * the icon's background to be an AnimationDrawable, and a missing view is skipped.
     */
    private void startSpecialIconAnimation() {
        ImageView imageView = (ImageView) rootView.findViewById(PromotionManager.getIconViewId());
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            frameAnimation.start();
        }
    }

    /**
     * Forces the Tele Sena icon visible and restarts its frame animation. It is called on resume
     * and whenever the window regains focus.
     */
    private void startTeleSenaIconAnimation() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.MainMenu_Button_TeleSena);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            frameAnimation.start();
        }
    }

    /**
     * Posts its work to the UI thread, so config listeners can call it from any thread. All three
     * views are reset to GONE first. An active promotion then shows the parent plus either the
     * starter-pack button or the animated special button, depending on its type.
     */
    private void refreshSpecialPromotionButton() {

        if (baseActivity2 == null) {
            return;
        }
        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View specialPromotionButtonParent = rootView.findViewById(R.id.MainMenu_Button_SpecialPromotion_Parent);
                final View specialPromotionButton = rootView.findViewById(R.id.MainMenu_Button_SpecialPromotion);
                final View googleStarterPackButton = rootView.findViewById(R.id.MainMenu_Button_GooglePromotion);
                int initialVisibility = View.GONE;

                if ((specialPromotionButtonParent == null)
                        || !((specialPromotionButton != null) & (googleStarterPackButton != null))) {
                    return;
                }

                specialPromotionButtonParent.setOnClickListener(specialPromotionClickListener);
                specialPromotionButtonParent.setVisibility(initialVisibility);
                specialPromotionButton.setVisibility(initialVisibility);
                googleStarterPackButton.setVisibility(initialVisibility);

                if (PromotionManager.isPromotionActive()) {
                    specialPromotionButtonParent.setVisibility(View.VISIBLE);
                    if (PromotionManager.getPromotionType() == PromotionType.GOOGLE_STARTER_KIT) {
                        googleStarterPackButton.setVisibility(View.VISIBLE);
                        // The promotion may come with a config update after onCreateView: billing
                        // starts with its button, so the kit's prices are loaded when it opens.
                        if (billingManager == null) {
                            initBilling();
                        }
                    } else {
                        specialPromotionButton.setVisibility(View.VISIBLE);
                        startSpecialIconAnimation();
                    }
                }
            }
        });
    }

    /**
     * On the UI thread this updates the manager and hides the button, and shows it again if test
     * drive is available. The countdown runs only in ACTIVE state, through updateTestDriveTimer,
     * which posts this method again after one second. The loop ends when the state leaves ACTIVE
     * or onStop clears the handler.
     */
    private void refreshTestDriveButton() {

        if (baseActivity2 == null) {
            return;
        }

        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TestDriveManager testDriveManager = TestDriveManager.getInstance();
                testDriveManager.update();
                testDriveParent = rootView.findViewById(R.id.MainMenu_Button_TestDrive_Parent);
                if (testDriveParent == null) {
                    return;
                }
                testDriveParent.setOnClickListener(testDriveClickListener);
                int initialVisibility = View.GONE;
                testDriveParent.setVisibility(initialVisibility);

                if (testDriveManager.isAvailable()) {
                    testDriveParent.setVisibility(View.VISIBLE);

                    testDriveTimerText = (TextView) rootView.findViewById(R.id.MainMenu_Button_TestDrive_TimerText);
                    if (testDriveTimerText == null) {
                        return;
                    }
                    testDriveTimerParent = rootView.findViewById(R.id.MainMenu_Button_TestDriveTimer_Parent);
                    testDriveTimerParent.setVisibility(initialVisibility);

                    TestDriveState state = testDriveManager.getState();
                    if (state == TestDriveState.ACTIVE) {
                        updateTestDriveTimer();
                    }
                }
            }
        });
    }

    /**
     * Runs the countdown step as soon as the fragment shows again, so the timer text is rewritten
     * at once.
     */
    @Override
    protected void onStartFragment() {
        super.onStartFragment();
        if (testDriveTimerParent != null) {
            updateTestDriveTimer();
        }
    }

    /**
     * Updates the manager on the UI thread. While the offer is available it may schedule the
     * one-time auto-open, shows the button and runs the one-second timer loop, and it hides both
     * views once the offer ends.
     */
    private void refreshTeleSenaButton() {

        if (baseActivity2 == null) {
            return;
        }

        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TeleSenaManager teleSenaManager = TeleSenaManager.getInstance();
                teleSenaManager.update();

                if (teleSenaManager.isAvailable()) {
                    if (teleSenaAutoOpenPending && teleSenaManager.shouldAutoOpen()) {
                        if (teleSenaAutoOpenHandler == null) {
                            teleSenaAutoOpenHandler = new Handler();
                        }
                        // The 700 ms delay lets the menu finish appearing. The listener checks
                        // again that this fragment is still current before opening the dialog.
                        teleSenaAutoOpenHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                teleSenaClickListener.onClick(null);
                            }
                        }, 700);
                    }
                    teleSenaAutoOpenPending = false;

                    // Both views are made visible only when the parent is not yet VISIBLE, so the
                    // per-second refresh does not set them again on every tick.
                    if (teleSenaParent.getVisibility() != View.VISIBLE) {
                        teleSenaParent.setVisibility(View.VISIBLE);
                        teleSenaTimerParent.setVisibility(View.VISIBLE);
                    }

                    updateTeleSenaTimer();
                } else {
                    teleSenaParent.setVisibility(View.GONE);
                    teleSenaTimerParent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows minutes within the hour and seconds within the minute, and drops whole hours. Example:
     * 3,725,000 ms gives 62 minutes minus 60, which is 2, and 3,725 seconds minus 3,720, which is
     * 5, so the text reads " 2m 5s ".
     */
    private void updateTestDriveTimer() {
        TestDriveManager testDriveManager = TestDriveManager.getInstance();
        if (testDriveManager.getState() == TestDriveState.ACTIVE) {
            testDriveTimerParent.setVisibility(View.VISIBLE);

            long millis = testDriveManager.getRemainingTime();
            String timerTextString = null;

            timerTextString = String.format(" %dm %ds ",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );

            testDriveTimerText.setText(timerTextString);

            if (testDriveHandler == null) {
                testDriveHandler = new Handler();
            }
            // Each tick posts the next one through the full refresh, so the manager's state and
            // availability are checked again every second.
            testDriveHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTestDriveButton();
                }
            }, 1000);

        } else {
            testDriveTimerParent.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same minutes-and-seconds formatting as the test-drive timer. The loop keeps running
     * for as long as the offer stays available.
     */
    private void updateTeleSenaTimer() {
        TeleSenaManager teleSenaManager = TeleSenaManager.getInstance();
        if (teleSenaManager.isAvailable()) {
            teleSenaTimerParent.setVisibility(View.VISIBLE);

            long millis = teleSenaManager.getRemainingTime();

            String timerTextString = String.format(" %dm %ds ",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );

            teleSenaTimerText.setText(timerTextString);

            if (teleSenaHandler == null) {
                teleSenaHandler = new Handler();
            }
            // Re-enters refreshTeleSenaButton rather than this method, so the button is hidden as
            // soon as the manager reports the offer unavailable.
            teleSenaHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTeleSenaButton();
                }
            }, 1000);

        } else {
            teleSenaTimerParent.setVisibility(View.GONE);
        }
    }

    /**
     * The timers are cancelled and set to null so the start methods in onResume create new ones.
     * The Handler loops keep running until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();


        if (worldCupTimer != null) {
            TimerUtils.cancelTimer(worldCupTimer);
            worldCupTimer = null;
        }

        if (bikeFestTimer != null) {
            TimerUtils.cancelTimer(bikeFestTimer);
            bikeFestTimer = null;
        }

        if (languageTimer != null) {
            TimerUtils.cancelTimer(languageTimer);
            languageTimer = null;
        }
    }

    /**
     * Ignored while the activity is missing or in the background. On regaining focus it tells the
     * app manager the menu is shown and restarts both icon animations, which the focus change may
     * have halted.
     */
    @Override
    public void onLoginStateChanged(boolean hasFocus) {
        if (baseActivity2 == null) {
            return;
        }
        if (!baseActivity2.isActivityResumed()) {
            return;
        }
        if (hasFocus) {
            ((BikeRaceApplication) (baseActivity2.getApplication())).getSoundtrackController().play();
            try {
                startSpecialIconAnimation();
                startTeleSenaIconAnimation();
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(getClass().getName(), "onWindowFocusChanged", e);
            }
        }
    }

    /**
     * Mirrors onStart and onCreateView: stops config updates, removes all five listeners, and
     * clears the three Handlers. This ends the one-second timer loops and any pending auto-open
     * before the view can be detached.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();

            AppRemoteConfig remoteConfig = AppRemoteConfig.getInstance();
            remoteConfig.stopUpdates();

            remoteConfig.removeListener(specialPromotionUpdateListener);
            remoteConfig.removeListener(testDriveUpdateListener);
            remoteConfig.removeListener(telesenaUpdateListener);
            remoteConfig.removeListener(duelUpdateListener);
            remoteConfig.removeListener(notificationUpdateListener);

            if (testDriveHandler != null) {
                testDriveHandler.removeCallbacksAndMessages(null);
            }
            if (teleSenaHandler != null) {
                teleSenaHandler.removeCallbacksAndMessages(null);
            }
            if (teleSenaAutoOpenHandler != null) {
                teleSenaAutoOpenHandler.removeCallbacksAndMessages(null);
            }

            if (multiplayerManager != null) {
                multiplayerManager.unregisterView(this);
                configListenersRemoved = true;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", e);
            throw e;
        }
    }

    /**
     * Cancels the timers again in case onPause did not run. The billing manager is destroyed now
     * unless billingRetained is set, and in that case destruction is deferred to the next
     * successful consume.
     */
    @Override
    public void onDestroy() {

        try {
            super.onDestroy();
            if (worldCupTimer != null) {
                TimerUtils.cancelTimer(worldCupTimer);
                worldCupTimer = null;
            }

            if (bikeFestTimer != null) {
                TimerUtils.cancelTimer(bikeFestTimer);
                bikeFestTimer = null;
            }

            if (languageTimer != null) {
                TimerUtils.cancelTimer(languageTimer);
                languageTimer = null;
            }

            if (!billingRetained) {
                if (billingManager != null) {
                    billingManager.onDestroy();
                    billingManager = null;
                }
            } else {
                billingDestroyPending = true;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
            throw e;
        }
    }

    /**
     * Returns the MainMenu_Root container inside the inflated layout, not the inflated view
     * itself, and returns null before the view exists.
     */
    @Override
    public View getContentView() {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(R.id.MainMenu_Root);
    }

    @Override
    public BackgroundType getBackgroundType() {
        return BackgroundType.START;
    }

    /**
     * Only opens the quit confirmation while this fragment is attached to the activity.
     */
    @Override
    public void onLoadData() {
        if (baseActivity2 == null) {
            return;
        }

        if (this.isAdded()) {
            baseActivity2.openDialog(BaseActivity.DialogType.QUIT.ordinal());
        }
    }

    /**
     * Confirming quit finishes the activity first and then tells the app manager. Exceptions are
     * reported, and Errors are reported and rethrown.
     */
    private class QuitDialogCallback implements MessageDialogListener {

        @Override
        public void onConfirm() {
            try {
                baseActivity2.finish();
                ((BikeRaceApplication) (baseActivity2.getApplication())).getSoundtrackController().stop();
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(getClass().getName(), "QuitDialog", e);
            } catch (Error e) {
                ErrorReporter.getInstance().reportError(getClass().getName(), "QuitDialog", e);
                throw e;
            }
        }

    }

    /**
     * A dialog is built only while this fragment is attached, no dialog is current and the
     * activity is not closing. Otherwise null is returned. Types not handled here go to the
     * superclass. Every non-null result removes itself from the activity by type when dismissed,
     * so the same type can be opened again.
     */
    @Override
    public Dialog createDialog(int dialogType) {
        Dialog dialog = null;
        if (this.isAdded() && baseActivity2.currentDialog == null && !baseActivity2.isFinishing()) {

            if (dialogType == DialogType.MULTI_SOON.ordinal()) {
                dialog = new ConfirmDialog(this.baseActivity2,
                    getResources().getString(R.string.SinglePlayer_MultiplayerSoonMessage),
                    getString(R.string.General_OK),
                    null);
            } else if (dialogType == DialogType.TELE_SENA.ordinal()) {
                // Billing starts on demand here when onCreateView did not start it, so the buy
                // button has a manager to call.
                if (billingManager == null) {
                    initBilling();
                }

                final TeleSenaManager teleSenaManager = TeleSenaManager.getInstance();
                teleSenaManager.update();
                // Reads the tier when clicked, shows the loading indicator, records the tier on
                // the manager and then requests the matching product. A tier with no product id
                // opens PURCHASE_FAILED and requests nothing.
                OnClickListener buyClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tier = teleSenaManager.getTier();
                        String productId = getTierProductId(tier);
                        if (productId != null) {
                            showPurchaseLoading();
                            teleSenaManager.setPurchasingTier(tier);
                            purchaseProduct(productId, "TeleSenaPopup");
                        } else {
                            baseActivity2.openDialog(DialogType.PURCHASE_FAILED.ordinal());
                        }
                    }
                };

                // The dialog can ask to be repopulated. This is honored only while the activity
                // runs and this fragment is still current and attached.
                TeleSenaDialogListener teleSenaDialogListener = new TeleSenaDialogListener() {
                    @Override
                    public void onRefreshRequested(TeleSenaDialog teleSenaDialog) {
                        if (baseActivity2 == null) {
                            return;
                        }

                        if (baseActivity2.isActivityResumed()
                                && (baseActivity2.getCurrentFragment() == MainMenuFragment.this)
                                && isAdded()) {
                            populateTeleSenaDialog(teleSenaDialog);
                        }
                    }
                };

                TeleSenaDialog teleSenaDialog = new TeleSenaDialog(this.baseActivity2, buyClickListener, teleSenaDialogListener);
                populateTeleSenaDialog(teleSenaDialog);
                dialog = teleSenaDialog;
            } else if (dialogType == DialogType.SPECIAL_PROMOTION_NOT_AVAILABLE.ordinal()) {
                dialog = new ConfirmDialog(this.baseActivity2,
                    AppRemoteConfig.getInstance().getPromotionUnavailableMessage(),
                    getString(R.string.General_OK),
                    new MessageDialogListener() {

                        @Override
                        public void onConfirm() {
                            baseActivity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshSpecialPromotionButton();
                                }
                            });

                        }
                    });
            } else if (dialogType == DialogType.SPECIAL_PROMOTION.ordinal()) {
                // The refresh comes before the bike check. A null bike list returns null at
                // once, without the dismiss listener.
                PromotionManager.refresh();

                final BikeType[] bikeTypes = PromotionManager.getPromotionBikes();
                if (bikeTypes == null) {
                    return dialog;
                }

                switch (PromotionManager.getPromotionType()) {
                    case GOOGLE_STARTER_KIT:
                    if (billingManager == null) {
                        initBilling();
                    }

                    // The third description comes from bikeTypes[2], so a starter kit promotion
                    // must supply at least three bikes.
                    String[]  itemNames = {
                            getString(R.string.Shop_Item_BikeUltraDescription),
                            getString(R.string.Shop_Item_BikeSuperDescription),
                            bikeTypes[2].getDescription(baseActivity2)
                    };

                    // Each bike's first sku is looked up. Bikes with a loaded product add their
                    // micros price to the total and get a padded price string, and the rest keep
                    // an empty price.
                    String[] prices = new String[bikeTypes.length];
                    long totalIndividualPriceUS = 0;
                    for (int i = 0; i < bikeTypes.length; i++) {
                        String sku = bikeTypes[i].getIdentifiers(baseActivity2)[0];
                        prices[i] = "";
                        if (billingManager != null) {
                            ProductInfo product = billingManager.getProduct(sku);
                            if (product != null) {
                                totalIndividualPriceUS += Long.parseLong(product.getMicrosPrice());
                                prices[i] = " " + product.getPrice() + " ";
                            }
                        }
                    }
                    // The summed micros are divided by 1,000,000 and formatted in the device
                    // locale's currency.
                    NumberFormat numberFormatter = NumberFormat.getCurrencyInstance();
                    String totalIndividualPrice = numberFormatter.format(totalIndividualPriceUS / 1000000.0);

                    String sku = getString(R.string.Shop_Item_StarterPack_ID);
                    String totalPrice = "";
                    if (billingManager != null) {
                        ProductInfo product = billingManager.getProduct(sku);
                        if (product != null) {
                            totalPrice = product.getPrice();
                        }
                    }
                    // Always buys the starter pack product, whichever bike tile is shown. The
                    // grant happens later in handleProductPurchased.
                    OnClickListener package8ResultClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String productId = getString(R.string.Shop_Item_StarterPack_ID);
                            purchaseProduct(productId, "StarterKitPopup");
                        }
                    };

                    String starterKitTitle = " " + PromotionManager.getPromotionName() + " ";
                    dialog = new StarterKitDialog(baseActivity2,
                        starterKitTitle.toUpperCase(),
                        sku,
                        bikeTypes,
                        itemNames,
                        prices,
                        totalIndividualPrice,
                        totalPrice,
                        package8ResultClickListener);
                    break;

                    case VALENTINES_DAY:
                    case LUNAR_NEW_YEAR:
                        // These promotions show a single product popup for the first bike. Buying
                        // sends the user to the shop with the promotion offer id, or with the
                        // regular shop offer id when that is null or empty.
                        final BikeType bike = bikeTypes[0];
                        String promoName = PromotionManager.getPromotionName();
                        dialog = new ProductPopupDialog(
                            this.baseActivity2,
                            bike,
                            (promoName),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String identifier = bike.getFirstIdentifier(baseActivity2);
                                    String name = bike.getPromotionOfferId(baseActivity2);
                                    if (name == null || name.isEmpty()) {
                                        name = identifier;
                                    }
                                    openShopActivity(name, bike.ordinal());
                                }
                            },
                            null,
                            false);
                        break;
                    default:
                        break;
                }
            } else if (dialogType == DialogType.PURCHASE_FAILED.ordinal()) {
                dialog = new ConfirmDialog(this.baseActivity2,
                    getResources().getString(R.string.Shop_PurchaseFailed),
                    getString(R.string.General_OK),
                    null);
            } else if (dialogType == DialogType.PURCHASE_CANCELED_BY_USER.ordinal()) {
                dialog = new ConfirmDialog(this.baseActivity2,
                    getResources().getString(R.string.Shop_PurchaseCanceledByUser),
                    getString(R.string.General_OK),
                    null);
            } else if (dialogType == DialogType.FEST_OFFLINE.ordinal()) {
                dialog = new ConfirmDialog(this.baseActivity2,
                    getResources().getString(R.string.Fest_Offline_Text),
                    getString(R.string.General_OK),
                    null);
            } else if (dialogType == DialogType.MAIN_ERROR_MESSAGE.ordinal()) {
                // With no pending message this branch leaves dialog null, so nothing opens.
                if (pendingErrorMessage != null) {
                    dialog = new ConfirmDialog(this.baseActivity2,
                        pendingErrorMessage,
                        getString(R.string.General_OK),
                        null);
                }
            } else if (dialogType == DialogType.MULTI_LOCKED.ordinal()) {
                // The message format gets the required level, the current level and a plural
                // suffix. Example: level 3 gives "s", while level 1 or below gives an empty
                // suffix.
                final int multiplayerLevel = LevelRules.standardRule.value;
                final int currentLevel = GameProgress.getInstance().getLevel();
                final String levelText = (currentLevel > 1) ? "s" : "";

                String msg = String.format(getString(R.string.Multiplayer_Locked),
                    multiplayerLevel,
                    currentLevel,
                    levelText);
                dialog = new ConfirmDialog(this.baseActivity2,
                        msg,
                        getString(R.string.General_OK),
                        null);
            } else if (dialogType == DialogType.DUEL_LOCKED.ordinal()) {
                // The required level comes from remote config instead of LevelRules, and the
                // plural rule is the same as for multiplayer.
                final int duelLevel = AppRemoteConfig.getInstance().getDuelUnlockLevel();
                final int currentLevel = GameProgress.getInstance().getLevel();
                final String levelText = (currentLevel > 1) ? "s" : "";

                String msg = String.format(getString(R.string.Duel_Locked),
                        duelLevel,
                        currentLevel,
                        levelText);
                dialog = new ConfirmDialog(this.baseActivity2,
                        msg,
                        getString(R.string.General_OK),
                        null);
            } else if (dialogType == DialogType.QUIT.ordinal()) {
                    dialog = new ConfirmDialog(this.baseActivity2,
                        getString(R.string.MainMenu_Quit),
                        getString(R.string.General_Yes),
                        getString(R.string.General_No),
                        new QuitDialogCallback(),
                        null);
            } else if (dialogType == DialogType.WOURLD_TOUR_EXTRA_CHANCE.ordinal()) {
                dialog = new WorldCupExtraChanceDialog(this.baseActivity2);
            } else if (dialogType == DialogType.EMERGENCY_LOCK.ordinal()) {
                AppRemoteConfig appRemoteConfig = AppRemoteConfig.getInstance();
                dialog = new ConfirmDialog(this.baseActivity2,
                        appRemoteConfig.getEmergencyLockMessage(),
                        getString(R.string.General_OK),
                        null);
            } else if (dialogType == DialogType.USER_LEVELS_LOCKED.ordinal()) {
                final int currentLevel = GameProgress.getInstance().getLevel();
                // The required level comes from LevelRules.getRule(999). The "s" suffix is added
                // only for English and only when the current level is above 1.
                final int duelLevel = LevelRules.getRule(999).value;
                final String levelText = (currentLevel > 1) && (LanguageManager.getCurrentLanguage() == LanguageManager.Language.ENGLISH) ? "s" : "";

                String msg = getString(R.string.MainMenu_UserLevelLocked,
                    duelLevel,
                    currentLevel,
                    levelText);
                dialog = new ConfirmDialog(this.baseActivity2,
                        msg,
                    getString(R.string.General_OK),
                    null);
            } else if (dialogType == DialogType.CHOOSE_LANGUAGE.ordinal()) {
                // The positive button is labelled only for Japanese. Any other device language
                // leaves languageChoice null.
                String languageChoice = null;
                final LanguageManager.Language language = LanguageManager.getDeviceLanguage();
                switch (language) {
                    case JAPANESE:
                        languageChoice = getString(R.string.japonese);
                        break;

                    default:
                        break;
                }

                final GameProgress progress = GameProgress.getInstance();
                dialog = new ConfirmDialog(this.baseActivity2,
                    getString(R.string.translate_msg),
                    languageChoice,
                    getString(R.string.english),
                    new MessageDialogListener() {
                        // Accepting marks the language chosen and the prompt shown, applies the
                        // device language and restarts the activity through its own intent so the
                        // new locale loads.
                        @Override
                        public void onConfirm() {
                            progress.setLanguageChosen();
                            progress.setLanguagePromptShown();
                            LanguageManager.applyLanguage(language, baseActivity2);
                            baseActivity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    baseActivity2.finish();
                                    startActivity(baseActivity2.getIntent());
                                }
                            });
                        }
                    },
                    new MessageDialogListener() {
                        // Declining only marks the prompt shown. The language stays unchosen, and
                        // checkLanguageChoice will not schedule the prompt again.
                        @Override
                        public void onConfirm() {
                            progress.setLanguagePromptShown();
                        }
                    });
            } else if (dialogType == DialogType.DUEL_OFFLINE.ordinal()) {
                dialog = new ConfirmDialog(this.baseActivity2,
                    getResources().getString(R.string.Duel_Offline_Text),
                    getString(R.string.General_OK),
                    null);
            } else if (dialogType == DialogType.PURCHASE_COMPLETED.ordinal()) {
                String thanksText = getResources().getString(R.string.Shop_PurchaseCompletedThanks);
                dialog = new ConfirmDialog(this.baseActivity2,
                        thanksText,
                        getString(R.string.General_OK),
                        null);
            } else {
                dialog = super.createDialog(dialogType);
            }
        }

        if (dialog != null) {
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (baseActivity2 != null) {
                        baseActivity2.removeDialog(dialogType);
                    }
                }

            });
        }

        return dialog;
    }

    /**
     * Opens the shop at the offer named by the action id, centered on the REGULAR bike.
     */
    @Override
    public boolean processInput(String actionID) {
        int shopCenter = BikeType.REGULAR.ordinal();
        return openShopActivity(actionID, shopCenter);
    }

    /**
     * The extras tell the shop to return to MainActivity in single-player mode with the given
     * offer and center. This activity finishes as the shop starts, and the method always returns
     * true.
     */
    protected boolean openShopActivity(String offerId, int shopCenter) {
        Bundle bundle = new ExtrasBuilder()
            .setReturnToActivity(MainActivity.class)
            .setGameType(GameRenderer.GameType.SINGLE_PLAYER)
            .setShopOfferId(offerId)
            .setShopCenter(shopCenter)
            .getBundle();
        Intent intent = new Intent();
        intent.setClass(this.baseActivity2, ShopActivity.class);
        intent.putExtras(bundle);
        baseActivity2.startActivityAndFinish(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        return true;
    }

    /**
     * Posts to the UI thread. While duel is enabled the container shows, with either the locked
     * overlay and locked listener or the activity's duel listener. Otherwise the container is
     * hidden. A layout without the container is skipped.
     */
    private void refreshDuelButton() {
        if (baseActivity2 == null) {
            return;
        }
        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View duelContainer =
                        rootView.findViewById(R.id.MainMenu_Button_Duel_Container);
                if (duelContainer == null) {
                    return;
                }

                final DuelManager manager = DuelManager.getInstance();
                if (manager.isEnabled()) {
                    final View duelLocked = rootView.findViewById(R.id.MainMenu_Duel_Locked);
                    duelContainer.setVisibility(View.VISIBLE);
                    if (GameProgress.getInstance().isDuelLocked()) {
                        duelContainer.setOnClickListener(duelLockedClickListener);
                        duelLocked.setVisibility(View.VISIBLE);
                    }
                    else {
                        duelContainer.setOnClickListener(baseActivity2.duelClickListener);
                        duelLocked.setVisibility(View.GONE);
                    }
                }
                else {
                    duelContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Applies only when remote config enables the choice, the device language is not English and
     * no language has been chosen. A player at level 0 or below gets the device language applied
     * silently and the activity restarts, returning true. Otherwise the prompt is scheduled once,
     * unless it was already shown.
     */
    private boolean checkLanguageChoice() {
        try {
            final GameProgress progress = GameProgress.getInstance();
            final AppRemoteConfig remoteConfig = AppRemoteConfig.getInstance();

            LanguageManager.Language language = LanguageManager.getDeviceLanguage();

            // Ask user for language
            if (remoteConfig.isLanguageChoiceEnabled() && !language.equals(LanguageManager.Language.ENGLISH) && !progress.isLanguageChosen()) {
                if (progress.getLevel() <= 0) {

                    LanguageManager.applyLanguage(language, baseActivity2);
                    progress.setLanguageChosen();
                    baseActivity2.finish();
                    startActivity(baseActivity2.getIntent());
                    return true;
                }
                else if(!progress.isLanguagePromptShown()) {
                    // Any earlier prompt timer is cancelled first, so there is never more than one
                    // pending. openDialog is then called from the Timer's own thread after 500 ms.
                    TimerUtils.cancelTimer(languageTimer);
                    languageTimer = new Timer();
                    languageTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            baseActivity2.openDialog(DialogType.CHOOSE_LANGUAGE.ordinal());
                            progress.setLanguagePromptShown();
                        }
                    }, 500);
                }
            }
            // False lets onCreateView continue its normal setup. Exceptions are logged and also
            // give false, so a failure here never blocks the menu.
            return false;
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
            return false;
        }
    }
    /**
     * With the remote flag off, only the text is hidden and no timer starts. Otherwise a
     * fixed-rate Timer ticks every second starting at once, and each tick moves to the UI thread.
     * When the fest stops being available, the tick hides the button and cancels its own timer.
     */
    private void startBikeFestCountdown() {
        if (!AppRemoteConfig.getInstance().isBikeFestTimerEnabled()) {
            TextView text = (TextView) rootView.findViewById(R.id.MainMenu_Text_RemainingTime_BikeFest);
            text.setVisibility(View.GONE);
            return;
        }

        bikeFestRemainingTimeText.setVisibility(View.VISIBLE);

        if (bikeFestTimer == null) {
            TimerUtils.cancelTimer(bikeFestTimer);
            bikeFestTimer = new Timer();
            bikeFestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        baseActivity2.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (!FestManager2.getInstance().isAvailable()) {
                                        View bikeFest = rootView.findViewById((R.id.MainMenu_Button_BikeFest));
                                        bikeFest.setVisibility(View.GONE);
                                        if (bikeFestTimer != null){
                                            TimerUtils.cancelTimer(bikeFestTimer);
                                            bikeFestTimer = null;
                                        }
                                        return;
                                    }
                                    // The remaining time is the fest end time minus the Clock's
                                    // current time, formatted by TimeFormatter on each tick.
                                    long releaseTime = FestManager2.getInstance().getEndTime();
                                    long currentTime = Clock.now().getTime();
                                    long remainingTime = releaseTime - currentTime;
                                    bikeFestRemainingTimeText.setText(TimeFormatter.format(remainingTime));
                                } catch (Exception e) {
                                    ErrorReporter.getInstance().reportError(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        //Probably activity.runOnUiThread(..) was called when activity was null, nothing to do
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Ticks every second from the start. While the World Cup runs the text shows the remaining
     * time, and once it stops running the text shows the expired string and the timer cancels
     * itself and sets itself to null.
     */
    private void startWorldCupCountdown() {
        if (this.worldCupTimer == null) {
            TimerUtils.cancelTimer(worldCupTimer);
            this.worldCupTimer = new Timer();
            this.worldCupTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        baseActivity2.runOnUiThread(new Runnable() {
                            public void run() {

                                try {
                                    long remainingTime = WorldCupManager.getInstance().getRemainingTime();
                                    if (WorldCupManager.getInstance().isRunning()) {
                                        if (worldCupTimeText != null) {
                                            worldCupTimeText.setText(TimeFormatter.format(remainingTime));
                                        }
                                    } else {
                                        ((TextView) rootView.findViewById(R.id.MainMenu_Button_WorldCup_Time_Text)).setText(getString(R.string.WorldCupShop_Expired));
                                        if (worldCupTimer != null) {
                                            worldCupTimer.cancel();
                                            worldCupTimer = null;
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorReporter.getInstance().reportError(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        //Probably activity.runOnUiThread(..) was called when activity was null, nothing to do
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Posts to the badge's own queue, so it runs on the UI thread after the view is attached. Any
     * unread multiplayer item switches off the manager's refresh flag.
     */
    private void updateNotificationBadge() {
        if (rootView == null) {
            return;
        }

        final NotificationBadge notificationContainer = (NotificationBadge) rootView.findViewById(R.id.Multiplayer_Button_Notification_Containner);
        if (notificationContainer == null) {
            return;
        }

        notificationContainer.post(new Runnable() {
            @Override
            public void run() {
                MultiplayerManager manager = MultiplayerManager.getInstance();
                int numberNotifications = manager.getNotificationCount();
                notificationContainer.setNumber(numberNotifications);
                if (manager.getUnreadCount() > 0) {
                    manager.setShouldRefresh(false);
                }
            }
        });
    }

    // --------------------------------------- MULTIPLAYER VIEW IMPLEMENTATION ---------------------------------------

    @Override
    public void showMessage(final String msg) {
        // The toast is shown only if the activity is still running when the post executes. Any
        // exception from posting is printed and swallowed.
        try {
            baseActivity2.runOnUiThread(new Runnable() {
                public void run() {
                    if ((baseActivity2 != null) && (baseActivity2.isActivityResumed())) {
                        Toast.makeText(baseActivity2.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception np) {
            np.printStackTrace();
        }
    }

    /**
     * The menu has no game list, so the multiplayer view callbacks here only update the
     * notification badge.
     */
    @Override
    public void setEmptyVisible(boolean isKnockout) {
        updateNotificationBadge();
    }

    @Override
    public void setButtonsState(boolean disabled, boolean knockout) {
    }

    @Override
    public void showGameList(List<MultiplayerGame> games, int leaguePos, int totalLeaguePlayers, boolean fullFestMode, boolean isFestRunning) {
    }

    // --------------------------------------- END MULTIPLAYER VIEW IMPLEMENTATION ---------------------------------------

    @Override
    public void setRefreshing(boolean isEnabled) {
    }

    /**
     * Always false, so the multiplayer manager never treats this screen as waiting for its
     * initialization.
     */
    @Override
    public boolean isMultiplayerReady() {
        // Nothing on start fragment should be waiting for multiplayer manager initialization
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void resetView() {
        updateNotificationBadge();
    }

    /**
     * Both views must exist. The indicator is shown by the Tele Sena buy button and hidden by
     * purchase failures and by a completed consume.
     */
    private void showPurchaseLoading() {
        View loadingIcon = rootView.findViewById(R.id.MainMenu_PurchaseLoading_Icon);
        View loadingText = rootView.findViewById(R.id.MainMenu_PurchaseLoading_Text);

        if ((loadingIcon != null) && (loadingText != null)) {
            loadingIcon.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    private void hidePurchaseLoading() {
        View loadingIcon = rootView.findViewById(R.id.MainMenu_PurchaseLoading_Icon);
        View loadingText = rootView.findViewById(R.id.MainMenu_PurchaseLoading_Text);

        if ((loadingIcon != null) && (loadingText != null)) {
            loadingIcon.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }
}
