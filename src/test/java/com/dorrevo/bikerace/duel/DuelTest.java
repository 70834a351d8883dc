/*
 * Runs the duel against a DuelServer started for each test, with DuelActivity.SERVER_HOST pointed
 * at 127.0.0.1. setUp also nulls DuelManager's and DuelSession's static fields so each test builds
 * fresh singletons, and tearDown puts back the host, the frame property and the choreographer's
 * settings. Tests open DuelActivity through the phone's open command, use the registered helper or
 * set up registration themselves, and check both the screen dump and DuelManager's state.
 */
package com.dorrevo.bikerace.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.duel.views.DuelActivity;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.facebook.Avatar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import duel.DuelServer;
import phone.Phone;

/**
 * The duel on the stand-in phone against the duel server's stand-in: a match raced and its
 * rewards, how a player gets in (registered, registering, recovered), Cancel and a failed replay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DuelTest {

    /**
     * The open command takes the activity by its class name as a string.
     */
    private static final String DUEL = "com.dorrevo.bikerace.duel.views.DuelActivity";
    private final Phone phone = new Phone();
    private DuelServer server;
    private String host;
    /**
     * Kept so tearDown can restore the choreographer's frame delay after the test.
     */
    private Duration frameDelay;

    @Before
    public void setUp() throws Exception {
        // The end of a match spins endlessly: the phone's frames come as its clock runs on.
        System.setProperty("phone.frames", "clock");
        frameDelay = ShadowChoreographer.getFrameDelay();
        server = new DuelServer(3114, 0);
        // SERVER_HOST is a static field shared by every test in the JVM, so its value is saved
        // here and restored in tearDown.
        host = DuelActivity.SERVER_HOST;
        DuelActivity.SERVER_HOST = "127.0.0.1";
        // The duel's singletons start afresh for each test.
        for (String name : new String[]{"instance", "current", "client", "connection", "lastResult", "replayDetails"}) {
            Field field = DuelManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field session = DuelSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // The phone quits before the server stops, so the app is closed before its connection goes
        // away.
        phone.quit();
        server.stop();
        DuelActivity.SERVER_HOST = host;
        System.clearProperty("phone.frames");
        ShadowChoreographer.setPaused(false);
        ShadowChoreographer.setFrameDelay(frameDelay);
    }

    /**
     * Marks the player registered before DuelActivity opens, then waits for it to connect.
     */
    private void registered() throws Exception {
        phone.start(null);
        DuelManager.getInstance().setRegistered(null);
        phone.command("open " + DUEL);
        phone.command("wait 1000");
    }

    @Test
    public void aMatchWonAgainstTheSeedPaysItsTrophiesAndCoinsIntoTheHeader() throws Exception {
        registered();
        phone.command("tap Duel_PlayButton_Background");
        // The two waits, 5.5 seconds in all, come before the race frames and the press that drives
        // the bike.
        phone.command("wait 2000");
        phone.command("wait 3500");
        phone.command("frames 5");
        phone.command("down 700 240");
        phone.command("frames 300");
        String screen = phone.command("up");
        // On an empty server the first match is raced against no one: a finish wins it.
        assertTrue(screen, screen.contains("Duel_EndMatch_OpponentTimeValue AppCompatTextView \" FAIL \"")
                && screen.contains("Duel_EndMatch_ResultTrophyValue AppCompatTextView \"+30 \"")
                && screen.contains("Duel_EndMatch_ResultCoinValue AppCompatTextView \"+25 \""));
        phone.command("tap Duel_Result_Continue");
        screen = phone.command("wait 1000");
        // The header's 30 trophies are the match's +30 from none, and its 75 coins are the +25 on
        // top of 50 held before the match.
        assertTrue(screen, screen.contains("Duel_Header_Trophies TextView \"30\"") && screen.contains("Duel_Header_Coins TextView \"75\"")
                && screen.contains("\"2 victories left \""));
        assertEquals(75, DuelManager.getInstance().getCoins());
        assertEquals(1, DuelManager.getInstance().stats.getWins());
    }

    @Test
    public void theMenuOpensTheDuelAgainAtItsUnlockLevelWhileTheRankingWaitsForWins() throws Exception {
        // An unlock level of 0 lets the menu button open the duel; start applies the update.
        AppRemoteConfig.getInstance().getRemoteConfig().update(Collections.singletonMap("duel_unlock_level", 0));
        AppRemoteConfig.getInstance().getRemoteConfig().start();
        registered();
        phone.command("type Duel_Header_Name Ann");
        phone.command("tap Duel_Header_NameOk");
        // Going back to the main menu, then tapping the duel button, checks the menu's route into
        // the duel and not the direct open.
        phone.command("back");
        String screen = phone.command("tap MainMenu_Button_Duel_Container");
        assertEquals(screen, DuelActivity.class, phone.top().getClass());
        // The player is loaded with no wins: the ranking stays locked.
        assertFalse(DuelManager2.isUnlocked());
    }

    @Test
    public void aRegisteredPlayerConnectsWithItsKeptRegistration() throws Exception {
        phone.start(null);
        DuelManager.getInstance().setRegistered(null);
        // What the phone keeps is read back at the next start.
        Field field = DuelManager.class.getDeclaredField("registered");
        field.setAccessible(true);
        field.set(DuelManager.getInstance(), false);
        DuelManager.getInstance().load();
        assertTrue(DuelManager.getInstance().isRegistered());
        phone.command("open " + DUEL);
        String screen = phone.command("wait 1000");
        assertTrue(screen, screen.contains("Duel_UpgradeBox_UpgradeLabel AppCompatTextView \"READY TO UPGRADE \""));
        // Connecting relies on the kept registration, so no new registration is needed.
        assertTrue(DuelManager.getInstance().isConnected());
    }

    @Test
    public void withTheServerDownTheDuelSaysItIsOffline() throws Exception {
        // Stopped before the app starts, so the first connection attempt fails.
        server.stop();
        String screen;
        registered();
        screen = phone.command("wait 500");
        assertTrue(screen, screen.contains("Duels need an internet connection."));
    }

    @Test
    public void aNewPlayerRegistersThroughTheTournamentsApiAndWithoutItIsToldItFailed() throws Exception {
        phone.start(null);
        phone.command("open " + DUEL);
        String screen = phone.command("wait 1000");
        // No tournaments API is set in the tests: the registration fails, and nothing connects.
        assertTrue(screen, screen.contains("ConfirmDialog_Message"));
        assertFalse(DuelManager.getInstance().isRegistered());
        assertFalse(DuelManager.getInstance().isConnected());
    }

    @Test
    public void aFacebookPlayerIsRecoveredToTheAccountLinkedToIt() throws Exception {
        // Creates on the server a player linking the game id old-phone to the Facebook id fb-7
        // before the app starts; 201 is HTTP Created.
        HttpURLConnection post = (HttpURLConnection) new URL(server.getRegistrationUrl() + "/players").openConnection();
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"game_id\":\"old-phone\",\"facebook_id\":\"fb-7\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, post.getResponseCode());
        phone.start(null);
        // The avatar's id matches the linked fb-7, which is what the recovery looks up.
        MultiplayerManager.getInstance().setFacebookUser(new Avatar("fb-7", "Ann", null), false);
        phone.command("open " + DUEL);
        String screen = phone.command("wait 1500");
        assertTrue(screen, screen.contains("ConfirmDialog_Message"));
        assertTrue(DuelManager.getInstance().isRegistered());
        // The player takes the linked account's id instead of a new one.
        assertEquals("old-phone", DuelManager.getInstance().getPlayerId());
        // MultiplayerManager is not reset in setUp, so the Facebook user is logged out here.
        MultiplayerManager.getInstance().logout();
    }

    @Test
    public void cancelLeavesTheSearchForTheMainScreen() throws Exception {
        registered();
        // The first visit asks for a name, which the header's fields take.
        phone.command("type Duel_Header_Name Ann");
        phone.command("tap Duel_Header_NameOk");
        phone.command("tap Duel_PlayButton_Background");
        phone.command("wait 300");
        String screen = phone.command("tap Duel_FindingMatch_Cancel");
        // Cancel brings back the play button at once.
        assertTrue(screen, screen.contains("Duel_PlayButton_Background") && !screen.contains("Duel_FindingMatch_Cancel"));
        // The server called the search off: no match is found after it.
        screen = phone.command("wait 1500");
        // The later wait checks that no match screen turns up after the cancel.
        assertFalse(screen, screen.contains("Duel_FindingMatch"));
    }

    @Test
    public void aReplayTheServerDoesNotHaveShowsItsDialog() throws Exception {
        registered();
        phone.command("tap Duel_HistoryBox_Background");
        phone.command("wait 300");
        ((DuelActivity) phone.top()).startReplay("room-404");
        String screen = phone.command("wait 500");
        assertTrue(screen, screen.contains("The replay of this match could not be loaded."));
    }
}
