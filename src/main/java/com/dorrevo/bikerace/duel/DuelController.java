package com.dorrevo.bikerace.duel;

import com.dorrevo.bikerace.duel.views.DuelActivity;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.eldatec.libs.pomelo.client.MessageHandler;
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

    private WeakReference<DuelActivity> activity = new WeakReference<DuelActivity>(null);

    public void setActivity(WeakReference<DuelActivity> activity) {
        this.activity = activity;
    }

    /**
     * Asks the duel server for the account of the linked Facebook user.
     */
    public void requestRecovery(final RecoveryCallback callback) {
        DuelManager manager = DuelManager.getInstance();
        if (!manager.isConnected()) {
            callback.onRecoveryFailed();
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("facebookId", MultiplayerManager.getInstance().getFacebookId());
        } catch (Exception e) {
            // put with a String key never fails.
        }
        manager.pomeloClient.request("game.playerHandler.recover", message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                JSONObject body = reply.getBodyJson();
                if (body.optInt("code") == 404) {
                    callback.onNoAccount();
                } else if (body.optInt("code") != 200) {
                    callback.onRecoveryFailed();
                } else {
                    callback.onRecovered(body.optString("playerId"), body.optString("email"), body.optString("firstname"), body.optString("lastname"));
                }
            }
        });
    }

    public void recoverPlayer(String playerId) {
        DuelActivity duelActivity = activity.get();
        if (duelActivity != null) {
            duelActivity.recoverAccount();
        }
    }

    public void refresh() {
        DuelManager.getInstance().refresh();
    }
}
