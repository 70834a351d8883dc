/*
 * Runs BotManager against bot race files served by a local BotFileServer, on a phone shown as
 * connected to Wi-Fi. A hand-built callback keeps wins in a map instead of the app's records. The
 * owner sends a 5.0 s ride on world 1, level 1 against the bot "#max", which leaves the game
 * WAITING. The game is then queued for the bot, and the test polls until it turns READY. The
 * checks cover the bot's chosen time, the decided turn, both win counts and which record was
 * credited.
 */
package com.dorrevo.bikerace.multiplayer.bots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer.RaceResult;
import com.dorrevo.bikerace.c.GameRecord;
import com.dorrevo.bikerace.c.MultiplayerMatch;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.TrajectorySample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import bots.BotFileServer;

/**
 * A bot answers the turn its owner rode first: with no wins yet it takes a slower race from the
 * bot files (level 1 has 2.4, 4.7 and 8.6 s), so the owner wins, and the owner's record counts it;
 * the game then goes on to its next turn, which the bot rides first.
 */
@RunWith(RobolectricTestRunner.class)
public class BotManagerTest {

    private BotFileServer server;

    @After
    public void tearDown() {
        server.stop();
        // The bots url is a JVM-wide system property, so it is cleared to keep it from reaching
        // later test classes.
        System.clearProperty("bikerace.bots.url");
    }

    @Test
    public void theBotRidesAgainstTheOwnersTimeAndTheWinnerIsCredited() throws Exception {
        // the phone is on Wi-Fi, as the download needs
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager shadow reports this connected Wi-Fi network as the
        // active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Port 0 lets the server take any free port, which is why the url is read back from the
        // server rather than built here.
        server = new BotFileServer(0, "stubs/bots/files");
        System.setProperty("bikerace.bots.url", server.getUrl());
        final Map<String, Integer> wins = new HashMap<>();
        // getRecord builds a fresh GameRecord on each call. For an id with no entry, wins.get
        // gives null, and that value is handed to setWins as it is. Only setWins writes the map.
        MultiplayerManager.Callback callback = new MultiplayerManager.Callback() {
            public void onGameFinished(MultiplayerGame game) {
            }

            public void onGameUpdated(MultiplayerGame game) {
            }

            public GameRecord getRecord(String id) {
                GameRecord record = new GameRecord();
                record.setId(id);
                record.setWins(wins.get(id));
                return record;
            }

            public void setWins(String id, int count) {
                wins.put(id, count);
            }
        };
        BotManager bots = new BotManager(RuntimeEnvironment.getApplication(), callback, AppRemoteConfig.getInstance());

        String owner = MultiplayerManager.getInstance().getUserId();
        MultiplayerMatch match = MultiplayerManager.getInstance().getMatch(owner, "#max");
        match.setLastTurnWorld(1);
        match.setLastTurnLevel(1);
        match.setOpponentName("Max");
        MultiplayerGame game = new MultiplayerGame(match, owner);
        // The owner rides first with 5.0 s, and the game then waits for the bot's answer.
        game.submitRace(Bike.BikeType.REGULAR, 5.0F, new RecordedPath(new ArrayList<TrajectorySample>()), null, owner);
        assertEquals(MultiplayerGame.Status.WAITING, game.getStatus());

        // The bot answers in the background. The loop polls every 100 ms, up to 50 times (about 5
        // s), for READY, then allows 200 ms more before the checks.
        bots.queueResponses(Collections.singletonList(game));
        for (int i = 0; i < 50 && game.getStatus() != MultiplayerGame.Status.READY; i++)
            Thread.sleep(100);
        Thread.sleep(200);
        // The decided turn is the last, and the bot rides the next first: it is the owner's turn.
        assertEquals(RaceResult.WIN, game.getLastResult());
        // 8.6 s is the slowest of level 1's three bot races. The owner has no wins yet, so the bot
        // takes a slower race, and 5.0 beats 8.6 for the WIN.
        assertEquals(8.6F, match.getLastTurnOpponentTime(), 0.0F);
        assertEquals(1, game.getTurnNumber());
        assertEquals(MultiplayerGame.Status.READY, game.getStatus());
        // The next turn's opponent time is already set because the bot rides that turn first.
        assertTrue(game.getOpponentTime() > 0.0F);
        assertEquals(1, game.getPlayerWins());
        assertEquals(0, game.getOpponentWins());
        // The owner's entry goes from absent to 1. "#max" must have no entry at all, so the bot's
        // side is never written through setWins.
        assertEquals(Integer.valueOf(1), wins.get(owner));
        assertFalse(wins.containsKey("#max"));
        bots.stop();
    }
}
