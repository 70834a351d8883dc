/*
 * Shows that every group a player belongs to appears in the multiplayer screen's list. One
 * RoomsServer is started for the class and its url is published before the app reads it. Each test
 * opens MRNewGroupActivity and backs out to the multiplayer screen. Two groups are then created
 * through RoomManager's player, and the right segment button is tapped, which yields the screen
 * text the check reads.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.multiplayer.rooms.views.MRNewGroupActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import phone.Phone;
import rooms.RoomsServer;

/**
 * A player in two groups sees both in the multiplayer screen's list, which its ScrollView holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GroupsListTest {

    private static RoomsServer server;
    private final Phone phone = new Phone();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app starts, whose ApiClient reads the url once.
        server = new RoomsServer(0, 600, new String[]{"1_1"});
        System.setProperty("rooms.api.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("rooms.api.url");
    }

    @After
    public void tearDown() throws Exception {
        phone.quit();
    }

    @Test
    public void aPlayersGroupsAllShowInHisList() throws Exception {
        phone.start(MRNewGroupActivity.class.getName());
        phone.command("tap MR_NewRom_Back_Button");
        phone.command("wait 1500");
        // The queue holds one value, so each createRoom answer must be taken by RoomsTest.next
        // before the next call. ArrayBlockingQueue.add on a full queue throws
        // IllegalStateException.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        for (String name : new String[]{"Summit", "Valley"}) {
            RoomManager.getInstance().getPlayer().createRoom(name, RoomsTest.roomTo(results));
            assertTrue(RoomsTest.next(results) instanceof Room);
        }
        String screen = phone.command("tap Multiplayer_Segment_Button_Right");
        // A double quote precedes each name because the screen text quotes a view's text that way,
        // as in RoomsTest's "AppCompatTextView \"Racers" check. The screen is passed as the
        // failure message.
        assertTrue(screen, screen.contains("\"Summit") && screen.contains("\"Valley"));
    }
}
