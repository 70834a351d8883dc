/*
 * Builds the options screen. onCreateView reads each toggle's starting state from the GameProgress
 * singleton, and each click writes the new state back, while other buttons go back to the main
 * menu or open help, credits and account dialogs. Push and room-notification clicks only save the
 * choice and set a flag; onPause reads those flags and registers or unregisters push. The Google
 * Play Games sign-in, sign-out and achievements buttons are wired in onResume and kept in step by
 * a connection listener. Outside Amazon builds the fragment attaches itself to MultiplayerManager
 * as a view, so setButtonsState can refresh the account button, and onDestroy detaches it.
 */
package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fastmotorrace.xgame.R;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.eldatec.libs.notifications.NotificationManager;
import com.eldatec.libs.support.SupportManager;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer.GameType;
import com.dorrevo.bikerace.rewards.RewardManager;
import com.dorrevo.bikerace.dialogs.UserAccountDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.googleplay.GooglePlayGamesManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerHelper;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.notification.push.PushRegistration;
import com.dorrevo.bikerace.util.CollationKeyFactory;
import com.dorrevo.bikerace.util.NotificationUtils;
import com.dorrevo.bikerace.views.ProgressMessageView;

import java.util.List;

public class OptionsFragment extends BaseFacebookFragment implements MultiplayerView {

    /**
     * The three Google buttons are looked up in setupGoogleServices during onResume, so
     * showSignInButton and showSignOutButton only work once that has run.
     */
    private View signInButton;
    private View signOutButton;
    private View achievementsButton;

    /**
     * Set by the push toggle and never reset in this class, so once the user has touched it every
     * later onPause re-applies the saved push state.
     */
    private boolean pushToggled = false;
    /**
     * Set by the rooms-notification toggle and cleared at the end of the rooms block in onPause.
     */
    private boolean roomsNotificationChanged = false;

    /**
     * Assigned in onCreateView outside Amazon builds, or lazily by updateAccountButton; onDestroy
     * unregisters this view only when it is non-null.
     */
    private MultiplayerManager multiplayerManager = null;

    /**
     * Refreshes the buttons right after asking for sign-in; the connection listener set in
     * setupGoogleServices refreshes them again when the connection actually changes.
     */
    private View.OnClickListener signInListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                GooglePlayGamesManager.getInstance(baseActivity2.getApplicationContext()).signIn();
                updateSignInOutButton();
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "sigInButtonListener", e);
            }
        }
    };

    private View.OnClickListener signOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                GooglePlayGamesManager.getInstance(baseActivity2.getApplicationContext()).signOut();
                updateSignInOutButton();
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "signOutButtonListener", e);
            }
        }
    };

    /**
     * Does nothing unless already signed in. The intent is launched with request code 1, which
     * onActivityResult checks for a reconnect-required result. If the intent cannot be built, the
     * error is logged and the achievements error dialog id is opened, which createDialog turns
     * into a ConfirmDialog.
     */
    private View.OnClickListener achievementsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (GooglePlayGamesManager.getInstance(baseActivity2).isSignedIn()) {
                    GooglePlayGamesManager.getInstance(baseActivity2).requestAchievementsIntent(new GooglePlayGamesManager.IntentCallback() {
                        @Override
                        public void onIntentReady(Intent intent) {
                            DebugLog.logDebug("GOOGLE_PLAY_SERVICES", "achievementsButtonListener:");
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onError(Exception e) {
                            ErrorReporter.getInstance().reportError("OptionsFragment", "Error on achievements intent", e);
                            DebugLog.logError("GOOGLE_PLAY_SERVICES", "Error on achievements intent", e);
                            baseActivity2.openDialog(BaseActivity.DialogType.GOOGLE_PLAY_ACHIEVEMENTS_ERROR.ordinal());
                        }
                    });
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "achievementsButtonListener", e);
            }
        }
    };

    /**
     * Replaces this screen with a fresh main menu in the MainMenu_Root container. onLoadData calls
     * it with a null view, which works because the view argument is not read.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                MainMenuFragment mainMenuFragment = new MainMenuFragment();
                baseActivity2.setFragment(R.id.MainMenu_Root, mainMenuFragment);
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "backButtonListener", e);
            }
        }
    };

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SupportManager.getInstance().showHelp(getBaseActivity(), "OptionsFragment");
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "helpButtonListener", e);
            }
        }
    };

    /**
     * Saves the music setting first, then starts or stops the soundtrack to match, so the stored
     * setting and actual playback agree.
     */
    private View.OnClickListener musicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
                GameProgress gameProgress = GameProgress.getInstance();
                com.dorrevo.bikerace.SoundtrackController soundtrackController = application.getSoundtrackController();

                ToggleButton toggle = (ToggleButton)v;
                gameProgress.setMusicEnabled(toggle.isChecked());

                if (toggle.isChecked()) {
                    soundtrackController.play();
                } else {
                    soundtrackController.stop();
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "musicButtonListener", e);
            }
        }
    };

    /**
     * Sound effects, single ghost and four digits only store the checked state; nothing else on
     * this screen reacts to them, and they have no try/catch of their own.
     */
    private View.OnClickListener soundFxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton toggle = (ToggleButton)v;
            GameProgress.getInstance().setSoundFxEnabled(toggle.isChecked());
        }
    };
    
    private View.OnClickListener singleGhostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton toggle = (ToggleButton)v;
            GameProgress.getInstance().setSingleGhostEnabled(toggle.isChecked());
        }
    };

    private View.OnClickListener fourDigitsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton toggle = (ToggleButton)v;
            GameProgress.getInstance().setFourDigitsEnabled(toggle.isChecked());
        }
    };

    /**
     * Saves the choice at once but leaves registration to onPause through pushToggled, so toggling
     * several times before leaving results in one register or unregister call.
     */
    private View.OnClickListener pushListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton toggle = (ToggleButton)v;
            GameProgress.getInstance().setPushEnabled(toggle.isChecked());
            pushToggled = true;
        }
    };

    /**
     * Like the push toggle, the setting is saved now and the push registration is redone in
     * onPause.
     */
    private View.OnClickListener roomsNotificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton toggle = (ToggleButton)v;
            GameProgress.getInstance().setRoomsNotificationEnabled(toggle.isChecked());
            roomsNotificationChanged = true;
        }
    };

    /**
     * Attached only by updateAccountButton, for a logged-in multiplayer user; the dialog it opens
     * is built in createDialog.
     */
    private View.OnClickListener accountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                baseActivity2.openDialog(BaseActivity.DialogType.ACCOUNT.ordinal());
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "accountButtonListener", e);
            }
        }
    };

    private View.OnClickListener creditsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                baseActivity2.openDialog(BaseActivity.DialogType.CREDITS.ordinal());
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "creditsButtonListener", e);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before super.onCreateView runs, so it is already in place if the base
        // implementation uses it.
        rootView = inflater.inflate(R.layout.options, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            GameProgress gameProgress = GameProgress.getInstance();

            rootView.findViewById(R.id.Options_ButtonBack).setOnClickListener(backListener);

            rootView.findViewById(R.id.Options_ButtonHelp).setOnClickListener(helpListener);

            ToggleButton musicToggleButton = (ToggleButton) rootView.findViewById(R.id.Options_Music_Toggle);
            musicToggleButton.setOnClickListener(musicListener);
            // The listener is attached before setChecked, which is safe because setChecked does
            // not fire an OnClickListener, so restoring the saved state does not save it again.
            musicToggleButton.setChecked(gameProgress.isMusicEnabled());

            ToggleButton soundFxToggleButton = (ToggleButton) rootView.findViewById(R.id.Options_SoundFX_Toggle);
            soundFxToggleButton.setOnClickListener(soundFxListener);
            soundFxToggleButton.setChecked(gameProgress.isSoundFxEnabled());

            ToggleButton ghostToggleButton = (ToggleButton) rootView.findViewById(R.id.Options_SingleGhost_Toggle);
            ghostToggleButton.setOnClickListener(singleGhostListener);
            ghostToggleButton.setChecked(gameProgress.isSingleGhostEnabled());

            ToggleButton fourDigitsToggleButton = (ToggleButton) rootView.findViewById(R.id.Options_FourDigits_Toggle);
            fourDigitsToggleButton.setOnClickListener(fourDigitsListener);
            fourDigitsToggleButton.setChecked(gameProgress.isFourDigitsEnabled());

            ToggleButton pushToggleButton = (ToggleButton) rootView.findViewById(R.id.Options_Push_Toggle);
            View buttonAccount = rootView.findViewById(R.id.Options_ButtonAccount);

            // Amazon builds hide push and the account button and never attach to
            // MultiplayerManager. The account button is made INVISIBLE rather than GONE, so it
            // still takes up its layout space.
            if (GameConfig.isAmazonBuild()) {
                pushToggleButton.setVisibility(View.GONE);
                buttonAccount.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.Options_Push_Text).setVisibility(View.GONE);
            } else {

                multiplayerManager = MultiplayerManager.getInstance();
                multiplayerManager.attachView(this);

                updateAccountButton();
                // Only the checked state is set here; the push toggle's click listener and enabled
                // state come later from performFacebookLogin in onResume, based on the system
                // notification setting.
                if (GameConfig.isPushSupported()) {
                    pushToggleButton.setChecked(gameProgress.isPushEnabled());
                } else {
                    pushToggleButton.setVisibility(View.GONE);
                    rootView.findViewById(R.id.Options_Push_Text).setVisibility(View.GONE);
                }
            }

            // The rooms-notification toggle is set up for every build, Amazon included.
            ToggleButton roomsNotificationButton = (ToggleButton) rootView.findViewById(R.id.Options_RoomsNotification);
            roomsNotificationButton.setChecked(gameProgress.isRoomsNotificationEnabled());
            roomsNotificationButton.setOnClickListener(roomsNotificationListener);

            AppRemoteConfig.getInstance();

            // The language button is hidden in every case.
            rootView.findViewById(R.id.Options_ButtonLanguage).setVisibility(View.GONE);

            rootView.findViewById(R.id.Options_ButtonCredits).setOnClickListener(creditsListener);

            ((TextView)rootView.findViewById(R.id.Options_VersionText)).setText(getVersionString());

            baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Options_Root));
        } catch (Exception e) {
            // A setup failure is reported and the screen is backed out of, leaving the layout
            // partly configured; an Error is reported and rethrown rather than swallowed.
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            if (baseActivity2 != null) {
                baseActivity2.onBackPressed();
            }
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            throw e;
        }

        return rootView;
    }

    @Override
    public void onLoadData() {
        // Loading data on this screen just returns to the main menu by reusing the back listener.
        backListener.onClick(null);
    }

    @Override
    public View getContentView() {
        return rootView.findViewById(R.id.Options_Root);
    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        return BitmapCache.BackgroundType.MULTIPLAYER;
    }

    /**
     * The Google buttons are looked up and rewired on every resume. The soundtrack restarts only
     * if the activity window has focus, and performFacebookLogin then refreshes the push toggle's
     * enabled state.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            setupGoogleServices();

            BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();

            if (baseActivity2.hasWindowFocus()) {
                application.getSoundtrackController().play();
            }

            performFacebookLogin();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
            throw e;
        }
    }

    /**
     * Restarts the soundtrack after a login, but only while the activity is resumed; a logout does
     * nothing here.
     */
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        try {
            if (baseActivity2.isActivityResumed() && loggedIn) {
                BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
                application.getSoundtrackController().play();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onWindowFocusChanged", e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // When on, push is registered and enabled for the current player, and a failure there
            // is reported and caught so the rest of onPause still runs. When off, push is unregistered.
            if (pushToggled) {
                if (GameProgress.getInstance().isPushEnabled()) {
                    try {
                        PushRegistration.register(baseActivity2.getApplicationContext());
                        NotificationManager.getInstance().enablePush(getPlayerName());
                    } catch (Exception e) {
                        ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
                    }
                } else {
                    PushRegistration.unregister(baseActivity2.getApplicationContext());
                }
            }

            // A rooms change re-registers push whether it was switched on or off. If register
            // itself throws, the outer catch skips the flag reset, so the change is tried again on
            // the next pause.
            if (roomsNotificationChanged) {
                PushRegistration.register(baseActivity2.getApplicationContext());
                try {
                    NotificationManager.getInstance().enablePush(getPlayerName());
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
                }
                roomsNotificationChanged = false;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
            throw e;
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            // multiplayerManager is null when it was never attached, as on Amazon builds, so the
            // check avoids unregistering from nothing.
            if (multiplayerManager != null) {
                multiplayerManager.unregisterView(this);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
            throw e;
        }
    }

    /**
     * Enables the push toggle and attaches pushListener only when the system reports notifications
     * enabled for the app; otherwise the toggle is disabled and still shows the saved state.
     * Skipped on Amazon builds, where the toggle is hidden.
     */
    private void performFacebookLogin() {
        if (!GameConfig.isAmazonBuild()) {
            ToggleButton pushToggleButton = (ToggleButton) rootView.findViewById(R.id.Options_Push_Toggle);
            if (pushToggleButton != null && baseActivity2 != null) {
                if (NotificationUtils.areNotificationsEnabled(baseActivity2)) {
                    pushToggleButton.setOnClickListener(pushListener);
                    pushToggleButton.setClickable(true);
                    pushToggleButton.setEnabled(true);
                } else {
                    pushToggleButton.setClickable(false);
                    pushToggleButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Shows the account button with its listener only for a logged-in multiplayer user, and
     * otherwise removes it from the layout. It fetches the manager first if it is still null.
     */
    private void updateAccountButton() {
        View buttonAccount = rootView.findViewById(R.id.Options_ButtonAccount);

        if (buttonAccount != null) {
            if (multiplayerManager == null) {
                multiplayerManager = MultiplayerManager.getInstance();
            }

             if (multiplayerManager.isLoggedIn()) {
                buttonAccount.setOnClickListener(accountListener);
                buttonAccount.setVisibility(View.VISIBLE);
            } else {
                buttonAccount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both arguments are ignored. The work is posted with runOnUiThread because it changes views,
     * and it refreshes the account button and hides any logout progress.
     */
    @Override
    public void setButtonsState(boolean enabled, boolean refreshing) {
        try {
            baseActivity2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAccountButton();
                    hideProgress();
                }
            });
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onLoggedInUserWasUpdated", e);
        }
    }

    /**
     * Shown when logout starts. The account button stays INVISIBLE until a later setButtonsState
     * call runs updateAccountButton and hideProgress.
     */
    private void showLoggingOutProgress() {
        ProgressMessageView progressMessageView = (ProgressMessageView) rootView.findViewById(R.id.Options_UpdatingMessageView);
        progressMessageView.setMessage(getResources().getString(R.string.LoggingOut_Text));
        progressMessageView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.Options_ButtonAccount).setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        ProgressMessageView progressMessageView = (ProgressMessageView) rootView.findViewById(R.id.Options_UpdatingMessageView);
        if (progressMessageView != null) {
            progressMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the activity is gone or the fragment is not attached, so no dialog is
     * built without a host. Unknown ids go to the base class.
     */
    @Override
    public Dialog createDialog(int id) {

        if (baseActivity2 == null || !isAdded()) {
            return null;
        }

        if (id == BaseActivity.DialogType.ACCOUNT.ordinal()) {

            // Starts the multiplayer logout, shows the logging-out message and sets the reward
            // user id to an empty string.
            View.OnClickListener logoutListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    multiplayerManager.logout();
                    showLoggingOutProgress();
                    RewardManager.getInstance().setUserId("");
                }
            };

            // The user name passes through CollationKeyFactory.abbreviateLastName before it is
            // shown; the final true is passed through to UserAccountDialog.
            return new UserAccountDialog(
                baseActivity2,
                CollationKeyFactory.abbreviateLastName(multiplayerManager.getUserName()),
                multiplayerManager.getUserDetails(),
                logoutListener,
                true);

        } else if (id == BaseActivity.DialogType.CREDITS.ordinal()) {

            return new ConfirmDialog(baseActivity2, baseActivity2.getString(R.string.Options_Credits_DialogText), baseActivity2.getString(R.string.General_OK), null);

        } else if (id == BaseActivity.DialogType.GOOGLE_PLAY_ACHIEVEMENTS_ERROR.ordinal()) {

            return new ConfirmDialog(baseActivity2, baseActivity2.getString(R.string.GooglePlay_achievements_error), baseActivity2.getString(R.string.General_OK), null);
        }

        return super.createDialog(id);
    }

    /**
     * Treats inputType as a shop offer id and opens the shop in single-player mode with
     * MainActivity as the return target. Returns false only when the activity is gone.
     */
    @Override
    public boolean processInput(String inputType) {
        if (baseActivity2 == null) {
            return false;
        }

        Bundle extras = new ActivityExtras.ExtrasBuilder()
            .setReturnToActivity(MainActivity.class)
            .setGameType(GameType.SINGLE_PLAYER)
            .setShopOfferId(inputType)
            .getBundle();

        Intent intent = new Intent();
        intent.setClass(baseActivity2, ShopActivity.class);
        intent.putExtras(extras);
        baseActivity2.startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        return true;
    }

    /**
     * Builds "v" followed by the package versionName. Any failure in the package lookup is
     * swallowed and yields an empty string, as does a missing activity.
     */
    private String getVersionString() {

        if (baseActivity2 == null) {
            return "";
        }

        String versionToShow = "";
        try {
            String versionName = baseActivity2.getPackageManager()
                .getPackageInfo(baseActivity2.getPackageName(), 0).versionName;
            versionToShow = "v" + versionName;
        } catch (Exception e) {
        }
        return versionToShow;
    }

    /**
     * Runs on every resume and replaces the manager's connection listener with one bound to this
     * fragment. On connect the buttons are refreshed before handleSignIn is called.
     */
    private void setupGoogleServices() {
        // Get the google connect buttons from the options screen
        signInButton =  rootView.findViewById(R.id.Options_GoogleSignInButton);
        signOutButton =  rootView.findViewById(R.id.Options_GoogleSignOutButton);
        achievementsButton = rootView.findViewById(R.id.Options_GoogleAchievementsButton);

        // Set buttons listeners
        signInButton.setOnClickListener(signInListener);
        signOutButton.setOnClickListener(signOutListener);
        achievementsButton.setOnClickListener(achievementsListener);

        try {
            GooglePlayGamesManager.getInstance(baseActivity2).setConnectionListener(new GooglePlayGamesManager.ConnectionListener() {
                @Override
                public void onConnected() {
                    updateSignInOutButton();
                    GooglePlayGamesManager.getInstance(baseActivity2).handleSignIn();
                }

                @Override
                public void onDisconnected() {
                    updateSignInOutButton();
                }
            });

            updateSignInOutButton();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "setupGoogleServices", e);
        }
    }

    /**
     * Signed in shows the sign-out button and enables achievements; otherwise the sign-in button
     * shows and achievements are disabled. Failures are reported, not thrown.
     */
    private void updateSignInOutButton() {
        try {
            if (GooglePlayGamesManager.getInstance(baseActivity2).isSignedIn()) {
                showSignOutButton();
            } else {
                showSignInButton();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "updateSignInOutButton", e);
        }
    }

    private void showSignInButton() {
        signInButton.setVisibility(View.VISIBLE);
        signOutButton.setVisibility(View.GONE);
        achievementsButton.setEnabled(false);
    }

    private void showSignOutButton() {
        signInButton.setVisibility(View.GONE);
        signOutButton.setVisibility(View.VISIBLE);
        achievementsButton.setEnabled(true);
    }

    /**
     * Uses the multiplayer user id when logged in, otherwise the player id from MultiplayerHelper;
     * this is the id that onPause passes to enablePush.
     */
    private String getPlayerName() {
        String playerName;
        if (MultiplayerManager.getInstance().isLoggedIn()) {
            playerName = MultiplayerManager.getInstance().getUserId();
        } else {
            playerName = MultiplayerHelper.getInstance(baseActivity2.getApplicationContext()).getPlayerId();
        }
        return playerName;
    }

    // Sign out when the achievements screen reports that a reconnect is required
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent){
        super.onActivityResult(requestCode, responseCode, intent);
        // Request code 1 matches the startActivityForResult call in achievementsListener.
        if (requestCode == 1 && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            GooglePlayGamesManager.getInstance(baseActivity2).signOut();
            updateSignInOutButton();
        }
    }

    /**
     * MultiplayerView callbacks this screen does not use; isMultiplayerReady and isPaused always
     * report false.
     */
    @Override public void showGameList(List<MultiplayerGame> games, int retrieved, int total, boolean myRooms, boolean updateNow) {}
    @Override public void setRefreshing(boolean refreshing) {}
    @Override public void setEmptyVisible(boolean visible) {}
    @Override public void showMessage(String message) {}
    @Override public boolean isMultiplayerReady() { return false; }
    @Override public boolean isPaused() { return false; }
    @Override public void resetView() {}
    @Override public void onGameStart() {}
    @Override public void onResumeGame() {}
}
