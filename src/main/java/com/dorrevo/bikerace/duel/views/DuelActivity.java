/*
 * Runs the duel mode screens. Fragments are swapped inside one layout root. The activity manages
 * the duel server connection and answers server callbacks by laying a wifi, maintenance or alert
 * view over the current fragment's content view. On each resume it clears the match state, then
 * connects a registered player, registers a new one, or recovers a Facebook-linked one before
 * connecting. A found match or a loaded replay starts the play activity. onStop disconnects unless
 * such a launch is under way. Most lifecycle, dialog and input hooks are passed to the current
 * fragment, and the multiplayer view methods do nothing.
 */
package com.dorrevo.bikerace.duel.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.pomelo.client.MessageHandler;
import com.eldatec.libs.pomelo.protocol.PomeloMessage;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BaseFacebookActivity;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BaseFragment;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.activities.PlayActivity;
import com.dorrevo.bikerace.duel.DuelController;
import com.dorrevo.bikerace.duel.DuelEventListener;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.MainMenuCallback;
import com.dorrevo.bikerace.duel.model.DuelMatch;
import com.dorrevo.bikerace.duel.model.DuelMatchDetails;
import com.dorrevo.bikerace.duel.model.DuelStats;
import com.dorrevo.bikerace.duel.network.DuelConnection;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerView;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

public class DuelActivity extends BaseFacebookActivity implements DuelEventListener, DuelManager2.DuelFragmentListener, MultiplayerView {
    /**
     * Read once, when the class loads, from a system property chosen by the staging flag.
     * System.getProperty returns null when that property is unset. The value is passed to every
     * new DuelConnection.
     */
    public static String SERVER_HOST = System.getProperty(GameConfig.isStaging() ? "duel.staging.host" : "duel.host");
    /**
     * Set by connectToServer and cleared by onStop. setFragment and onStop move fragment listeners
     * on it, and recoverAccount connects only while it is null.
     */
    DuelConnection duelClient;
    /**
     * Taken from the DuelManager singleton in processIntent. onResume gives it a weak reference to
     * this activity.
     */
    DuelController duelController;
    private WifiStatusView wifiView;
    private MaintenanceView maintenanceView;
    private AlertView alertView;

    /**
     * Holds the accepted match id, with -1 meaning none. A long id such as 42 is stored as 42.0,
     * and the value is only ever compared with zero.
     */
    private double matchId = -1;

    /**
     * Cleared on every processIntent and set by onConnectionStabilized. While it is false,
     * onConnectionLost returns early, so a failure before the first stable connection shows no
     * wifi view.
     */
    private boolean connected = false;
    /**
     * Set by launchMatch or showReplay and cleared by the next onResume. While it is true, onStop
     * keeps the connection open for the play activity.
     */
    private boolean launching;
    /**
     * Cleared in processIntent, so the outdated dialog opens at most once per intent.
     */
    private boolean outdatedShown = false;

    /**
     * Server message callbacks
     */
    @Override
    public void onConnectionLost() {
        DebugLog.logDebug("CONNECTION", "DuelActivity: Connection problem");
        if (!connected)
        {
            DebugLog.logDebug("CONNECTION", "DuelActivity: Connection problem: wasn't connected.");
            return;
        }

        // Built lazily with the application context and then reused. While it is animating, a
        // further loss report adds nothing.
        if (wifiView == null) {
            wifiView = new WifiStatusView(this.getApplicationContext());
        }

        if (!wifiView.isAnimating()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    DebugLog.logDebug("CONNECTION", "DuelActivity: Connection problem: show wifi view");
                    // Detaches the wifi view from any earlier parent first, because addView throws
                    // IllegalStateException for a child that still has a parent.
                    performFacebookLogin();
                    ViewGroup layout = (RelativeLayout) getContentView();

                    // getContentView returns null when no fragment is current; in that case no
                    // view is shown.
                    if (layout != null) {
                        layout.addView(wifiView);
                        // Centers the view in its parent after it is added, changing the params
                        // the view holds after addView.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)wifiView.getLayoutParams();
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        wifiView.setLayoutParams(params);

                        wifiView.startAnimation();
                    }
                }
            });
        }
    }

    /**
     * Only removes the wifi view from whatever parent holds it. Nothing happens when the view was
     * never built or is already detached. Both connection callbacks call it.
     */
    public void performFacebookLogin(){
        if (wifiView != null && wifiView.getParent() != null) {
            ((ViewGroup) wifiView.getParent()).removeView(wifiView);
        }
    }

    @Override
    public void onConnectionStabilized() {
        DebugLog.logDebug("CONNECTION", "DuelActivity: Connection stabilized");
        // Set before the UI work so that any loss reported from now on shows the wifi view.
        connected = true;
        // Only stops and detaches an existing view; no view is created here.
        if (wifiView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logDebug("CONNECTION", "DuelActivity: Connection stabilized: stop animation");
                    wifiView.stopAnimation();
                    performFacebookLogin();
                }
            });
        }
        // Registers the handler on every stabilization under the name onNotification, which onStop
        // uses to remove it.
        subscribeNotifications();
    }

    private void subscribeNotifications() {
        DuelManager.getInstance().pomeloClient.addHandler("onNotification", new MessageHandler() {

            @Override
            public void onMessage(PomeloMessage msg) {
                try {
                    // Uses the body's msg field when present, otherwise a fixed text. A
                    // JSONException goes to the catch, which prints the trace, and no alert is
                    // shown.
                    String messageText = msg.getBodyJson().has("msg") ? msg.getBodyJson().getString("msg") : "A player in your trophy range is looking for a match!";
                    // The alert is held back while the finding-match fragment is current.
                    if (!(getCurrentFragment() instanceof DuelFindingMatchFragment)) {
                        showAlert(messageText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses the single alertView. It is detached from any previous parent, added to the current
     * content view, given the text, centered horizontally and shown, with a 300 ms vibration.
     * setupAlertView must have created alertView before this runs.
     */
    public void showAlert(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup p = ((ViewGroup) alertView.getParent());
                if (p != null) {
                    p.removeView(alertView);
                }
                ViewGroup layout = (RelativeLayout) getContentView();
                if (layout != null) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    layout.addView(alertView);
                    alertView.setText(message);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)alertView.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    alertView.setLayoutParams(params);
                    alertView.show();
                    v.vibrate(300);
                }
            }
        });
    }

    @Override
    public void onOutdated() {
        showOutdatedDialog();
    }

    @Override
    public void onMaintenance() {
        // A new maintenance view is built on each call. Its callback opens the main menu activity.
        maintenanceView = new MaintenanceView(this.getApplicationContext(), "Maintenance", "The server is under maintenance. Try again in a few minutes!", new MainMenuCallback() {
            @Override
            public void onMainMenu() {
                openMainMenu();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wifi view is stopped and removed, so the maintenance view is the only
                // overlay left.
                if (wifiView != null) {
                    wifiView.stopAnimation();
                    ViewGroup layout = (RelativeLayout) getContentView();

                    if (layout != null) {
                        layout.removeView(wifiView);
                    }
                }
                // Detaching first keeps addView from throwing when the view is still attached from
                // an earlier call.
                ViewGroup p = ((ViewGroup) maintenanceView.getParent());
                if (p != null) {
                    p.removeView(maintenanceView);
                }
                ViewGroup layout = (RelativeLayout) getContentView();
                if (layout != null) {
                    layout.addView(maintenanceView);
                }
            }
        });
    }

    /**
     * Instanciate a server connector
     */
    public void connectToServer() {
        // Builds a fresh connection on port 3114 and registers this activity for events. It then
        // publishes the connection as DuelManager's shared connection.
        duelClient = new DuelConnection(SERVER_HOST, 3114, this.getApplicationContext());
        duelClient.addEventListener(this);
        // The cast needs the current fragment to implement DuelFragmentListener; any other
        // fragment type throws ClassCastException here.
        duelClient.addFragmentListener((DuelManager2.DuelFragmentListener) this.getCurrentFragment());
        DuelManager.getInstance().connection = duelClient;
    }

    /**
     * Activity creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An Exception is reported and swallowed. An Error is reported and then rethrown.
        try {
            super.onCreate(savedInstanceState);

            processIntent(getIntent());

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(),"onCreate",e);
        } catch (Error er) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(),"onCreate",er);
            throw er;
        }
    }

    /**
     * Shared by onCreate and onNewIntent. It resets the outdated and connected flags, inflates the
     * duel layout again, and puts the fragment named by the intent extras under Duel_Root.
     */
    private void processIntent(Intent intent) {

        outdatedShown = false;

        ActivityExtras.ExtrasReader extrasReader = new ActivityExtras.ExtrasReader(intent.getExtras());
        connected = false;

        setContentView(R.layout.duel);

        DuelManager manager = DuelManager.getInstance();
        duelController = manager.controller;

        fragmentManager = getFragmentManager();
        BaseFacebookFragment fragment = extrasReader.getDuelFragment().createScreen();
        // Goes through this class's setFragment, which also moves the connection's fragment
        // listener when a connection exists.
        setFragment(R.id.Duel_Root, fragment);

        ErrorReporter.getInstance().flush();
        setupAlertView();
    }

    /**
     * Builds the alert view once per activity instance. The notification handler is registered
     * here only if DuelManager already reports a connection; otherwise onConnectionStabilized
     * registers it later.
     */
    private void setupAlertView() {
        if (alertView == null) {
            alertView = new AlertView(this, this);
        }

        boolean subscribe = DuelManager.getInstance().isConnected();
        if (subscribe) {
            subscribeNotifications();
        }
    }

    /**
     * A null content view or any failure to remove is reported under the name alertAnimationDone
     * instead of being thrown.
     */
    public void removeAlertView() {
        try {
            ViewGroup layout = (RelativeLayout) getContentView();
            layout.removeView(alertView);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(),"alertAnimationDone",e);
        }
    }

    @Override
    public void setFragment(int layoutID, BaseFacebookFragment fragment) {
        // The swap happens before super.setFragment, so getCurrentFragment still returns the
        // outgoing fragment, whose listener is removed.
        if (duelClient != null) {
            duelClient.removeFragmentListener((DuelManager2.DuelFragmentListener) this.getCurrentFragment());
            duelClient.addFragmentListener((DuelManager2.DuelFragmentListener) fragment);
        }

        // A running wifi animation is stopped on every screen change.
        if (wifiView != null && wifiView.isAnimating()) {
            wifiView.stopAnimation();
        }

        super.setFragment(layoutID, fragment);
    }


    /**
     * Match Control
     */

    private void launchMatch(DuelMatch match, long otherBikes) {
        launching = true;

        // World and phase come from the match level. The otherBikes argument, which is the match
        // id passed by onMatchFound, is stored as the duel start time extra.
        ActivityExtras.ExtrasBuilder extrasBuilder = new ActivityExtras.ExtrasBuilder().setWorldSelected(match.getLevel().levelId).setPhaseSelected(match.getLevel().phase).setGameType(GameRenderer.GameType.DUEL).setDuelStartTime(otherBikes);

        Intent intent = new Intent();
        intent.setClass(this, PlayActivity.class);
        intent.putExtras(extrasBuilder.getBundle());

        startActivityInternal(intent, R.anim.hold, R.anim.hold);
    }

    public void onMatchFound(long match, DuelMatch matchInfo) {
        // Only the first positive match id is taken until onResume, back from the race, resets it.
        if (matchId <= 0 && match > 0) {
            matchId = match;
            launchMatch(matchInfo, match);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Requests a tournament entry with the multiplayer user id. The Facebook id and access token
     * are sent only when logged in; otherwise both are null.
     */
    private void registerPlayer() {
        String playerId = MultiplayerManager.getInstance().getUserId();
        boolean facebookLinked = MultiplayerManager.getInstance().isLoggedIn();

        String token = null;
        String fbId = null;

        if (facebookLinked) {
            token = AvatarCache.getInstance().getAccessToken();
            fbId = MultiplayerManager.getInstance().getFacebookId();
        }

        // The main screen, when it is shown, is taken here, before the callbacks below capture
        // it.
        final MainScreen mainScreen = getCurrentFragment() instanceof MainScreen ? (MainScreen) getCurrentFragment() : null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainScreen != null) {
                    mainScreen.showCreatingUser();
                }
            }
        });

        FestManager2.getInstance().requestTournamentEntry(playerId, fbId, token, new FestData.RegistrationListener() {
            @Override
            public void onRegistered() {
                DebugLog.logDebug("DUEL", "PlayerRegisteredOK");
                // Registration is marked before the connection is made, so the next resume takes
                // the direct connect branch.
                DuelManager.getInstance().setRegistered(null);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainScreen != null) {
                            mainScreen.showUserCreated();
                        }
                        // Runs on the UI thread after the main screen is updated; connectToServer
                        // attaches the fragment that is current at that moment.
                        connectToServer();
                    }
                });

            }

            @Override
            public void onAlreadyRegistered() {
                DebugLog.logDebug("DUEL", "PlayerAlreadyRegistered");
                // Already being registered takes the same path as a new registration.
                onRegistered();
            }

            @Override
            public void onRegistrationFailed() {
                DebugLog.logDebug("DUEL", "PlayerRegisteredFailed");
                // A failed registration only opens the error dialog; no connection is attempted.
                openDialog(BaseActivity.DialogType.DUEL_FAILED_TO_CREATE_PLAYER.ordinal());
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance runs the same setup as onCreate, including a new layout and fragment.
        processIntent(intent);
    }


    @Override
    public void onResume() {
        try {
            super.onResume();

            // The weak reference lets the controller reach this activity without keeping it alive.
            duelController.setActivity(new WeakReference<DuelActivity>(this));

            // Returning from a race or replay lands here, so the launch flag and match id are
            // cleared before the next match.
            launching = false;
            matchId = -1;

            DuelManager manager = DuelManager.getInstance();

            DebugLog.logDebug("CONNECTION", "ON RESUME CALLED");

            // Not connected: an unregistered player is recovered through Facebook or registered,
            // and a registered one connects directly.
            if (!manager.isConnected()) {
                DebugLog.logDebug("CONNECTION", "NOT CONNECTED");
                if (!manager.isRegistered()) {
                    if (MultiplayerManager.getInstance().isLoggedIn()) {
                        String fbId = MultiplayerManager.getInstance().getFacebookId();
                        Avatar avatar = AvatarCache.getInstance().getAvatar(fbId, true);
                        DuelManager.getInstance().setAvatar(avatar);
                        // onRecovered recovers by player id and onNoAccount falls back to
                        // registration. A failed recovery does nothing, so the player stays
                        // unconnected until the next resume.
                        duelController.requestRecovery(new DuelController.RecoveryCallback() {
                            @Override
                            public void onRecovered(String playerId, String email, String firstname, String lastname) {
                                duelController.recoverPlayer(playerId);
                                DebugLog.logDebug("CONNECTION", "RECOVER FB PLAYER");

                            }

                            @Override
                            public void onNoAccount() {
                                registerPlayer();
                            }

                            @Override
                            public void onRecoveryFailed() {
                            }
                        });
                    } else {
                        registerPlayer();
                        DebugLog.logDebug("CONNECTION", "HANDLE NEW USER");
                    }
                } else {
                    connectToServer();
                    DebugLog.logDebug("CONNECTION", "CONNECT TO SERVER");
                }

            } else {
                DebugLog.logDebug("CONNECTION", "ALREADY CONNECTED");
            }

            // The soundtrack resumes only when the window has focus.
            if (this.hasWindowFocus()) {
                ((BikeRaceApplication) getApplication()).getSoundtrackController().play();
            }

            // Stats are only logged while the main screen is shown; the cast fails otherwise
            try {
                MainScreen screen = (MainScreen)this.getCurrentFragment();
                logDuelStats();
            } catch (Exception e){}

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(),"onResume",e);
        } catch (Error er) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(),"onResume",er);
            throw er;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The focus flag is passed to the current fragment's onLoginStateChanged.
        super.onWindowFocusChanged(hasFocus);
        BaseFragment fragment = this.getCurrentFragment();
        if (fragment != null) {
            fragment.onLoginStateChanged(hasFocus);
        }
    }

    @Override
    protected void onAppClose() {
        BaseFragment fragment = this.getCurrentFragment();

        // The superclass close handling runs unless the fragment reports isMultiplayerReady. The
        // fragment's onGameStart is called either way.
        boolean shouldQuitGame = fragment == null || !fragment.isMultiplayerReady();

        if (shouldQuitGame) {
            super.onAppClose();
        }

        if (fragment != null) {
            fragment.onGameStart();
        }
    }

    @Override
    protected void onAppOpen() {
        BaseFragment fragment = this.getCurrentFragment();

        // The superclass open handling runs unless the fragment reports isPaused. The fragment's
        // onResumeGame is called either way.
        boolean shouldQuitGame = fragment == null || !fragment.isPaused();

        if (shouldQuitGame) {
            super.onAppOpen();
        }

        if (fragment != null) {
            fragment.onResumeGame();
        }
    }

    @Override
    protected View getContentView() {
        BaseFragment fragment = this.getCurrentFragment();
        return (fragment != null) ? fragment.getContentView() : null;
    }

    @Override
    protected BitmapCache.BackgroundType createBackground() {
        BaseFragment fragment = this.getCurrentFragment();
        // START is used when no fragment is current.
        return (fragment != null) ? fragment.getBackgroundType() : BitmapCache.BackgroundType.START;
    }

    @Override
    public void onExitRequested() {
        // With a fragment, exiting calls its onLoadData; without one, the main menu opens.
        BaseFragment fragment = this.getCurrentFragment();
        if (fragment != null) {
            fragment.onLoadData();
        } else {
            openMainMenu();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        BaseFragment fragment = this.getCurrentFragment();
        // The fragment builds the dialog first. A null from the fragment falls back to the
        // superclass.
        Dialog dialog = (fragment != null) ? fragment.createDialog(id) : null;
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    protected boolean handleDialogAction(String action) {
        BaseFragment fragment = this.getCurrentFragment();
        // Returns false when no fragment is current.
        return (fragment != null) ? fragment.processInput(action) : false;
    }

    @Override
    protected void onFacebookUserLoaded(Avatar v) {
        BaseFacebookFragment fragment = this.getFacebookFragment();
        if (fragment != null) {
            fragment.onFacebookUserLoaded(v);
        }
    }

    @Override
    protected void onRemoteConfigLoaded(Bike.BikeType type) {
    }

    /*
     * Unsubscribe notifications and disconnect from the server unless a game is being launched
     */
    @Override
    public void onStop() {
        super.onStop();


        // Removes the handler by the same name subscribeNotifications used.
        if (DuelManager.getInstance().pomeloClient != null) {
            DuelManager.getInstance().pomeloClient.removeHandler("onNotification");
        }

        // Skipped while launching, so the connection stays up for the race. Otherwise both
        // listeners are detached and running is cleared. The reference is dropped, so the next
        // resume builds a new connection.
        if (duelClient != null && !launching) {
            duelClient.disconnect();
            duelClient.removeEventListener(this);
            duelClient.removeFragmentListener((DuelManager2.DuelFragmentListener) this.getCurrentFragment());

            duelClient.running = false;
            duelClient = null;
        }
    }

    private void openMainMenu() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // Opens the main menu activity on its MAIN screen with fade transitions.
        ActivityExtras.ExtrasBuilder extrasBuilder = new ActivityExtras.ExtrasBuilder().setMainFragment(MainActivity.MenuScreen.MAIN);
        intent.putExtras(extrasBuilder.getBundle());
        startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    }

    /**
     * With no connection, a connect and a restart are passed to runOnUiThread, which runs them at
     * once on the UI thread and posts them otherwise. In every case the fest manager is paused,
     * the recovered dialog opens, and the match manager is cleared and restarted.
     */
    public void recoverAccount() {
        final DuelManager2 manager = DuelManager.getMatchManager();
        if (duelClient == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectToServer();
                    manager.restart();
                }
            });
        }

        FestManager2.getInstance().setPaused(true);
        openDialog(BaseActivity.DialogType.DUEL_ACCOUNT_RECOVERED.ordinal());

        manager.clearState();
        manager.restart();
    }

    @Override
    protected void onFacebookLoginResult(boolean loggedIn) {
        // The controller refreshes whether the login succeeded or not.
        duelController.refresh();
    }

    public void showReplay(DuelMatchDetails details) {
        // Setting launching keeps the connection alive through onStop while the replay plays.
        launching = true;

        ActivityExtras.ExtrasBuilder extrasBuilder = new ActivityExtras.ExtrasBuilder().setWorldSelected(details.getLevel().levelId).setPhaseSelected(details.getLevel().phase).setGameType(GameRenderer.GameType.DUEL_REPLAY);

        Intent intent = new Intent();
        intent.setClass(this, PlayActivity.class);
        intent.putExtras(extrasBuilder.getBundle());

        // The replay details are passed through the static DuelManager.replayDetails, not the
        // intent, and are set before the activity starts.
        DuelManager.replayDetails = details;

        startActivityInternal(intent, R.anim.hold, R.anim.hold);
    }

    @Override
    public void startReplay(String matchId) {
        // Both failure callbacks open the same failed-replay dialog.
        DuelManager.getInstance().getMatchManager().requestReplay(matchId, new DuelManager2.ReplayListener() {
            @Override
            public void onReplayLoaded(DuelMatchDetails match) {
                showReplay(match);
            }

            @Override
            public void onReplayFailed(String error) {
                openDialog(BaseActivity.DialogType.DUEL_FAILED_REPLAY.ordinal());
            }

            @Override
            public void onReplayMissing(String error) {
                openDialog(BaseActivity.DialogType.DUEL_FAILED_REPLAY.ordinal());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // SDK 20 and later use isInteractive, older versions use isScreenOn. DuelManager is
        // suspended only when the screen is off; a pause with the screen on leaves it running.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        if (!isScreenOn) {
            DuelManager.getInstance().suspend();
        }
    }

    private void logDuelStats() {
        // Stats come from the match manager and are reported through ErrorReporter.
        DuelStats stats = DuelManager.getMatchManager().stats;
        ErrorReporter.getInstance().reportDuelStats(stats.getPlayerId(), stats.getOpponentId(), stats.getDuration(), stats.getResult(), stats.getLevelId());
    }

    /**
     * Names the fragment that processIntent shows. createScreen builds a new fragment on each
     * call, and MAIN reaches the default branch.
     */
    public enum Screen {
        MAIN, RANKING, UPGRADE, NOT_ENOUGH_COINS, NOT_ENOUGH_RUBIES, HISTORY, SHOP, FINDING_MATCH;

        public BaseFacebookFragment createScreen() {
            switch (this) {
                case RANKING:
                    return new RankingScreen();
                case UPGRADE:
                    return new UpgradeScreen();
                case NOT_ENOUGH_COINS:
                    return new DuelNotEnoughCoinsFragment();
                case NOT_ENOUGH_RUBIES:
                    return new NotEnoughRubiesScreen();
                case HISTORY:
                    return new HistoryScreen();
                case SHOP:
                    return new ShopScreen();
                case FINDING_MATCH:
                    return new DuelFindingMatchFragment();
                default:
                    return new MainScreen();
            }
        }
    }

    /**
     * These MultiplayerView methods have empty bodies, so list, button, refresh, empty-state and
     * message calls have no effect on this screen.
     */
    @Override
    public void showGameList(List<MultiplayerGame> games, int ignoredGamesSize, int myGamesSize, boolean discoverRefresh, boolean friendsRefresh) {

    }

    @Override
    public void setButtonsState(boolean discoverGamesEnabled, boolean friendsGamesEnabled) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void setEmptyVisible(boolean visible) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void resetView() {

    }

    /**
     * The flag stops repeated outdated reports from opening the dialog again until processIntent
     * clears it.
     */
    public void showOutdatedDialog() {
        if (!outdatedShown) {
            outdatedShown = true;
            openDialog(BaseActivity.DialogType.DUEL_APP_OUTDATED.ordinal());
        }
    }
}
