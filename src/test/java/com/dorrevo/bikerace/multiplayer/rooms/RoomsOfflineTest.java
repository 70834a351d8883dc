/*
 * Points the rooms API url at a local port nobody listens on, then opens MRNewGroupActivity and
 * backs out to the multiplayer screen. After a one-second wait, the screen text must carry the
 * groups offline message.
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

import java.net.ServerSocket;

import phone.Phone;

/**
 * With the groups server stopped, the multiplayer screen's groups say they are offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RoomsOfflineTest {

    private final Phone phone = new Phone();

    @BeforeClass
    public static void pointAtAStoppedServer() throws Exception {
        // Binding a ServerSocket to port 0 gets a free port from the system. The try block closes
        // it at once, so the port is left with no listener and connections to it fail.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("rooms.api.url", "http://127.0.0.1:" + port);
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("rooms.api.url");
    }

    @After
    public void tearDown() throws Exception {
        phone.quit();
    }

    @Test
    public void theGroupsListSaysItIsOffline() throws Exception {
        phone.start(MRNewGroupActivity.class.getName());
        phone.command("tap MR_NewRom_Back_Button");
        // The wait command's return value is the screen text after waiting, and it is the only
        // text the check reads.
        String screen = phone.command("wait 1000");
        assertTrue(screen, screen.contains("Groups are offline. Check your internet connection."));
    }
}
