/*
 * Runs the app on a Phone in an 800x480 landscape configuration, with its support URL pointed at a
 * SupportDesk. It opens help from the options screen and checks the FAQ headings, then sends the
 * contact form first empty and then with text. The empty send leaves the desk without a ticket,
 * and the filled one yields ticket #1 whose body is the typed text.
 */
package com.eldatec.libs.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.Phone;
import supportdesk.SupportDesk;

/**
 * Help from the options screen: the FAQ from the knowledge base, and a new ticket sent to the
 * support desk stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SupportTest {

    private final Phone phone = new Phone();
    private SupportDesk desk;

    @Before
    public void setUp() throws Exception {
        desk = new SupportDesk(0);
        // Set before the test starts the phone and cleared in tearDown, so no later test in this
        // JVM sees this desk's address.
        System.setProperty("support.proxy.url", desk.getUrl());
    }

    @After
    public void tearDown() {
        phone.quit();
        desk.stop();
        System.clearProperty("support.proxy.url");
    }

    @Test
    public void helpShowsTheFaqAndSendsATicketButNotAnEmptyOne() throws Exception {
        phone.start(null);
        phone.command("tap MainMenu_Button_Options");
        String screen = phone.command("tap Options_ButtonHelp");
        assertTrue(screen, screen.contains("How to play") && screen.contains("Progress and worlds"));

        phone.command("tap button3");
        // button1 with nothing typed leaves the form open, and the desk still has no ticket.
        screen = phone.command("tap button1");
        assertTrue(screen, screen.contains("Contact us"));
        assertEquals(0, desk.getTickets().size());

        phone.command("type edit My bike is stuck");
        phone.command("tap button1");
        // Polls with at most 50 waits until the screen shows the ticket number. The first check
        // uses the empty-form screen from above, because the results of the type and tap commands
        // are not kept.
        for (int i = 0; i < 50 && !screen.contains("ticket #1"); i++) {
            screen = phone.command("wait 100");
        }
        assertTrue(screen, screen.contains("ticket #1"));
        assertEquals(1, desk.getTickets().size());
        assertTrue(desk.getTickets().get(0), desk.getTickets().get(0).contains("\"body\":\"My bike is stuck\""));
    }
}
