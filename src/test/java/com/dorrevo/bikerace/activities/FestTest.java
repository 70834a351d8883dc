package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.fest.FestManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import fest.TournamentsServer;
import phone.Phone;

/**
 * Bike Fest from the main menu on the stand-in phone, against the tournaments server stand-in: the
 * button while a season is on, a tournament joined with a bike and its track raced (its ranking and
 * the player's place), back out, and the fest offline once the server is gone; a garage slot bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FestTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
        System.clearProperty("fest.api.url");
    }

    @Test
    public void aTournamentIsJoinedAndRacedFromTheMenu() throws Exception {
        TournamentsServer server = startFest();

        phone.command("tap MainMenu_Button_BikeFest");
        String screen = phone.command("wait 1000");
        assertTrue(screen, phone.top() instanceof FestActivity);
        assertTrue(screen, screen.contains(" JOIN ") && screen.contains("Fest_TopBar_Hard AppCompatTextView \"60\""));
        assertFalse(screen, screen.contains("Fest_Main_AnimationSelectionBox"));

        phone.command("tap Fest_TournamentList_Card 1");
        screen = phone.command("tap Fest_Mode_Tournament_Bike_Selection_Card_Button");
        screen = phone.command("wait 1000");
        assertTrue(screen, screen.contains("Fest_Mode_Tournaments_Track_1") && screen.contains("\"You have not raced yet\""));

        phone.command("tap Fest_Mode_Tournaments_Track_1");
        assertTrue(phone.top() instanceof PlayActivity);
        // Left for another app and brought back, the race rides the attempt it started.
        phone.command("open phone.ShareTarget");
        phone.command("back");
        phone.command("frames 5");
        phone.command("down 700 240");
        phone.command("frames 1500");
        phone.command("up");
        screen = phone.command("wait 1000");
        // The result is in, with the track's ranking: two of the track's three attempts are left.
        assertTrue(screen, screen.contains("TournamentResult_Retry_Label AppCompatTextView \" 2 \""));
        assertTrue(screen, screen.contains("FestPlayersRankItem_Score_Text AppCompatTextView \" 10 \""));

        screen = phone.command("tap TournamentResult_Play");
        screen = phone.command("wait 1000");
        assertTrue(screen, phone.top() instanceof FestActivity && screen.contains("Fest_Mode_Tournaments_Track_1"));
        assertTrue(screen, screen.contains("Fest_Mode_Result_Subtitle AppCompatTextView \"1st place\""));
        // Back: the tournament to the list, where it is raced now, then out of the fest.
        screen = phone.command("back");
        assertTrue(screen, screen.contains(" RACE "));
        phone.command("back");
        assertTrue(phone.top() instanceof MainActivity);

        server.stop();
        phone.command("tap MainMenu_Button_BikeFest");
        screen = phone.command("wait 1000");
        assertTrue(screen, screen.contains("Bike Fest needs an internet connection"));
        phone.command("tap ConfirmDialog_FirstButton");
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void aBoughtGarageSlotShowsAtOnce() throws Exception {
        TournamentsServer server = startFest();
        phone.command("tap MainMenu_Button_BikeFest");
        phone.command("wait 1000");
        phone.command("tap Fest_BottomBar_GarageButton");
        phone.command("wait 1000");
        phone.command("tap Fest_GarageSlot_Image 4");
        String screen = phone.command("tap PopupDialog_Button_1");
        // One slot for 20 of the 60 gems.
        assertTrue(screen, screen.contains("Fest_TopBar_Hard AppCompatTextView \"40\"")
                && screen.contains("Fest_TopBar_CurrentMode_Name AppCompatTextView \"Garage 1/4\""));
        server.stop();
    }

    @Test
    public void aRefusedRegistrationShowsOnlyThatTheAccountIsUsed() throws Exception {
        Phone.deviceId();
        TournamentsServer server = startFest();
        phone.command("tap MainMenu_Button_BikeFest");
        phone.command("wait 1000");
        phone.command("back");
        // The registration forgotten on this device, as on a second one: the server refuses the game id.
        FestManager2.getInstance().getTournaments().resetData();
        phone.command("tap MainMenu_Button_BikeFest");
        String screen = phone.command("wait 1000");
        assertTrue(screen, screen.contains("Register Account Used") && !screen.contains("internet connection"));
        server.stop();
    }

    /** The tournaments stand-in and a season on until 2100, open to a new player; the phone started. */
    private TournamentsServer startFest() throws Exception {
        TournamentsServer server = new TournamentsServer(0, "stubs/fest/tournaments.txt");
        System.setProperty("fest.api.url", server.getUrl());
        Field instance = FestManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FestManager2.init(RuntimeEnvironment.getApplication(), null, AppRemoteConfig.getInstance());
        Map<String, Object> values = new HashMap<>();
        values.put("fest_end_time", 4102444800000L);
        values.put("fest_first_threshold", 0);
        values.put("fest_second_threshold", 0);
        AppRemoteConfig.getInstance().getRemoteConfig().update(values);
        AppRemoteConfig.getInstance().getRemoteConfig().start();
        phone.start(null);
        return server;
    }
}
