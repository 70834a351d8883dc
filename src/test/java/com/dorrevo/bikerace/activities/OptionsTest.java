/*
 * Drives the options screen reached from the main menu and covers four cases. Its five toggles and
 * the rooms notification must be saved across a new Phone. The account dialog must sign out, a
 * login must leave the remote config's login bike locked, and Play Games must handle sign-in,
 * achievements and sign-out. Logins are driven by the bikerace.facebook.user and
 * bikerace.google.user system properties, and tearDown clears both so no test starts signed in
 * from an earlier one. The tests assert on the returned screen text or on GameProgress and
 * MultiplayerManager state.
 */
package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.util.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import phone.Phone;

/**
 * The options screen from the main menu: its toggles, the account dialog's sign-out (a Facebook login
 * grants no locked bike) and Play Games.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OptionsTest {

    /**
     * Not final: the toggle test quits this phone and assigns a new one to show that the settings
     * outlast a restart, and tearDown quits whichever is current.
     */
    private Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
        System.clearProperty("bikerace.facebook.user");
        System.clearProperty("bikerace.google.user");
    }

    @Test
    public void theTogglesChangeTheSettingsTheGameReadsAndSurviveARestart() throws Exception {
        phone.start(null);
        phone.command("tap MainMenu_Button_Options");
        // Each tap flips one toggle from its default. Music, SoundFX, SingleGhost and Push start
        // ON and FourDigits starts OFF, as the checks after the restart show.
        for (String toggle : new String[] {"Music", "SoundFX", "SingleGhost", "FourDigits", "Push"}) {
            phone.command("tap Options_" + toggle + "_Toggle");
        }
        GameProgress progress = GameProgress.getInstance();
        // The four flipped toggles are read back from GameProgress, where the game reads its
        // settings.
        assertFalse(progress.isMusicEnabled() || progress.isSoundFxEnabled() || progress.isSingleGhostEnabled()
                || progress.isPushEnabled());
        // With FourDigits on, 1.5 formats to four decimal places as 1.5000.
        assertEquals("1.5000", TimeUtils.formatDecimal(1.5f, false));

        // Leaving the screen withdraws the push registration.
        phone.command("tap Options_ButtonBack");
        // getBoolean defaults to true, so this fails if the key is missing and passes only when
        // registered was written as false.
        assertFalse(phone.top().getSharedPreferences("push_registration", Context.MODE_PRIVATE)
                .getBoolean("registered", true));
        phone.command("tap MainMenu_Button_Options");
        // The rooms notification is switched here, after the push check, and expected as OFF after
        // the restart.
        phone.command("tap Options_RoomsNotification");

        // A new Phone restarts the app, so the screen below is built from saved settings rather
        // than from the views that were just tapped.
        phone.quit();
        phone = new Phone();
        phone.start(null);
        String screen = phone.command("tap MainMenu_Button_Options");
        for (String toggle : new String[] {"Music", "SoundFX", "SingleGhost", "Push"}) {
            assertTrue(screen, screen.contains("Options_" + toggle + "_Toggle ToggleButton \"OFF\""));
        }
        assertTrue(screen, screen.contains("Options_FourDigits_Toggle ToggleButton \"ON\"")
                && screen.contains("Options_RoomsNotification ToggleButton \"OFF\""));
        // The four-digit format must still hold after the restart.
        assertEquals("1.5000", TimeUtils.formatDecimal(1.5f, false));
    }

    @Test
    public void theAccountDialogSignsOut() throws Exception {
        // With a user name in this property, the login below is expected to succeed.
        System.setProperty("bikerace.facebook.user", "Ann");
        phone.start(null);
        MultiplayerManager.getInstance().login(phone.top());
        // The wait gives the login time to complete before the menu is read, since the account
        // button is expected only when signed in.
        phone.command("wait 200");
        String screen = phone.command("tap MainMenu_Button_Options");
        assertTrue(screen, screen.contains("Options_ButtonAccount"));

        phone.command("tap Options_ButtonAccount");
        screen = phone.command("tap UserAccountDialog_ActionButton");
        // Neither the account button nor a logging-out message may remain once the action button
        // is tapped.
        assertFalse(screen, screen.contains("Options_ButtonAccount") || screen.contains("Logging out"));
        assertFalse(MultiplayerManager.getInstance().isLoggedIn());
    }

    @Test
    public void aFacebookLoginLeavesRemoteConfigsLoginBikeLocked() throws Exception {
        System.setProperty("bikerace.facebook.user", "Ann");
        phone.start(null);
        // The login bike is set before the login, so the check below sees that this login still
        // leaves SUPER locked.
        AppRemoteConfig.getInstance().getRemoteConfig().update(Collections.singletonMap("login_bike", "SUPER"));
        MultiplayerManager.getInstance().login(phone.top());
        phone.command("wait 200");
        assertTrue(MultiplayerManager.getInstance().isLoggedIn());
        assertTrue(GameProgress.getInstance().isBikeLocked(Bike.BikeType.SUPER));
    }

    @Test
    public void playGamesSignsInOpensAchievementsAndSignsOut() throws Exception {
        phone.start(null);
        phone.command("tap MainMenu_Button_Options");
        // With no google user property set yet, sign-in does not succeed and Achievements stays
        // disabled.
        String screen = phone.command("tap Options_GoogleSignInButton");
        assertTrue(screen, screen.contains("Options_GoogleAchievementsButton AppCompatButton \"Achievements\" disabled"));

        // Now the property names a user, so the same tap signs in.
        System.setProperty("bikerace.google.user", "Ann");
        screen = phone.command("tap Options_GoogleSignInButton");
        assertTrue(screen, screen.contains("Options_GoogleSignOutButton")
                && !screen.contains("\"Achievements\" disabled"));
        screen = phone.command("tap Options_GoogleSignOutButton");
        assertTrue(screen, screen.contains("Options_GoogleSignInButton") && screen.contains("\"Achievements\" disabled"));
        // It lasts: another screen and back, the player is still signed out.
        phone.command("open com.dorrevo.bikerace.activities.HelpActivity");
        screen = phone.command("back");
        assertTrue(screen, screen.contains("Options_GoogleSignInButton"));

        // Signed in again, Achievements opens Play Games' achievements screen, not the error.
        phone.command("tap Options_GoogleSignInButton");
        screen = phone.command("tap Options_GoogleAchievementsButton");
        assertTrue(screen, screen.contains("Achievements unlocked") && !screen.contains("ConfirmDialog_Message"));
    }
}
