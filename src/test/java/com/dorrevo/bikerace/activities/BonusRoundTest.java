package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.fastmotorrace.xgame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.Phone;

/**
 * The bonus round after a level on the stand-in phone: the wheel spins to a discount on the bikes,
 * which unpaid billing can't buy, and the round goes on to the next level, or after a world's last
 * level to its level list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BonusRoundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
    }

    @Test
    public void theSpinGivesADiscountThenTheNextLevelStarts() throws Exception {
        String screen = spinAfter(2, 3);
        assertTrue(screen, screen.contains("% off\"") && screen.contains("bonusround_buyghost"));

        // Billing answers unpaid: the discounted ghost bike isn't bought.
        screen = phone.command("tap bonusround_buyghost");
        assertTrue(screen, screen.contains("The purchase could not be completed"));
        phone.command("tap ConfirmDialog_FirstButton");
        assertTrue(GameProgress.getInstance().isBikeLocked(Bike.BikeType.GHOST));

        phone.command("tap bonusround_panel_button");
        phone.command("tap ConfirmDialog_SecondButton");
        assertEquals(PlayActivity.class, phone.top().getClass());
        ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(phone.top().getIntent().getExtras());
        assertEquals(2, extras.getWorldSelectedOrFirst());
        assertEquals(4, extras.getPhaseSelectedOrFirst());
        // The round is gone: leaving the level goes back to the level list.
        phone.command("back");
        assertEquals(LevelSelectionActivity.class, phone.top().getClass());
    }

    @Test
    public void afterAWorldsLastLevelTheLevelListOpens() throws Exception {
        spinAfter(2, 8);
        phone.command("tap bonusround_panel_button");
        phone.command("tap ConfirmDialog_SecondButton");
        assertEquals(LevelSelectionActivity.class, phone.top().getClass());
        assertEquals(2, new ActivityExtras.ExtrasReader(phone.top().getIntent().getExtras()).getWorldSelectedOrFirst());
        // It is the level list the level was started from: back goes to the worlds.
        phone.command("back");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    /**
     * Opens the bonus round for a finished level of the world's level list, taps spin and at once stop, and waits for the
     * result (the phone's tap would wait for the wheel, which turns on until it stops by itself).
     */
    private String spinAfter(int world, int level) throws Exception {
        phone.start(null);
        app.startActivity(new Intent(app, LevelSelectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(new ActivityExtras.ExtrasBuilder().setWorldSelected(world).getBundle()));
        phone.command("screen");
        app.startActivity(new Intent(app, BonusRoundActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(new ActivityExtras.ExtrasBuilder().setWorldSelected(world).setPhaseSelected(level).getBundle()));
        phone.command("screen");
        View spin = phone.top().findViewById(R.id.bonusround_button);
        spin.performClick();
        spin.performClick();
        return phone.command("wait 5000");
    }
}
