/*
 * Runs the duel bike-upgrade screen. When the view is created it reads the player's upgrade timer
 * from the duel manager and picks one of four paths: finish an upgrade whose time has run out,
 * show an upgrade still in progress with a live countdown and a gem-priced finish button, or offer
 * the next level for coins in either the affordable or the unaffordable look. Button listeners
 * call the manager with callback objects. On success those callbacks play light-ring animations
 * that end by replacing this fragment with MainScreen; on failure they raise dialogs that
 * createDialog builds. Shared state is the handler, which ticks the countdown every second until
 * onStop clears it, and animatorSet, which holds the running loop or finishing set so the next
 * animation can cancel it.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.model.UpgradeTimer;

/**
 * Fragment in the duel flow that also answers DuelManager2.DuelFragmentListener calls for enabling
 * the finish button, leaving through the outdated dialog and handling messages. baseActivity2 and
 * rootView come from the base class, and every view or animation method here assumes both are set
 * and that bindViews has already run.
 */
public class UpgradeScreen extends BaseFacebookFragment implements DuelManager2.DuelFragmentListener {

    /**
     * Bike and light-ring images that the idle, success and finish animations move. The two lights
     * rotate and scale, and the white mask only has its alpha animated.
     */
    private ImageView bikeShadow;
    private ImageView bikeImage;
    private ImageView bikeWhiteMask;
    private ImageView bikeLightBig;
    private ImageView bikeLightSmall;

    /**
     * Info frame, stat rows, buttons and sweep-effect views, all looked up once in bindViews and
     * faded out together by hideViews.
     */
    private ImageView frame;
    private TextView frameTitle;
    private TextView frameLevel;
    private ImageView frameTitleIcon;
    private ImageView framePowerIcon;
    private TextView velocityLabel;
    private TextView velocityValue;
    private TextView velocityBonus;
    private ImageView coinIcon;
    private TextView coinLabel;
    private TextView coinValue;
    private TextView coinBonus;
    private ImageView timerIcon;
    private TextView timerLabel;
    private TextView timerValue;
    private ImageView finishButton;
    private TextView finishButtonText;
    private TextView finishButtonValue;
    private ImageView finishButtonRuby;
    private ImageView backButton;
    private TextView backButtonText;
    private ImageView frameEffect;
    private ImageView buttonEffect;

    /**
     * Assigned in onCreateView from DuelManager.getInstance(). Callbacks and listeners use it
     * without a null check, so they must not fire before that point.
     */
    private DuelManager2 duelManager;
    /**
     * Upgrade timer snapshot read once in onCreateView. It supplies the end date, remaining
     * seconds, coin and gem costs and the formatted times.
     */
    private UpgradeTimer upgradeInfo;
    /**
     * Non-null only while a countdown is running. onStop clears it, and updateCountdown stops
     * reposting when it is null.
     */
    private Handler handler;
    /**
     * Set when onStop drops a running countdown, so onStart can start it again.
     */
    private boolean countdownPaused = false;
    /**
     * Holds the idle loop from startIdleAnimations, later replaced by the finish set, so
     * playFinishAnimation can cancel whichever one is running. playSuccessAnimation uses its own
     * local set, which this field never sees.
     */
    private AnimatorSet animatorSet = null;
    /**
     * Endless sweep animators from startEffectAnimations, cancelled when the view is destroyed.
     */
    private ObjectAnimator frameSweepAnimator = null;
    private ObjectAnimator buttonSweepAnimator = null;

    /**
     * Passed to startUpgrade. Success plays the short light burst that returns to MainScreen;
     * failure asks the activity to show the dialog that createDialog maps to this ordinal.
     */
    DuelManager2.DuelUpgradeCallback upgradeCallback = new DuelManager2.DuelUpgradeCallback()
    {
        public void onSuccess() {playSuccessAnimation();}
        public void onFailure() {baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_START_UPGRADE.ordinal());}
    };

    /**
     * Passed to speedUpUpgrade when the player pays gems to finish early. Success runs the same
     * level-up sequence as a normal finish.
     */
    DuelManager2.DuelUpgradeCallback speedUpCallback  = new DuelManager2.DuelUpgradeCallback()
    {
        public void onSuccess() {playFinishAnimation();}
        public void onFailure() { baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_SPEED_UPGRADE.ordinal());}
    };

    /**
     * Passed to finishUpgrade, either from onCreateView when the timer has already expired or from
     * updateCountdown when the remaining time drops below zero.
     */
    DuelManager2.DuelUpgradeCallback finishCallback = new DuelManager2.DuelUpgradeCallback()
    {
        public void onSuccess() {playFinishAnimation();}
        public void onFailure() {baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_FINISH_UPGRADE.ordinal());}
    };

    /**
     * Inflates the layout, binds the views and starts the idle light loop before any state method
     * runs, because those methods and the animations read the bound fields. Any Exception is
     * reported and the screen falls back to MainScreen. An Error is reported and rethrown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before the super call; bindViews and the lookups below all read it.
        rootView = inflater.inflate(R.layout.duel_upgrade_fragment, container,
                false);
        super.onCreateView(inflater, container, savedInstanceState);

        try{
            bindViews();
            startIdleAnimations();

            // The manager must be initialized before getInstance is read and before the player
            // data is used below.
            DuelManager.init();
            duelManager = DuelManager.getInstance();
            upgradeInfo = duelManager.getUpgradeTimer();

            // A non-null end date means an upgrade exists. An expired one is finished right away
            // with the views already fading; otherwise the countdown state is shown.
            if (upgradeInfo.getUpgradeEndDate() != null) // if upgrading
            {
                if (upgradeInfo.isUpgradeFinished()) // if finished upgrade
                {
                    // The controls are faded and their click listeners cleared first, so nothing
                    // can be tapped while finishUpgrade runs.
                    hideViews(150);
                    duelManager.finishUpgrade(finishCallback);
                }
                else
                    showUpgrading();
            }
            else if (duelManager.getCoins()  >= upgradeInfo.getCoinsToUpgrade()) // if can afford upgrade
                showAffordableState();
            else
                showUnaffordableState();

            // When the caller marks that an upgrade has just been started, the success burst plays
            // on top of whichever state was drawn, and this screen then returns to MainScreen.
            Bundle extras = this.getArguments();
            ActivityExtras.ExtrasReader reader = new ActivityExtras.ExtrasReader(extras);
            if (reader.getDuelHasStartedUpgrade())
                playSuccessAnimation();

            // Applies the default font to everything under the upgrade root.
            baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Duel_Upgrade_Root));
            // The back listener is set only here; hideViews clears it again during any transition.
            backButton.setOnClickListener(backClickListener);

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
            if (baseActivity2 != null) {
                // Falls back to the duel main screen so a failure while building this one does not
                // leave an empty container.
                final MainScreen mainScreen = new MainScreen();
                baseActivity2.setFragment(R.id.Duel_Root, mainScreen);
            }
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onCreate", e);
            throw e;
        }
        return rootView;
    }

    /**
     * Restarts a countdown that onStop stopped; a failure is reported instead of crashing.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            if (countdownPaused) {
                countdownPaused = false;
                handler = new Handler();
                updateCountdown();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStart", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStart", e);
            throw e;
        }
    }

    /**
     * Music resumes here only if the window already has focus. Otherwise onFocusChanged resumes it
     * once focus arrives, so both paths are needed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            BikeRaceApplication bikeRaceApplication = (BikeRaceApplication) baseActivity2.getApplication();
            if (baseActivity2.hasWindowFocus()) {
                bikeRaceApplication.getSoundtrackController().play();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onResume", e);
            throw e;
        }
    }

    /**
     * Only delegates to the base class and reports any Exception.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onPause", e);
            throw e;
        }
    }

    /**
     * Drops every pending countdown tick and nulls the handler, so a tick already posted does not
     * repost. onStart restarts a countdown that this method stopped.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
                countdownPaused = true;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onStop", e);
            throw e;
        }
    }

    /**
     * Cancels the endless idle, finish and sweep animators so they stop with the views.
     */
    @Override
    public void onDestroyView() {
        try {
            if (animatorSet != null) {
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
            if (frameSweepAnimator != null)
                frameSweepAnimator.cancel();
            if (buttonSweepAnimator != null)
                buttonSweepAnimator.cancel();
            super.onDestroyView();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroyView", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroyView", e);
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only delegates to the base class and reports any Exception.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "onDestroy", e);
            throw e;
        }
    }

    /**
     * Resumes music when focus returns while the activity is resumed. This covers the case where
     * onResume ran without window focus.
     */
    @Override
    public void onLoginStateChanged(boolean hasFocus) {
        if (baseActivity2 != null
                && baseActivity2.isActivityResumed()
                && hasFocus) {
            ((BikeRaceApplication) baseActivity2.getApplication()).getSoundtrackController().play();
        }
    }

    /**
     * Returns false.
     */
    @Override
    public boolean isMultiplayerReady() { return false; }

    /**
     * Always reports that nothing is loading.
     */
    @Override
    public boolean isPaused() {return false;}

    @Override
    public void showNoInternetError() {}

    /**
     * Replaces this fragment with a fresh MainScreen in the duel container. It does nothing when
     * the fragment is no longer attached to an activity.
     */
    @Override
    public void onLoadData() {
        if (baseActivity2 != null) {
            final MainScreen mainScreen = new MainScreen();
            baseActivity2.setFragment(R.id.Duel_Root, mainScreen);
        }
    }

    /**
     * Used when the player taps start without enough coins. It replaces this screen with
     * DuelNotEnoughCoinsFragment.
     */
    private void performFacebookLogin(){
        final DuelNotEnoughCoinsFragment waitingScreen = new DuelNotEnoughCoinsFragment();
        baseActivity2.setFragment(R.id.Duel_Root, waitingScreen);
    }


    /**
     * Opens NotEnoughRubiesScreen with UPGRADE as the previous screen and the gem shortfall, for
     * example 5 when the cost is 30 and the balance is 25.
     */
    private void showFinishUpgrade(int missingRubies){
        final NotEnoughRubiesScreen duelNotEnoughRubiesFragment = new NotEnoughRubiesScreen();
        DuelActivity.Screen previousScreen = DuelActivity.Screen.UPGRADE;
        Bundle args = new ActivityExtras.ExtrasBuilder().setDuelFragment(previousScreen).setDuelMissingRubies(missingRubies).getBundle();
        duelNotEnoughRubiesFragment.setArguments(args);
        baseActivity2.setFragment(R.id.Duel_Root, duelNotEnoughRubiesFragment);
    }

    /**
     * Returns the root upgrade container, the same view that received the default font in
     * onCreateView.
     */
    @Override
    public View getContentView() {
        return rootView.findViewById(R.id.Duel_Upgrade_Root);
    }

    /**
     * Reports the DUEL background type for this screen.
     */
    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        return BitmapCache.BackgroundType.DUEL;
    }

    @Override
    public void onGameStart() {}

    @Override
    public void onResumeGame() {}

    /**
     * Leaves for MainScreen. hideViews sets the back button's listener to null, so this cannot
     * fire during a transition.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLoadData();
        }
    };

    /**
     * Re-checks the balance at click time instead of trusting the state drawn in onCreateView.
     * Enough coins (for example 500 against a cost of 400) calls startUpgrade with false; fewer
     * coins opens the not-enough-coins screen.
     */
    View.OnClickListener startUpgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (duelManager.getCoins()  >= upgradeInfo.getCoinsToUpgrade())
                duelManager.startUpgrade(upgradeCallback, false);
            else
                performFacebookLogin();
        }
    };

    /**
     * Compares the gem cost with the balance. Cost 30 and balance 40 give -10, so the upgrade is
     * sped up; cost 30 and balance 25 give 5, so the rubies screen opens with 5 missing.
     */
    View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // finish upgrade
            int diffGems = upgradeInfo.getGemCost() - duelManager.getRubies();
            if (diffGems <= 0) {
                duelManager.speedUpUpgrade(speedUpCallback);
            }
            else {
                //diffGems > 0, show not enough rubies stuff
                showFinishUpgrade(diffGems);
            }
        }
    };

    /**
     * Builds the three upgrade failure dialogs by DialogType ordinal and passes any other id to
     * the base class. When the fragment is detached it returns null and attaches no dismiss
     * listener.
     */
    @Override
    public Dialog createDialog(final int id)
    {
        Dialog dialog = null;

        // Confirming any failure dialog refreshes the manager's data and leaves for MainScreen, so
        // the next visit redraws from fresh state.
        ConfirmDialog.MessageDialogListener listener = new ConfirmDialog.MessageDialogListener()
        {
            public void onConfirm()
            {
                duelManager.refresh();
                onLoadData();
            }
        };

        // isAdded is required because getString and the activity context need an attached
        // fragment.
        if (baseActivity2 != null && isAdded())
        {
            if (id == BaseActivity.DialogType.DUEL_FAILED_TO_START_UPGRADE.ordinal())
                dialog = new ConfirmDialog(baseActivity2, String.format("Failed to start bike upgrade. Please try again later."), String.format(getString(R.string.General_OK)), listener);

            else if (id == BaseActivity.DialogType.DUEL_FAILED_TO_SPEED_UPGRADE.ordinal())
                dialog = new ConfirmDialog(baseActivity2, String.format("Failed to speed up bike upgrade. Please try again later."), String.format(getString(R.string.General_OK)), listener);

            else if (id == BaseActivity.DialogType.DUEL_FAILED_TO_FINISH_UPGRADE.ordinal())
                dialog = new ConfirmDialog(baseActivity2, String.format("Failed to finish bike upgrade. Please try again later."), String.format(getString(R.string.General_OK)), listener);
            else
                dialog = super.createDialog(id);
        }

        // On dismiss, the dialog registered under this id is removed from the activity, so the
        // next request builds a fresh one through this method.
        if (dialog != null)
            dialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface aDialog) {

                            baseActivity2.removeDialog(id);
                        }
                    });
        return dialog;
    }

    /**
     * Looks up every view from rootView by id. It must run before any state, stats or animation
     * method, since those dereference these fields without null checks.
     */
    private void bindViews() {
        bikeShadow = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_BikeShadow);
        bikeImage = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_BikeImage);
        bikeWhiteMask = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_BikeWhiteMask);
        bikeLightBig = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_BikeLightBig);
        bikeLightSmall = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_BikeLightSmall);

        frame = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_Frame);
        frameTitle = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameTitle);
        frameLevel = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameLevel);
        frameTitleIcon = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_FrameTitleIcon);
        framePowerIcon = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_FramePowerIcon);
        velocityLabel = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameVelocityLabel);
        velocityValue = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameVelocityValue);
        velocityBonus = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameVelocityBonus);
        coinIcon = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_FrameCoinIcon);
        coinLabel = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameCoinLabel);
        coinValue = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameCoinValue);
        coinBonus = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameCoinBonus);
        timerIcon = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_FrameTimerIcon);
        timerLabel = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameTimerLabel);
        timerValue = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FrameTimerValue);

        finishButton = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_FinishButton);
        finishButtonText = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FinishButtonText);
        finishButtonValue = (TextView) rootView.findViewById(R.id.Duel_Upgrade_FinishButtonValue);
        finishButtonRuby = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_FinishButtonRuby);
        backButton = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_BackButton);
        backButtonText = (TextView) rootView.findViewById(R.id.Duel_Upgrade_BackButtonText);

        frameEffect = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_FrameEffect);
        buttonEffect = (ImageView) rootView.findViewById(R.id.Duel_Upgrade_ButtonEffect);
    }

    /**
     * In-progress state: green frame, UPGRADING title, and the level number hidden by a near-zero
     * horizontal text scale plus zero alpha. It then starts the once-a-second countdown, swaps the
     * button to the gem-priced finish action and starts both sweep effects.
     */
    private void showUpgrading() {
        frame.setImageDrawable(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_upgrade_info_frame_green));
        frameTitle.setText("UPGRADING ");
        frameTitle.setAlpha(1.0f);
        frameLevel.setTextScaleX(0.01f);
        frameLevel.setAlpha(0.0f);

        updateStats();
        startCountdown();
        showFinishNowButton();
        startEffectAnimations(true);
    }

    /**
     * Idle state with enough coins. The title shows the next level, for example " 5 " when
     * getBikeLevel returns 4, alongside the static upgrade duration and the coin-priced start
     * button. Only the button sweep runs.
     */
    private void showAffordableState() {
        frame.setImageDrawable(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_upgrade_info_frame_brown));
        frameTitle.setText("LEVEL ");
        frameTitle.setAlpha(0.5f);
        frameLevel.setTextScaleX(1.0f);
        frameLevel.setAlpha(1.0f);
        frameLevel.setText(" " + String.valueOf(duelManager.getBikeLevel()+1) + " ");

        updateStats();
        showTakesDuration();
        showStartUpgradeButton();
        startEffectAnimations(false);
    }

    /**
     * Idle state when coins fall short. The drawn screen is the same as the affordable one; the
     * shortfall is handled only when the start button is tapped.
     */
    private void showUnaffordableState() {
        frame.setImageDrawable(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_upgrade_info_frame_brown));
        frameTitle.setText("LEVEL ");
        frameTitle.setAlpha(0.5f);
        frameLevel.setTextScaleX(1.0f);
        frameLevel.setAlpha(1.0f);
        frameLevel.setText(" " + String.valueOf(duelManager.getBikeLevel()+1) + " ");

        updateStats();
        showTakesDuration();
        showStartUpgradeButton();
        startEffectAnimations(false);
    }

    /**
     * Shows the current speed and coin reward with the gain of the next level. Next-level speed
     * 120 against 100 gives "+20". Next coin reward 60 against 50 gives a bonus of 10, and 10 / 50
     * * 100 gives "+20%". A gain of zero or less hides the bonus label.
     */
    private void updateStats() {
        //calculate bonuses
        long velocityBonusValue = duelManager.stats.getVelocityForLevel(duelManager.getBikeLevel() + 1) - duelManager.stats.getVelocityValue();
        long coinBonusValue = upgradeInfo.getCoinsPot() - duelManager.getMaxCoins();

        // update velocity
        velocityValue.setText(String.valueOf(duelManager.stats.getVelocityValue()) + " ");
        if (velocityBonusValue > 0) {
            velocityBonus.setVisibility(View.VISIBLE);
            velocityBonus.setText("+" + velocityBonusValue + " ");
        }
        else
            velocityBonus.setVisibility(View.GONE);

        // update coins
        coinValue.setText(String.valueOf(duelManager.getMaxCoins()) + " " );
        if (coinBonusValue > 0) {
            coinBonus.setVisibility(View.VISIBLE);
            // The float division keeps the fraction before the int cast truncates it. A current
            // reward of 0 makes the quotient infinite, and the cast then yields Integer.MAX_VALUE.
            int percent = (int)(((float)coinBonusValue / (float) duelManager.getMaxCoins()) * 100.0f);
            coinBonus.setText("+" + percent + "% ");
        }
        else
            coinBonus.setVisibility(View.GONE);
    }

    /**
     * Creates the handler bound to the calling thread's looper and draws the first tick right
     * away. updateCountdown then reschedules itself every second.
     */
    private void startCountdown() {
        timerLabel.setText("Upgrades in ");
        timerLabel.setAlpha(1.0f);

        handler = new Handler();
        updateCountdown();
    }

    /**
     * Idle rows show the full upgrade length once, without a countdown; the dimmer label alpha
     * marks it as informational.
     */
    private void showTakesDuration() {
        timerLabel.setText("Upgrade takes ");
        timerLabel.setAlpha(0.55f);

        String durationText = upgradeInfo.getFormattedUpgradeTime(false);
        timerValue.setText(durationText);
    }

    /**
     * Switches the button to the gem finish action. The gem cost set here is rewritten on every
     * countdown tick.
     */
    private void showFinishNowButton() {
        finishButtonText.setText(" FINISH NOW ");
        finishButtonRuby.setImageDrawable(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_icon_ruby));

        String rubyText = " " + upgradeInfo.getGemCost() + " ";
        finishButtonValue.setText(rubyText);

        finishButton.setOnClickListener(finishListener);
    }

    /**
     * Switches the button to the coin start action, with the coin icon and the upgrade price.
     */
    private void showStartUpgradeButton() {
        finishButtonText.setText(" START UPGRADE ");
        finishButtonRuby.setImageDrawable(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_icon_coin));

        String coinText = " " + upgradeInfo.getCoinsToUpgrade() + " ";
        finishButtonValue.setText(coinText);

        finishButton.setOnClickListener(startUpgradeListener);
    }

    /**
     * One countdown tick. If fewer than zero seconds remain it asks the manager to finish and
     * stops scheduling. Otherwise it redraws the remaining time and gem cost and posts itself
     * again in 1000 ms.
     */
    private void updateCountdown() {
        if (upgradeInfo.getRemainingSeconds() < 0) {
            duelManager.finishUpgrade(finishCallback);
            timerValue.setText("");
            handler = null;
            return;
        }

        String durationText = upgradeInfo.getFormattedRemainingTime(false);
        timerValue.setText(durationText);

        String rubyText = " " + (upgradeInfo.getGemCost()) + " ";
        finishButtonValue.setText(rubyText);

        // A null handler means onStop has run, so the tick chain ends here.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A delayed tick redraws only while the activity is started, this fragment is
                    // still the current one and it is attached. Any other case drops the chain
                    // silently.
                    if (baseActivity2 != null
                            && baseActivity2.isStarted()
                            && baseActivity2.getCurrentFragment() == UpgradeScreen.this
                            && isAdded()) {
                        updateCountdown();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Starts endless 1500 ms sweeps that slide effect images across the frame or button. True adds
     * the frame sweep, used only in the in-progress state, after cancelling any frame-effect view
     * animation.
     */
    private void startEffectAnimations(boolean finalAnimation) {
        Resources resources = baseActivity2.getResources();

        if (finalAnimation) {
            frameEffect.animate().cancel();
            float frameWidth = resources.getDimension(R.dimen.Duel_Upgrade_Frame_Width);
            float frameEffectWidth = resources.getDimension(R.dimen.Duel_Upgrade_FrameEffect_Width);
            // The frame sweep travels the frame width plus two effect widths, for example 300 + 2
            // * 40 = 380 px, before restarting from 0.
            float totalFrameEffectTrip = frameWidth + (frameEffectWidth * 2.0f);

            ObjectAnimator frameTranslateXAnimation = new ObjectAnimator();
            frameTranslateXAnimation = ObjectAnimator.ofFloat(frameEffect, "translationX", 0.0f,
                    totalFrameEffectTrip);
            frameTranslateXAnimation.setDuration(1500);
            frameTranslateXAnimation.setInterpolator(new EasingInterpolator(Ease.LINEAR));
            frameTranslateXAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            frameTranslateXAnimation.setRepeatMode(ObjectAnimator.RESTART);
            frameTranslateXAnimation.start();
            frameSweepAnimator = frameTranslateXAnimation;
        }

        float buttonWidth = resources.getDimension(R.dimen.Duel_Upgrade_FinishButton_Width);
        float buttonEffectWidth = resources.getDimension(R.dimen.Duel_Upgrade_FinishButtonEffect_Width);
        // The button sweep travels the button width plus three effect widths, for example 200 + 3
        // * 30 = 290 px per 1500 ms pass.
        float totalButtonEffectTrip = buttonWidth + (buttonEffectWidth * 3.0f);

        ObjectAnimator buttonTranslateXAnimation = new ObjectAnimator();
        buttonTranslateXAnimation = ObjectAnimator.ofFloat(buttonEffect, "translationX", 0.0f,
                totalButtonEffectTrip);
        buttonTranslateXAnimation.setDuration(1500);
        buttonTranslateXAnimation.setInterpolator(new EasingInterpolator(Ease.LINEAR));
        buttonTranslateXAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        buttonTranslateXAnimation.setRepeatMode(ObjectAnimator.RESTART);
        buttonTranslateXAnimation.start();
        buttonSweepAnimator = buttonTranslateXAnimation;
    }

    /**
     * Endless idle motion for the light rings: the big ring turns once every 20 s, the small ring
     * once every 16 s, and the small ring also pulses to 0.9 scale and back every 2 s through
     * REVERSE mode. The set is kept in animatorSet so the finish sequence can cancel it.
     */
    private void startIdleAnimations() {
        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator bigLightRotation = ObjectAnimator.ofFloat(bikeLightBig, "rotation", 0.0f, 360.0f);
                bigLightRotation.setDuration(20000);
                bigLightRotation.setRepeatMode(ObjectAnimator.RESTART);
                bigLightRotation.setRepeatCount(ObjectAnimator.INFINITE);
                bigLightRotation.setInterpolator(new EasingInterpolator(Ease.LINEAR));

                ObjectAnimator smallLightRotation = ObjectAnimator.ofFloat(bikeLightSmall, "rotation", 0.0f, 360.0f);
                smallLightRotation.setDuration(16000);
                smallLightRotation.setRepeatMode(ObjectAnimator.RESTART);
                smallLightRotation.setRepeatCount(ObjectAnimator.INFINITE);
                smallLightRotation.setInterpolator(new EasingInterpolator(Ease.LINEAR));

                ObjectAnimator smallLightScaleX = ObjectAnimator.ofFloat(bikeLightSmall, "scaleX", 0.9f);
                smallLightScaleX.setDuration(2000);
                smallLightScaleX.setRepeatMode(ObjectAnimator.REVERSE);
                smallLightScaleX.setRepeatCount(ObjectAnimator.INFINITE);
                smallLightScaleX.setInterpolator(new EasingInterpolator(Ease.LINEAR));

                ObjectAnimator smallLightScaleY = ObjectAnimator.ofFloat(bikeLightSmall, "scaleY", 0.9f);
                smallLightScaleY.setDuration(2000);
                smallLightScaleY.setRepeatMode(ObjectAnimator.REVERSE);
                smallLightScaleY.setRepeatCount(ObjectAnimator.INFINITE);
                smallLightScaleY.setInterpolator(new EasingInterpolator(Ease.LINEAR));

                animatorSet = new AnimatorSet();
                animatorSet.playTogether(bigLightRotation, smallLightRotation, smallLightScaleX, smallLightScaleY);
                animatorSet.start();
            }
        });
    }

    /**
     * Short burst after an upgrade starts. It fades the controls in 150 ms, grows the big ring to
     * 1.6 and the small ring to 1.4 over one second, and returns to MainScreen when the set ends.
     * The set is local, so the animatorSet field keeps pointing at the idle loop.
     */
    private void playSuccessAnimation () {
        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideViews(150);

                final long totalTime = 1000;
                ObjectAnimator bigLightScaleX = ObjectAnimator.ofFloat(bikeLightBig, "scaleX", 1.6f);
                bigLightScaleX.setDuration(totalTime);
                bigLightScaleX.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                ObjectAnimator bigLightScaleY = ObjectAnimator.ofFloat(bikeLightBig, "scaleY", 1.6f);
                bigLightScaleY.setDuration(totalTime);
                bigLightScaleY.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                ObjectAnimator smallLightScaleX = ObjectAnimator.ofFloat(bikeLightSmall, "scaleX", 1.4f);
                smallLightScaleX.setDuration(totalTime);
                smallLightScaleX.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                ObjectAnimator smallLightScaleY = ObjectAnimator.ofFloat(bikeLightSmall, "scaleY", 1.4f);
                smallLightScaleY.setDuration(totalTime);
                smallLightScaleY.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(bigLightScaleX, bigLightScaleY, smallLightScaleX, smallLightScaleY);
                animatorSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onLoadData();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
                animatorSet.start();
            }
        });


    }

    /**
     * Level-up sequence used by both a normal finish and a paid speed-up. It ends with a manager
     * refresh and a MainScreen that is told the upgrade finished.
     */
    private void playFinishAnimation() {
        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Listeners are removed before cancel because cancelling an AnimatorSet also
                // reports an end to its listeners. Without this, a previous finish set would
                // navigate away early.
                if (animatorSet != null) {
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                }

                // Hides the controls and starts the level-number animation before the light
                // sequence begins.
                animateLevelUp();
                float whileMaskAlpha = 0.15f;
                long flashInTime = 5000;
                long flashOutTime = 3000;
                ObjectAnimator flashInAnimator = ObjectAnimator.ofFloat(bikeWhiteMask, "alpha", 1.0f);
                flashInAnimator.setDuration(flashInTime);
                flashInAnimator.setInterpolator(new EasingInterpolator(Ease.CUBIC_OUT));

                ObjectAnimator flashOutAnimator = ObjectAnimator.ofFloat(bikeWhiteMask, "alpha", whileMaskAlpha);
                flashOutAnimator.setDuration(flashOutTime);
                flashOutAnimator.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));

                AnimatorSet flashSet = new AnimatorSet();
                // The white mask fades up to full alpha and then back down to 0.15, one after the
                // other.
                flashSet.playSequentially(flashInAnimator, flashOutAnimator);
                flashSet.start();

                // First phase: for 3000 ms the rings spin toward 720 and 900 degrees while
                // shrinking to 0.3 scale.
                final long totalTime = 3000;

                ObjectAnimator bigRotation = ObjectAnimator.ofFloat(bikeLightBig, "rotation", 720.0f);
                bigRotation.setDuration(totalTime);
                bigRotation.setInterpolator(new EasingInterpolator(Ease.CUBIC_IN));

                ObjectAnimator smallRotation = ObjectAnimator.ofFloat(bikeLightSmall, "rotation", 900.0f);
                smallRotation.setDuration(totalTime);
                smallRotation.setInterpolator(new EasingInterpolator(Ease.CUBIC_IN));

                ObjectAnimator bigScaleX = ObjectAnimator.ofFloat(bikeLightBig, "scaleX", 0.3f);
                bigScaleX.setDuration(totalTime);
                bigScaleX.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                ObjectAnimator bigScaleY = ObjectAnimator.ofFloat(bikeLightBig, "scaleY", 0.3f);
                bigScaleY.setDuration(totalTime);
                bigScaleY.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                ObjectAnimator smallScaleX = ObjectAnimator.ofFloat(bikeLightSmall, "scaleX", 0.3f);
                smallScaleX.setDuration(totalTime);
                smallScaleX.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                ObjectAnimator smallScaleY = ObjectAnimator.ofFloat(bikeLightSmall, "scaleY", 0.3f);
                smallScaleY.setDuration(totalTime);
                smallScaleY.setInterpolator(new EasingInterpolator(Ease.QUAD_IN));

                final long appendedTime = 1500;

                // Second phase, delayed by the full first phase: the rings restart rotation from 0
                // to 90 and 120 degrees, drop to 0.1 alpha and grow back to 1.6 and 1.3 scale over
                // 1500 ms. The whole set therefore ends 4500 ms after it starts.
                ObjectAnimator changeCircleAlpha = ObjectAnimator.ofFloat(bikeLightBig, "rotation", 0.0f, 90.0f);
                changeCircleAlpha.setStartDelay(totalTime);
                changeCircleAlpha.setDuration(appendedTime);
                changeCircleAlpha.setInterpolator(new EasingInterpolator(Ease.CUBIC_OUT));

                ObjectAnimator changeMaskAlpha = ObjectAnimator.ofFloat(bikeLightSmall, "rotation", 0.0f, 120.0f);
                changeMaskAlpha.setStartDelay(totalTime);
                changeMaskAlpha.setDuration(appendedTime);
                changeMaskAlpha.setInterpolator(new EasingInterpolator(Ease.CUBIC_OUT));

                ObjectAnimator changeMaskImageAlpha = ObjectAnimator.ofFloat(bikeLightBig, "alpha", 0.1f);
                changeMaskImageAlpha.setStartDelay(totalTime);
                changeMaskImageAlpha.setDuration(appendedTime);
                changeMaskImageAlpha.setInterpolator(new EasingInterpolator(Ease.CUBIC_OUT));

                ObjectAnimator changeOtherImageAlpha = ObjectAnimator.ofFloat(bikeLightSmall, "alpha", 0.1f);
                changeOtherImageAlpha.setStartDelay(totalTime);
                changeOtherImageAlpha.setDuration(appendedTime);
                changeOtherImageAlpha.setInterpolator(new EasingInterpolator(Ease.CUBIC_OUT));


                ObjectAnimator bigScaleXMask = ObjectAnimator.ofFloat(bikeLightBig, "scaleX", 1.6f);
                bigScaleXMask.setStartDelay(totalTime);
                bigScaleXMask.setDuration(appendedTime);
                bigScaleXMask.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));

                ObjectAnimator bigScaleYMask = ObjectAnimator.ofFloat(bikeLightBig, "scaleY", 1.6f);
                bigScaleYMask.setStartDelay(totalTime);
                bigScaleYMask.setDuration(appendedTime);
                bigScaleYMask.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));

                ObjectAnimator smallScaleXMask = ObjectAnimator.ofFloat(bikeLightSmall, "scaleX", 1.3f);
                smallScaleXMask.setStartDelay(totalTime);
                smallScaleXMask.setDuration(appendedTime);
                smallScaleXMask.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));

                ObjectAnimator smallScaleYMask = ObjectAnimator.ofFloat(bikeLightSmall, "scaleY", 1.3f);
                smallScaleYMask.setStartDelay(totalTime);
                smallScaleYMask.setDuration(appendedTime);
                smallScaleYMask.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));

                // Stored in the field so a later call can cancel this set before it navigates.
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(bigRotation, smallRotation, smallScaleX, smallScaleY,
                        bigScaleX, bigScaleY, changeCircleAlpha, changeMaskAlpha, changeMaskImageAlpha,
                        changeOtherImageAlpha, bigScaleXMask, bigScaleYMask, smallScaleXMask, smallScaleYMask);
                animatorSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Refreshes the manager before building MainScreen so the next screen
                        // reads the new level. The null check covers an activity that went away
                        // during the 4.5 s animation.
                        duelManager.refresh();
                        MainScreen nextScreen = new MainScreen();
                        nextScreen.setArguments(new ActivityExtras.ExtrasBuilder()
                                .setDuelHasFinishedUpgrade(true)
                                .getBundle());
                        if (baseActivity2 != null)
                            baseActivity2.setFragment(R.id.Duel_Root, nextScreen);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
                animatorSet.start();
            }
        });
    }

    /**
     * Fades every frame, stat and button view to zero alpha over the given duration and clears
     * both button listeners, so no action can start during a transition. The views stay laid out
     * and visible in terms of visibility, only transparent.
     */
    private void hideViews(long duration) {
        //alpha to 0
        frame.animate().alpha(0.0f).setDuration(duration).start();
        framePowerIcon.animate().alpha(0.0f).setDuration(duration).start();
        velocityLabel.animate().alpha(0.0f).setDuration(duration).start();
        velocityValue.animate().alpha(0.0f).setDuration(duration).start();
        velocityBonus.animate().alpha(0.0f).setDuration(duration).start();
        coinIcon.animate().alpha(0.0f).setDuration(duration).start();
        coinLabel.animate().alpha(0.0f).setDuration(duration).start();
        coinValue.animate().alpha(0.0f).setDuration(duration).start();
        coinBonus.animate().alpha(0.0f).setDuration(duration).start();
        timerIcon.animate().alpha(0.0f).setDuration(duration).start();
        timerLabel.animate().alpha(0.0f).setDuration(duration).start();
        timerValue.animate().alpha(0.0f).setDuration(duration).start();
        finishButton.animate().alpha(0.0f).setDuration(duration).start();
        finishButtonText.animate().alpha(0.0f).setDuration(duration).start();
        finishButtonValue.animate().alpha(0.0f).setDuration(duration).start();
        finishButtonRuby.animate().alpha(0.0f).setDuration(duration).start();
        backButton.animate().alpha(0.0f).setDuration(duration).start();
        backButtonText.animate().alpha(0.0f).setDuration(duration).start();
        frameEffect.animate().alpha(0.0f).setDuration(duration).start();
        buttonEffect.animate().alpha(0.0f).setDuration(duration).start();

        //clear button listeners
        finishButton.setOnClickListener(null);
        backButton.setOnClickListener(null);

        frameTitle.animate().alpha(0.0f).setDuration(duration).start();
        frameTitleIcon.animate().alpha(0.0f).setDuration(duration).start();
        frameLevel.animate().alpha(0.0f).setDuration(duration).start();
    }

    /**
     * Animates the level label over the hidden frame. After the 150 ms fade the title, level and
     * icon move to the frame's bottom edge and reappear showing the current level. About 2.4 s
     * later the number squashes, changes to one level higher and springs back.
     */
    private void animateLevelUp() {
        hideViews(150);
        // This reuses the frameLevel animator that hideViews just started, replacing its alpha run
        // and attaching this listener. The listener stays on that animator until it is cleared.
        frameLevel.animate().alpha(0.0f).setDuration(150).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                frameTitle.setText("LEVEL ");
                frameTitle.setAlpha(0.5f);

                frameLevel.setTextScaleX(1.0f);
                frameLevel.setAlpha(1.0f);
                frameLevel.setText("  " + duelManager.getBikeLevel() + "  ");
                RelativeLayout.LayoutParams params;

                params = (RelativeLayout.LayoutParams) frameTitle.getLayoutParams();
                // Each view's top alignment rule is swapped for bottom alignment to the frame,
                // which moves the label group to the frame's lower edge for the level-up display.
                params.removeRule(RelativeLayout.ALIGN_TOP);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.Duel_Upgrade_Frame);
                frameTitle.setLayoutParams(params);
                frameTitle.setVisibility(View.VISIBLE);

                params = (RelativeLayout.LayoutParams) frameLevel.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_TOP);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.Duel_Upgrade_Frame);
                frameLevel.setLayoutParams(params);
                frameLevel.setVisibility(View.VISIBLE);

                params = (RelativeLayout.LayoutParams) frameTitleIcon.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_TOP);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.Duel_Upgrade_Frame);
                frameTitleIcon.setLayoutParams(params);
                frameTitleIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });

        ObjectAnimator frameTitleAlpha = new ObjectAnimator();
        // These 200 ms fades bring the title, level and icon back after the repositioning. The
        // whole set is delayed by 300 ms so they start after the 150 ms hide has ended.
        frameTitleAlpha = ObjectAnimator.ofFloat(frameTitle, "alpha", 0.5f).setDuration(200);
        ObjectAnimator frameLevelAlpha = new ObjectAnimator();
        frameLevelAlpha = ObjectAnimator.ofFloat(frameLevel, "alpha", 1.0f).setDuration(200);
        ObjectAnimator frameIconAlpha = new ObjectAnimator();
        frameIconAlpha = ObjectAnimator.ofFloat(frameTitleIcon, "alpha", 1.0f).setDuration(200);

        ObjectAnimator levelUpAnimation = new ObjectAnimator();
        // Squashes the level number to 0.15 vertical scale over 500 ms. With the set's 300 ms
        // delay it starts 2400 ms after this method is called.
        levelUpAnimation = ObjectAnimator.ofFloat(frameLevel, "scaleY", 0.15f);
        levelUpAnimation.setStartDelay(2100);
        levelUpAnimation.setDuration(500);
        levelUpAnimation.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
        levelUpAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The number shown changes from getBikeLevel to one higher while the label is
                // squashed, so the swap is hidden before it springs back.
                int newLevel = duelManager.getBikeLevel() + 1;
                frameLevel.setText("  " + newLevel + "  ");
                // setListener(null) clears the repositioning listener attached earlier on the same
                // view animator. Without it, that code would run again when this spring ends.
                frameLevel.animate().scaleY(1.15f).setDuration(1000).setInterpolator(new EasingInterpolator(Ease.ELASTIC_OUT)).setListener(null).start();

                // The title icon bursts outward to 1.4 scale while fading away.
                frameTitleIcon.animate().alpha(0.0f).scaleX(1.4f).scaleY(1.4f).setDuration(350).start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });
        levelUpAnimation.setInterpolator(new EasingInterpolator(Ease.CUBIC_OUT));

        // All four animators start together once the 300 ms set delay has passed.
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(frameTitleAlpha, frameLevelAlpha, frameIconAlpha, levelUpAnimation);
        animationSet.setStartDelay(300);
        animationSet.start();
    }

    /**
     * Listener hook that turns off the finish or start button.
     */
    @Override
    public void onLoadingStarted() {
        setFinishButtonEnabled(false);
    }

    /**
     * Listener hook that turns the finish or start button back on.
     */
    @Override
    public void onLoadingFinished() {
        setFinishButtonEnabled(true);
    }

    /**
     * Casts the host to DuelActivity, so it only works while this fragment sits inside that
     * activity.
     */
    @Override
    public void closeDuel() {
        ((DuelActivity)baseActivity2).showOutdatedDialog();
    }

    /**
     * Posts to the UI thread so the listener hooks can be called from any thread. runOnUiThread
     * runs at once when the caller is already on the UI thread.
     */
    private void setFinishButtonEnabled(final boolean enabled) {
        this.baseActivity2.runOnUiThread(new Runnable() {
            public void run() {
                UpgradeScreen.this.finishButton.setEnabled(enabled);
            }
        });
    }

    /**
     * Returns false for every event.
     */
    @Override
    public boolean processInput(String eventData) {
        return false;
    }
}
