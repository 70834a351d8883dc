package com.dorrevo.bikerace.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.activities.PlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.Phone;

/**
 * Achievements on the stand-in phone: a race that completes a world's stars unlocks its
 * achievement, and Play Games' achievements screen lists it once the player signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AchievementManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
        System.clearProperty("bikerace.google.user");
    }

    @Test
    public void theLastStarsOfAWorldUnlockItsAchievementWhichPlayGamesListsAfterSignIn() throws Exception {
        phone.start(null);
        AchievementManager achievements = AchievementManager.getInstance(app);
        // World 1 has 8 levels of 3 stars: 23 stars leave its achievement pending.
        achievements.setProgress("AchievAllStarsDesert", 23);
        assertEquals(1, achievements.getPendingAchievements("AchievAllStarsDesert").size());

        // Levels 2 to 8 have all their stars; three on level 1, raced signed out, bring the 24th.
        for (int level = 2; level <= 8; level++) {
            GameProgress.getInstance().setStars(1, level, 3);
        }
        app.startActivity(new Intent(app, PlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(
                new ActivityExtras.ExtrasBuilder().setWorldSelected(1).setPhaseSelected(1)
                        .setGameType(GameRenderer.GameType.SINGLE_PLAYER).getBundle()));
        phone.command("screen");
        phone.command("frames 1");
        phone.command("down 700 240");
        String screen = phone.command("frames 1500");
        phone.command("up");
        assertTrue(screen, screen.contains("Stars: 3"));
        phone.command("wait 300");
        assertTrue(achievements.getPendingAchievements("AchievAllStarsDesert").isEmpty());

        // Signing in from the options hands Play Games the achievement unlocked meanwhile.
        app.startActivity(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.command("screen");
        phone.command("tap MainMenu_Button_Options");
        System.setProperty("bikerace.google.user", "Ann");
        phone.command("tap Options_GoogleSignInButton");
        screen = phone.command("tap Options_GoogleAchievementsButton");
        assertTrue(screen, screen.contains("\"Achievements unlocked: 1\"") && screen.contains("\"AchievAllStarsDesert\""));
    }
}
