/*
 * Tells the player they lack coins for a bike upgrade and offers to fill the pot with rubies
 * instead. onCreateView reads the manager's upgrade timer, binds the views and fills in the
 * missing-coin and ruby-cost labels. Tapping start either opens NotEnoughRubiesScreen when rubies
 * fall short, or chains two manager calls: fillPot, then startUpgrade when that succeeds, then
 * UpgradeScreen with a started flag. A failure at either step opens a dialog type that
 * createDialog turns into a confirm dialog. Confirming that dialog, like pressing the back button,
 * goes to a new UpgradeScreen through onLoadData.
 */
package com.dorrevo.bikerace.duel.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Of the listener callbacks, onLoadingStarted and onLoadingFinished control the start button,
 * onLoadData navigates away and closeDuel shows the outdated dialog; the others are empty or
 * return false.
 */
public class DuelNotEnoughCoinsFragment extends BaseFacebookFragment implements DuelManager2.DuelFragmentListener {

    /**
     * Supplies the coin price of the upgrade, which updateLabels compares with the coins held.
     */
    private UpgradeTimer league;
    private DuelManager2 duelManager;

    private TextView titleText;
    private ImageView backButton;
    private View captionView;
    private TextView captionText;
    private ImageView captionCoinIcon;
    private TextView captionCoinValue;
    private TextView captionSecondText;
    private ImageView startButton;
    private TextView startButtonText;
    private ImageView startButtonRubyIcon;
    private TextView startButtonValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.duel_not_enough_coins_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // An Exception during setup is reported and the activity backs out of the screen; an Error
        // is reported and then rethrown.
        try {

            duelManager = DuelManager.getInstance().getDuelManager();
            league = duelManager.getUpgradeTimer();

            // View lookup has to come before updateLabels and the back-button wiring, because both
            // use the fields it sets.
            performFacebookLogin();
            updateLabels();

            baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Duel_NotEnoughCoins_Root));
            backButton.setOnClickListener(backClickListener);

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            if (baseActivity2 != null)
                baseActivity2.onBackPressed();
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            throw e;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
            throw e;
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
            // Music only starts here when the activity window has focus; onLoginStateChanged
            // starts it after a login.
            if (baseActivity2.hasWindowFocus()) {
                application.getSoundtrackController().play();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
            throw e;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
            throw e;
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
            throw e;
        }
    }

    @Override
    public void onLoginStateChanged(boolean login) {
        if (baseActivity2 != null) {
            // Plays the soundtrack only for a login, and only while the activity is resumed.
            if (baseActivity2.isActivityResumed()) {
                if (login) {
                    BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
                    application.getSoundtrackController().play();
                }
            }
        }
    }

    @Override
    public void onLoadData() {
        // Always opens a new UpgradeScreen rather than going back to a stored screen; the back
        // button and both failure dialogs come here.
        if (baseActivity2 != null) {
            UpgradeScreen picker = new UpgradeScreen();
            baseActivity2.setFragment(R.id.Duel_Root, picker);
        }
    }

    @Override
    public View getContentView() {
        return rootView.findViewById(R.id.Duel_NotEnoughCoins_Root);
    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        return BitmapCache.BackgroundType.DUEL;
    }

    /**
     * The disabled state is dimmed to 40% and also loses its click listener, so taps do nothing;
     * enabling it restores startClickListener.
     */
    private void setStartButtonEnabled(boolean enabled) {
        if (enabled) {
            startButton.setAlpha(1f);
            startButton.setOnClickListener(startClickListener);
        } else {
            startButton.setAlpha(.4f);
            startButton.setOnClickListener(null);
        }
    }

    @Override
    public void onLoadingStarted() {
        // Blocks taps on start while the manager reports that it is loading.
        setStartButtonEnabled(false);
    }

    @Override
    public void onLoadingFinished() {
        setStartButtonEnabled(true);
    }

    @Override
    public void closeDuel() {
        ((DuelActivity) baseActivity2).showOutdatedDialog();
    }

    @Override
    public Dialog createDialog(final int dialogType) {
        Dialog dialog = null;

        // Returns null when the fragment is not attached, because building the dialog needs the
        // activity and getString.
        if (baseActivity2 == null || !isAdded()) {
            return dialog;
        }

        // Both failure dialogs share this listener, so confirming either one leaves for
        // UpgradeScreen.
        ConfirmDialog.MessageDialogListener confirmListener = new ConfirmDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                onLoadData();
            }
        };

        // Dialog types are compared by ordinal, the same values that potListener and
        // upgradeListener pass to openDialog.
        if (dialogType == BaseActivity.DialogType.DUEL_FAILED_TO_FILL_POT.ordinal()) {
            dialog = new ConfirmDialog(baseActivity2, String.format("Failed to fill pot. Please try again later."), String.format(getString(R.string.General_OK)), confirmListener);
        } else if (dialogType == BaseActivity.DialogType.DUEL_FAILED_TO_START_UPGRADE.ordinal()) {
            dialog = new ConfirmDialog(baseActivity2, String.format("Failed to start bike upgrade. Please try again later."), String.format(getString(R.string.General_OK)), confirmListener);
        } else {
            dialog = super.createDialog(dialogType);
        }

        if (dialog != null) {
            // On dismiss, the activity removes the dialog under the same type id it was opened
            // with.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    baseActivity2.removeDialog(dialogType);
                }
            });
        }

        return dialog;
    }

    /**
     * Only looks up the layout's views and stores them in fields; listeners and text are set
     * elsewhere.
     */
    private void performFacebookLogin() {
        titleText = (TextView) rootView.findViewById(R.id.Duel_NotEnoughCoins_Title);

        backButton = (ImageView) rootView.findViewById(R.id.Duel_NotEnoughCoins_BackButton);

        captionView = rootView.findViewById(R.id.Duel_NotEnoughCoins_Caption);

        captionText = (TextView) rootView.findViewById(R.id.Duel_NotEnoughCoins_Caption1);

        captionCoinIcon = (ImageView) rootView.findViewById(R.id.Duel_NotEnoughCoins_CaptionCoin);
        captionCoinValue = (TextView) rootView.findViewById(R.id.Duel_NotEnoughCoins_CaptionCoinValue);

        captionSecondText = (TextView) rootView.findViewById(R.id.Duel_NotEnoughCoins_Caption2);

        startButton = (ImageView) rootView.findViewById(R.id.Duel_NotEnoughCoins_StartButton);
        startButtonText = (TextView) rootView.findViewById(R.id.Duel_NotEnoughCoins_StartButtonText);
        startButtonRubyIcon = (ImageView) rootView.findViewById(R.id.Duel_NotEnoughCoins_StartButtonRuby);
        startButtonValue = (TextView) rootView.findViewById(R.id.Duel_NotEnoughCoins_StartButtonValue);
    }

    private void updateLabels() {
        // Coins still missing are the price, cast to int, minus the coins held: a price of 500
        // with 320 held shows " 180 ". When nothing is missing, the label keeps its layout text.
        int coins = (int) league.getCoinsToUpgrade() - duelManager.getCoins();
        if (coins > 0)
            captionCoinValue.setText(" " + coins + " ");

        // The ruby cost of filling the pot is written only when it is positive.
        int rubies = duelManager.getPotFillCost();
        if (rubies > 0)
            startButtonValue.setText(" " + rubies + " ");

        // Start is enabled whatever the amounts are; affordability is checked only when start is
        // tapped.
        setStartButtonEnabled(true);
    }

    @Override
    public void showNoInternetError() {
    }

    @Override
    public boolean processInput(String input) {
        return false;
    }

    @Override
    public boolean isMultiplayerReady() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onGameStart() {
    }

    @Override
    public void onResumeGame() {
    }

    /**
     * Back does not return to the previous screen; it goes through onLoadData to a new
     * UpgradeScreen.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onLoadData();
        }
    };

    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rubies still needed: a cost of 30 with 12 held gives 18 and opens
            // NotEnoughRubiesScreen, while 0 or less means the pot can be paid.
            final int missingRubies = duelManager.getPotFillCost() - duelManager.getRubies();
            if (missingRubies <= 0) {
                duelManager.fillPot(potListener);
            } else {
                NotEnoughRubiesScreen screen = new NotEnoughRubiesScreen();
                // The arguments tell that screen which duel screen to return to and how many
                // rubies are missing.
                screen.setArguments(new ActivityExtras.ExtrasBuilder().setDuelFragment(DuelActivity.Screen.NOT_ENOUGH_COINS).setDuelMissingRubies(missingRubies).getBundle());
                baseActivity2.setFragment(R.id.Duel_Root, screen);
            }
        }
    };

    /**
     * The first step of the chain; the upgrade is started only after the pot has been filled.
     */
    DuelManager2.DuelUpgradeCallback potListener = new DuelManager2.DuelUpgradeCallback() {
        @Override
        public void onSuccess() {
            duelManager.startUpgrade(upgradeListener, false);
        }

        @Override
        public void onFailure() {
            baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_FILL_POT.ordinal());
        }
    };

    /**
     * On success, replaces this screen with an UpgradeScreen whose arguments mark the upgrade as
     * started.
     */
    DuelManager2.DuelUpgradeCallback upgradeListener = new DuelManager2.DuelUpgradeCallback() {
        @Override
        public void onSuccess() {
            UpgradeScreen screen = new UpgradeScreen();
            screen.setArguments(new ActivityExtras.ExtrasBuilder().setDuelHasStartedUpgrade(true).getBundle());
            baseActivity2.setFragment(R.id.Duel_Root, screen);
        }

        @Override
        public void onFailure() {
            baseActivity2.openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_START_UPGRADE.ordinal());
        }
    };

}
