/*
 * Tests user levels fetched from a UserLevelsServer that serves a JSON file, started once for the
 * class. The app finds the server through the system property userlevels.api.url. The fetched
 * levels live in the ProgressStore singleton: tests poll it with waitForLevels and then either
 * race a level from world 999's card, or point the property at another server and call update to
 * fetch again. tearDown clears the store and points the property back at the class server, so each
 * test fetches afresh.
 */
package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.image.cache.ProgressStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import phone.Phone;
import userlevels.UserLevelsServer;

/**
 * World 999: the user levels the game fetches from the user-levels server stand-in when it starts,
 * raced from the world's card on the stand-in phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UserLevelsTest {

    /**
     * Relative to the working directory; the class server serves it and the second test reads it
     * to build a changed copy.
     */
    private static final String LEVELS = "stubs/userlevels/levels.json";
    private static UserLevelsServer server;
    private final Phone phone = new Phone();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app starts, which fetches the levels.
        server = new UserLevelsServer(0, LEVELS);
        // Set before any test starts the app, which reads it when fetching.
        System.setProperty("userlevels.api.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps later test classes in the same JVM from reaching a stopped
        // server.
        System.clearProperty("userlevels.api.url");
    }

    @After
    public void tearDown() throws Exception {
        phone.quit();
        // The next test's app start makes the store afresh and fetches from this server.
        Field instance = ProgressStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the instance null, the next getInstance builds a new store that fetches again.
        instance.set(null, null);
        // fetchFrom may have pointed the property at another server, so it is set back.
        System.setProperty("userlevels.api.url", server.getUrl());
    }

    @Test
    public void aUserLevelIsRacedFromWorld999sCard() throws Exception {
        // Waits before phone.start so the three levels are already in the store when the worlds
        // list opens.
        waitForLevels(3);
        phone.start(null);
        phone.command("tap MainMenu_Button_Single");
        String screen = "";
        // Two swipes from x 790 to x 10 scroll the worlds list far enough that world 999's card is
        // shown.
        for (int i = 0; i < 2; i++) {
            phone.command("down 790 300");
            phone.command("move 700 300");
            phone.command("move 10 300");
            screen = phone.command("up");
        }
        // The card shows the three levels not raced yet and is open.
        assertTrue(screen, screen.contains("\" 3 \""));
        screen = phone.command("tap WorldItem_Image 4");
        assertEquals(CustomLevelsActivity.class, phone.top().getClass());
        assertTrue(screen, screen.contains("Level 1: 0/3 stars") && screen.contains("Level 3 (locked)"));

        phone.command("tap Level_Button 1");
        phone.command("frames 5");
        phone.command("down 700 240");
        phone.command("frames 1000");
        phone.command("up");
        phone.command("tap ConfirmDialog_FirstButton");
        screen = phone.command("tap Play_LevelsButton");
        int stars = GameProgress.getInstance().getStars(999, 1);
        assertTrue(stars > 0);
        assertTrue(screen, screen.contains("Level 1: " + stars + "/3 stars") && screen.contains("Level 2: 0/3 stars"));
        // Three levels were fetched and one has been raced, which leaves 3 - 1 = 2 pending.
        assertEquals(2, ProgressStore.getInstance().getPendingLevelCount());
    }

    @Test
    public void aLaterFetchAddsOnlyNewLevelsAndAFailedOneKeepsThem() throws Exception {
        waitForLevels(3);
        ProgressStore store = ProgressStore.getInstance();
        String first = store.getLevelKey(0);
        File more = File.createTempFile("levels", ".json");
        String levels = new String(Files.readAllBytes(new File(LEVELS).toPath()), "UTF-8");
        // Only the first level's key is replaced with new_one, so the copy holds one new key and
        // two known ones; a fetch that adds only new levels goes from 3 to 4.
        Files.write(more.toPath(), levels.replaceFirst("\\{\"key\": \"[^\"]*\"", "{\"key\": \"new_one\"").getBytes("UTF-8"));
        fetchFrom(more.getPath());
        waitForLevels(4);
        // The kept levels keep their order and the new one is appended at index 3.
        assertEquals(first, store.getLevelKey(0));
        assertEquals("new_one", store.getLevelKey(3));

        // An answer that is no level list, and a server that is gone: the kept levels stay.
        Files.write(more.toPath(), "<html>busy</html>".getBytes("UTF-8"));
        // The HTML answer is fetched and then its server stopped, so the update that follows hits
        // a server that is gone.
        fetchFrom(more.getPath()).stop();
        store.update();
        Thread.sleep(1000);
        // Neither failure drops or adds levels: the count stays at 4.
        assertEquals(4, store.getLevelCount());
    }

    /**
     * Port 0 lets the server take a free port; the 500 ms sleep gives the update's fetch time to
     * finish, and the server is returned so the caller can stop it.
     */
    private static UserLevelsServer fetchFrom(String file) throws Exception {
        UserLevelsServer other = new UserLevelsServer(0, file);
        System.setProperty("userlevels.api.url", other.getUrl());
        ProgressStore.getInstance().update();
        Thread.sleep(500);
        return other;
    }

    private static void waitForLevels(int count) throws Exception {
        // Polls every 50 ms for at most 100 tries, 5 seconds, and stops early once the count is
        // reached.
        for (int i = 0; i < 100 && ProgressStore.getInstance().getLevelCount() < count; i++) {
            Thread.sleep(50);
        }
        // Fails if the levels never arrived, and also if there are more than expected.
        assertEquals(count, ProgressStore.getInstance().getLevelCount());
    }
}
