/*
 * Drives the app through a Phone object with text commands such as tap, wait, frames, down, up and
 * type, each returning the screen as text. A local BotFileServer serves the bot files directory.
 * Before each test the MultiplayerManager and GameProgress singletons are cleared by reflection
 * and progress is initialized again. After each test the phone quits, the server stops and the bot
 * reply delays are reset to 60 s, 5 min and 15 min. All three tests mark nine levels finished
 * before opening the multiplayer menu.
 */
package com.dorrevo.bikerace.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.activities.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

import bots.BotFileServer;
import phone.Phone;

/**
 * The multiplayer list on the stand-in phone: a new random game is matched with a bot (the bot
 * files stand-in serving), raced first, and the bot's reply comes back with a winner; Delete
 * removes the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MultiplayerListTest {

    /**
     * A field initializer, so each test gets its own Phone, since JUnit makes a new instance per
     * test.
     */
    private final Phone phone = new Phone();
    private BotFileServer bots;

    @Before
    public void setUp() throws Exception {
        // Port 0 and a directory of bot files; the server's URL reaches the app through the
        // bikerace.bots.url property.
        bots = new BotFileServer(0, "stubs/bots/files");
        System.setProperty("bikerace.bots.url", bots.getUrl());
        reset(MultiplayerManager.class);
        reset(GameProgress.class);
        GameProgress.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        phone.quit();
        bots.stop();
        System.clearProperty("bikerace.bots.url");
        reset(MultiplayerManager.class);
        reset(GameProgress.class);
        // Restores three delays in the shared remote config after each test, since the bot test
        // sets a single 8 s delay.
        setRemote("bot_response_delays", new long[] { 60000L, 300000L, 900000L });
    }

    /**
     * Nulls the private static field named instance; a class without one makes getDeclaredField
     * throw NoSuchFieldException.
     */
    static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Sets one remote value and applies it with start.
     */
    static void setRemote(String key, Object value) {
        AppRemoteConfig.getInstance().getRemoteConfig().update(Collections.singletonMap(key, value));
        AppRemoteConfig.getInstance().getRemoteConfig().start();
    }

    /** Nine levels finished, those of world 1 with the throttle held alone. */
    static void progressPastLevelNine() {
        // Calls setStars(1, 1 to 3) and setStars(2, 1 to 6) with one star each, nine calls in all.
        for (int level = 1; level <= 3; level++)
            GameProgress.getInstance().setStars(1, level, 1);
        for (int level = 1; level <= 6; level++)
            GameProgress.getInstance().setStars(2, level, 1);
    }

    private String waitFor(String text) throws Exception {
        // Polls every 200 ms, up to 50 times (about ten seconds), and returns the last screen
        // whether or not the text appeared; callers assert on it.
        String screen = "";
        for (int i = 0; i < 50 && !screen.contains(text); i++)
            screen = phone.command("wait 200");
        return screen;
    }

    @Test
    public void aBotGameIsRacedAndAnswered() throws Exception {
        // An 8 s bot reply delay, matched by the wait 8000 before the refresh.
        setRemote("bot_response_delays", new long[] { 8000L });
        MultiplayerManager.init(RuntimeEnvironment.getApplication());
        progressPastLevelNine();
        phone.start(null);
        String screen = phone.command("tap MainMenu_Button_Multi");
        assertTrue(screen, screen.contains("Multiplayer_NewRandomButton") && screen.contains("Multiplayer_NewGroupButton"));

        phone.command("tap Multiplayer_NewRandomButton");
        // Waits up to about ten seconds for PlayActivity to come to the top.
        for (int i = 0; i < 50 && !(phone.top() instanceof PlayActivity); i++)
            phone.command("wait 200");
        assertEquals(PlayActivity.class, phone.top().getClass());
        phone.command("frames 5");
        // Presses at (700, 240) on the 800 by 480 landscape screen, holds for 2500 frames, then
        // releases; the screen returned on release must say the time is being sent.
        phone.command("down 700 240");
        phone.command("frames 2500");
        screen = phone.command("up");
        assertTrue(screen, screen.contains("Your time is sent to"));

        screen = phone.command("tap ConfirmDialog_FirstButton");
        screen = waitFor("'s turn");
        assertTrue(screen, screen.contains("Multiplayer_GameState") && screen.contains("'s turn"));

        // Waits out the bot's 8 s delay before refreshing.
        phone.command("wait 8000");
        phone.command("tap Multiplayer_RefreshButton");
        screen = waitFor("Your turn against");
        // The bot's record or the player's counts the turn's winner; the bot rode the next turn first.
        boolean won = screen.contains("You won against");
        assertTrue(screen, won || screen.matches("(?s).*\"\\w+ won\\. Your turn against.*"));
        // The win count must agree with the message: 1 if the player won, 0 otherwise.
        assertTrue(screen, screen.contains(won ? "Games won: 1" : "Games won: 0"));

        phone.command("tap MultiplayerItem_Button_Delete");
        // Delete must leave the empty-list text and no game state.
        screen = waitFor("No games yet");
        assertTrue(screen, !screen.contains("Multiplayer_GameState"));
    }

    @Test
    public void aFailedFacebookSignInSaysSo() throws Exception {
        MultiplayerManager.init(RuntimeEnvironment.getApplication());
        progressPastLevelNine();
        phone.start(null);
        phone.command("tap MainMenu_Button_Multi");
        String screen = phone.command("tap Multiplayer_FriendButton");
        // With the bikerace.facebook.user property unset, sign-in fails: the error text shows and
        // no link dialog appears.
        assertTrue(screen, screen.contains("Couldn't login on facebook") && !screen.contains("FindDialog_Link"));
    }

    @Test
    public void aFriendsLinkOpensAGameWithTheFriend() throws Exception {
        // The user name set here must appear in the link as userName; the finally block clears the
        // property for the other tests.
        System.setProperty("bikerace.facebook.user", "Ann");
        try {
            MultiplayerManager.init(RuntimeEnvironment.getApplication());
            progressPastLevelNine();
            phone.start(null);
            phone.command("tap MainMenu_Button_Multi");
            String screen = phone.command("tap Multiplayer_FriendButton");
            assertTrue(screen, screen.contains("FindDialog_Link") && screen.contains("userName=Ann"));

            // A newgame link carrying an opponent id and name opens a game against that opponent.
            phone.command("type FindDialog_Input bikerace://newgame?userId=bob&userName=Bob");
            phone.command("tap FindDialog_GoButton");
            for (int i = 0; i < 50 && !(phone.top() instanceof PlayActivity); i++)
                phone.command("wait 200");
            screen = phone.command("frames 5");
            assertTrue(screen, screen.contains("Bob"));
            MultiplayerGame game = MultiplayerManager.getInstance().getMultiplayerGame();
            assertEquals("bob", game.getOpponentId());
            // The game opened from the link must have the link's opponent id and be marked
            // private.
            assertTrue(game.isPrivate());
        } finally {
            System.clearProperty("bikerace.facebook.user");
        }
    }
}
