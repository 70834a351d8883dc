/*
 * Schedules a delayed local notification that nudges the player toward one of their multiplayer
 * games. sendRandomPoke runs only while the manager reports online. It filters the manager's games
 * through isPokable and picks one with RandomUtil. It then passes that game to sendPoke and tells
 * the manager a poke was sent. sendPoke builds the text from a string resource and the opponent's
 * name, and attaches a bundle that carries the game id and the open-multiplayer flag.
 */
package com.dorrevo.bikerace.multiplayer;

import android.content.Context;
import android.os.Bundle;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.notifications.NotificationScheduler;
import com.dorrevo.bikerace.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FakePokeNotifier {

    private MultiplayerManager manager;
    private Context context;
    private AppRemoteConfig config;

    public FakePokeNotifier(MultiplayerManager manager, Context context, AppRemoteConfig config) {
        this.manager = manager;
        this.context = context;
        this.config = config;
    }

    public void sendRandomPoke() {
        if(manager.isOnline()) {
            // Copies the game list into a new array first, so the filter loop walks a fixed copy
            // rather than the manager's live collection.
            MultiplayerGame[] gamesArray = manager.getGames().toArray(new MultiplayerGame[manager.getGames().size()]);
            List<MultiplayerGame> pokableGames = new ArrayList<MultiplayerGame>();
            for(MultiplayerGame game : gamesArray) {
                if(isPokable(game)){
                    pokableGames.add(game);
                }
            }
            // With no pokable game, nothing is scheduled and no poke is recorded.
            if(pokableGames.size() > 0) {
                MultiplayerGame pokedGame = pokableGames.get(RandomUtil.nextInt(pokableGames.size()));
                sendPoke(pokedGame);
                manager.recordPokeSent();
            }
        }
    }

    public static boolean isPokable(MultiplayerGame game) {
        if(game != null) {
            MultiplayerGame.Status status = game.getStatus();
            return status == MultiplayerGame.Status.READY || status == MultiplayerGame.Status.SHOW_RESULT;
        }
        return false;
    }

    private void sendPoke(MultiplayerGame game) {
        long pokeDelay = config.getPokeDelay();
        String message = String.format(context.getResources().getString(R.string.FakePokeMessage), game.getOpponentName());

        Bundle extras = (new ActivityExtras.ExtrasBuilder().setMultiplayerGameId(game.getGameId())).setOpenMulti().getBundle();

        Map<String, Object> genericExtras = new HashMap<String, Object>();
        genericExtras.put("notification_extra_intent_data", extras);

        // All pokes share this one fixed notification code, so passing the same code to
        // NotificationScheduler.cancel clears a pending poke.
        NotificationScheduler.scheduleWithExtras(856423, message, pokeDelay, genericExtras);
    }
}
