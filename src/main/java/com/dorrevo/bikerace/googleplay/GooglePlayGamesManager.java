package com.dorrevo.bikerace.googleplay;

import android.content.Context;
import android.content.Intent;

import com.dorrevo.bikerace.achievements.AchievementManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;

/**
 * The Play Games session: signs in with the device's Google account, if it has one, and opens the
 * Play Games achievements screen for a signed-in player.
 */
public class GooglePlayGamesManager {

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public interface IntentCallback {
        void onIntentReady(Intent intent);

        void onError(Exception e);
    }

    private static GooglePlayGamesManager instance = null;

    private final Context context;
    private GoogleSignInAccount account = null;
    private ConnectionListener connectionListener = null;

    private GooglePlayGamesManager(Context context) {
        this.context = context;
    }

    public static synchronized GooglePlayGamesManager getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePlayGamesManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * The player's own sign-in (Options): the sign-in client holds the account again after a sign-out.
     */
    public void signIn() {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signIn();
        signInSilently();
    }

    /**
     * Each screen's start: signed in with the account the sign-in client still holds, if any.
     */
    public void signInSilently() {
        account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            AchievementManager.getInstance(context).reportUnlocked();
        }
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            if (account != null) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    public void signOut() {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        account = null;
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    public boolean isSignedIn() {
        return account != null;
    }

    /**
     * Called once connected. Sign-in has already handed Play Games the unlocked achievements, so
     * there is nothing more to hand over.
     */
    public void handleSignIn() {
    }

    /**
     * Tells Play Games of an unlocked achievement; signed out, it hears of it at the next sign-in.
     */
    public void unlockAchievement(String id) {
        GoogleSignInAccount signedIn = account;
        if (signedIn != null) {
            Games.getAchievementsClient(context, signedIn).unlock(id);
        }
    }

    public void requestAchievementsIntent(IntentCallback callback) {
        if (account == null) {
            callback.onError(new IllegalStateException("Not signed in to Play Games"));
        } else {
            callback.onIntentReady(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        }
    }
}
