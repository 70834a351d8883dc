package com.dorrevo.bikerace.googleplay;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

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

    public void signIn() {
        account = GoogleSignIn.getLastSignedInAccount(context);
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
     * Called once connected. Achievements are kept by AchievementManager, so there is nothing to
     * hand over to Play Games.
     */
    public void handleSignIn() {
    }

    public void requestAchievementsIntent(IntentCallback callback) {
        if (account == null) {
            callback.onError(new IllegalStateException("Not signed in to Play Games"));
        } else {
            callback.onIntentReady(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        }
    }
}
