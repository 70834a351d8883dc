/*
 * Starts the game's launcher on the Phone helper and drives its main menu by tapping views by
 * name. Each assertion reads the screen text that a command returns. One test walks each menu
 * button to its screen and back, and one checks both answers of the quit dialog. The last shows
 * the GDPR prompt under a German locale and expects it gone on a second start once accepted.
 */
package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.Phone;

/**
 * The start: the launcher on the stand-in phone, its main menu's buttons, the quit dialog and the
 * GDPR prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainActivityTest {

    /**
     * Captured when the test object is built, before any test changes it, so tearDown can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Not final because the GDPR test swaps in a fresh phone to start the app a second time.
     */
    private Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
        // Restoring the locale stops the German default from leaking into later tests.
        Locale.setDefault(locale);
    }

    @Test
    public void theLauncherOpensTheMainMenuAndItsButtonsReachTheirScreens() throws Exception {
        phone.start(null);
        String screen = phone.command("screen");
        assertTrue(screen, phone.top() instanceof MainActivity);
        assertTrue(screen, screen.contains("MainMenu_Button_Single") && screen.contains("MainMenu_Button_Multi")
                && screen.contains("MainMenu_Button_Options"));
        // No fest is on: its button and its timer are hidden.
        assertFalse(screen, screen.contains("MainMenu_Text_RemainingTime_BikeFest"));

        screen = phone.command("tap MainMenu_Button_Single");
        assertTrue(screen, screen.contains("World_ButtonBack"));
        screen = phone.command("tap World_ButtonBack");
        assertTrue(screen, screen.contains("MainMenu_Button_Single"));

        screen = phone.command("tap MainMenu_Button_Options");
        assertTrue(screen, screen.contains("Options_ButtonBack"));
        screen = phone.command("tap Options_ButtonBack");
        assertTrue(screen, screen.contains("MainMenu_Button_Options"));

        // A new player has no levels done, so multiplayer is locked.
        screen = phone.command("tap MainMenu_Button_Multi");
        // The locked message comes in a confirm dialog whose first button only dismisses it.
        assertTrue(screen, screen.contains("Multiplayer unlocks at level"));
        screen = phone.command("tap ConfirmDialog_FirstButton");
        assertFalse(screen, screen.contains("ConfirmDialog_Message"));
    }

    @Test
    public void backOpensTheQuitDialogWhoseNoStaysAndYesQuits() throws Exception {
        phone.start(null);
        String screen = phone.command("back");
        assertTrue(screen, screen.contains("Do you really want to quit?"));
        // The second button is the "no" answer: the dialog closes and the activity is not
        // finishing.
        screen = phone.command("tap ConfirmDialog_SecondButton");
        assertFalse(screen, screen.contains("ConfirmDialog_Message"));
        assertFalse(phone.top().isFinishing());

        phone.command("back");
        phone.command("tap ConfirmDialog_FirstButton");
        // "Yes" may leave no top activity at all or one that is finishing, and either counts as
        // quitting.
        assertTrue(phone.top() == null || phone.top().isFinishing());
    }

    @Test
    public void theGdprPromptShowsOnFirstStartAndNotAfterConsent() throws Exception {
        // The German default locale is set before start, which is the case in which the consent
        // prompt is expected.
        Locale.setDefault(Locale.GERMANY);
        phone.start(null);
        String screen = phone.command("screen");
        assertTrue(screen, screen.contains("GdprDialog_AcceptButton"));
        screen = phone.command("tap GdprDialog_AcceptButton");
        assertFalse(screen, screen.contains("GdprDialog_AcceptButton"));

        // The new Phone starts the app again, so the consent must persist beyond the first phone
        // for the prompt to stay away.
        phone.quit();
        phone = new Phone();
        phone.start(null);
        screen = phone.command("screen");
        assertFalse(screen, screen.contains("GdprDialog_AcceptButton"));
        assertTrue(screen, screen.contains("MainMenu_Button_Single"));
    }
}
