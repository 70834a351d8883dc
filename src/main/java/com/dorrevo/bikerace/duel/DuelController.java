/*
 * Recovers a duel account that is linked to Facebook, then applies it. requestRecovery uses
 * DuelManager's client when it is connected, and otherwise opens a separate client. It sends the
 * Facebook id on the recover route, closes the separate client when the reply arrives, and turns
 * the reply code into one callback. recoverPlayer stores the recovered id as the registered player
 * and asks the duel activity, if it still exists, to reload. The activity is held through a weak
 * reference, so this controller never keeps it alive.
 */
package com.dorrevo.bikerace.duel;

import com.dorrevo.bikerace.duel.views.DuelActivity;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.eldatec.libs.pomelo.client.MessageHandler;
import com.eldatec.libs.pomelo.client.PomeloClient;
import com.eldatec.libs.pomelo.protocol.PomeloMessage;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Recovers a duel account linked to Facebook and refreshes the player for the duel activity.
 */
public class DuelController {

    public interface RecoveryCallback {
        void onRecovered(String playerId, String email, String firstname, String lastname);

        void onNoAccount();

        void onRecoveryFailed();
    }

    /**
     * Starts as an empty reference, so get() returns null until setActivity is called.
     */
    private WeakReference<DuelActivity> activity = new WeakReference<DuelActivity>(null);

    public void setActivity(WeakReference<DuelActivity> activity) {
        this.activity = activity;
    }

    /**
     * Asks the duel server for the account of the linked Facebook user.
     */
    public void requestRecovery(final RecoveryCallback callback) {
        DuelManager manager = DuelManager.getInstance();
        // Before the duel connects, the request goes through a connection of its own.
        final PomeloClient client = manager.isConnected() ? manager.pomeloClient : new PomeloClient(DuelActivity.SERVER_HOST, 3114);
        // The manager's client is only chosen when it is connected, so only a freshly made client
        // reaches this branch.
        if (!client.isConnected()) {
            client.connect(new PomeloClient.ConnectionListener() {
                @Override
                public void onConnected() {
                    requestRecovery(client, callback);
                }

                @Override
                public void onDisconnected() {
                    // A dropped or outdated connection ends as a failure; nothing retries.
                    callback.onRecoveryFailed();
                }

                @Override
                public void onOutdated() {
                    callback.onRecoveryFailed();
                }
            });
            return;
        }
        requestRecovery(client, callback);
    }

    private void requestRecovery(final PomeloClient client, final RecoveryCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("facebookId", MultiplayerManager.getInstance().getFacebookId());
        } catch (Exception e) {
            // put with a String key never fails.
        }
        client.request("game.playerHandler.recover", message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                // Only a client this controller opened is closed; the manager's shared connection
                // stays up.
                if (client != DuelManager.getInstance().pomeloClient) client.disconnect();
                JSONObject body = reply.getBodyJson();
                // A reply without a code reads as 0 and falls into the failure branch; 404 means
                // the Facebook id has no duel account.
                if (body.optInt("code") == 404) {
                    callback.onNoAccount();
                } else if (body.optInt("code") != 200) {
                    callback.onRecoveryFailed();
                } else {
                    // Fields missing from the reply come through as empty strings, since optString
                    // returns "" when a key is absent.
                    callback.onRecovered(body.optString("playerId"), body.optString("email"), body.optString("firstname"), body.optString("lastname"));
                }
            }
        });
    }

    public void recoverPlayer(String playerId) {
        // Saved at once, so the next loadStats signs in with the recovered id.
        DuelManager.getInstance().setRegistered(playerId);
        DuelActivity duelActivity = activity.get();
        // The activity may already be gone; the registration is kept either way.
        if (duelActivity != null) {
            duelActivity.recoverAccount();
        }
    }

    public void refresh() {
        DuelManager.getInstance().refresh();
    }
}
