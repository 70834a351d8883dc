package com.dorrevo.bikerace.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer.PlayMode;
import com.dorrevo.bikerace.GameRenderer.RaceResult;
import com.dorrevo.facebook.Avatar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Two players, each with the session and AWS clients of its own phone, meet through the tables
 * and queues kept in one directory: one waits in the queue, the other's new random game finds it,
 * and each rides the turn; the second ride decides the winner (equal times go to it), and the game
 * goes on to its next turn, which that rider rides first.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayersTest {

    @After
    public void tearDown() throws Exception {
        System.clearProperty("bikerace.aws.dir");
        MultiplayerListTest.setRemote("bot_match_enabled", true);
    }

    private static MultiplayerManager phone(String userId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("multiplayer", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
        Constructor<MultiplayerManager> constructor = MultiplayerManager.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(app);
    }

    private static MultiplayerGame newRandomGame(MultiplayerManager manager) throws Exception {
        final MultiplayerGame[] found = new MultiplayerGame[1];
        final CountDownLatch done = new CountDownLatch(1);
        manager.newRandomGame(new MultiplayerManager.NewGameListener() {
            @Override
            public void onGameCreated(MultiplayerGame game) {
                found[0] = game;
                done.countDown();
            }
        });
        done.await(3, TimeUnit.SECONDS);
        return found[0];
    }

    private static void ride(MultiplayerManager manager, MultiplayerGame game, float time, PlayMode mode, RaceResult result)
            throws Exception {
        manager.pendingResult = new RaceConfig(time, game, new RecordedPath(new ArrayList<TrajectorySample>()), null,
                Bike.BikeType.REGULAR, time, "", 1, 1, mode, result, null, true, 0, 0, null, manager, null, null);
        MultiplayerGame.Status before = game.getStatus();
        int turn = game.getTurnNumber();
        manager.submitResult();
        for (int i = 0; i < 50 && game.getStatus() == before && game.getTurnNumber() == turn; i++)
            Thread.sleep(100);
        Thread.sleep(300);
    }

    private static MultiplayerGame refreshed(MultiplayerManager manager) throws Exception {
        manager.refresh();
        for (int i = 0; i < 50 && manager.getGames().isEmpty(); i++)
            Thread.sleep(100);
        Thread.sleep(300);
        return manager.getGames().iterator().next();
    }

    @Test
    public void oneFindsTheOthersGameAndTheSecondRideWins() throws Exception {
        File dir = Files.createTempDirectory("aws").toFile();
        System.setProperty("bikerace.aws.dir", dir.getPath());
        MultiplayerListTest.setRemote("bot_match_enabled", false);
        MultiplayerManager ann = phone("ann");
        MultiplayerManager bob = phone("bob");
        ann.setFacebookUser(new Avatar("fb-ann", "Ann", null), false);

        // Nobody waits yet: Ann goes into the queue.
        assertEquals(null, newRandomGame(ann));
        MultiplayerGame bobs = newRandomGame(bob);
        assertEquals("ann", bobs.getOpponentId());
        assertTrue(bobs.isPlayerTurn());
        ride(bob, bobs, 31.0F, PlayMode.PLAYING_FIRST, RaceResult.SENT);
        assertTrue(bobs.isWaiting());

        // Ann's phone finds Bob's game on her turn, against his time, and equals it: her win.
        MultiplayerGame anns = refreshed(ann);
        assertEquals(Collections.singletonList("bob"), Collections.singletonList(anns.getOpponentId()));
        assertEquals(MultiplayerGame.Status.READY, anns.getStatus());
        assertEquals(31.0F, anns.getOpponentTime(), 0.0F);
        ride(ann, anns, 31.0F, PlayMode.PLAYING_AGAINST, RaceResult.WIN);
        assertEquals(RaceResult.WIN, anns.getLastResult());
        assertEquals(1, anns.getTurnNumber());
        assertEquals(MultiplayerGame.Status.READY, anns.getStatus());
        assertEquals(1, anns.getPlayerWins());
        assertEquals(Integer.valueOf(1), ann.getRecord("ann").getWins());

        // Bob's phone then sees the result, Ann's win under her name, and waits for her next ride.
        bobs = refreshed(bob);
        assertEquals(RaceResult.LOSE, bobs.getLastResult());
        assertEquals("Ann", bobs.getOpponentName());
        assertEquals(MultiplayerGame.Status.WAITING, bobs.getStatus());
        assertEquals(1, bobs.getOpponentWins());
        assertEquals(Integer.valueOf(0), bob.getRecord("bob").getWins());
    }
}
