package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.fastmotorrace.xgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.Phone;

/**
 * A single-player race on the stand-in phone: PlayActivity opened for a level as the game's
 * activities open it, driven with a held touch while the renderer's frames run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @Test
    public void aCrashShowsTheCrashHintAndRestartsTheLevel() throws Exception {
        // Full throttle on world 1, level 4 lands the rider on his head.
        openLevel(1, 4);
        phone.command("down 700 240");
        String screen = phone.command("frames 600");
        phone.command("up");

        assertTrue(screen, screen.contains("Play_CrashHint") && screen.contains("Touch to start"));
        assertFalse(screen, screen.contains("Level complete"));
        assertEquals(0, GameProgress.getInstance().getStars(1, 4));
    }

    @Test
    public void nextOpensTheBonusRoundForTheFinishedLevel() throws Exception {
        openLevel(1, 2);
        Activity play = phone.top();
        tapNext();
        assertTrue(play.isFinishing());
        assertEquals(BonusRoundActivity.class, phone.top().getClass());
        ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(phone.top().getIntent().getExtras());
        assertEquals(1, extras.getWorldSelectedOrFirst());
        assertEquals(2, extras.getPhaseSelectedOrFirst());
    }

    /** Shows the menu as a finished race leaves it (MSG_LEVEL_COMPLETE), then taps Next. */
    private void tapNext() throws Exception {
        phone.top().findViewById(R.id.Play_MenuPanel).setVisibility(View.VISIBLE);
        phone.top().findViewById(R.id.Play_NextButton).setVisibility(View.VISIBLE);
        String screen = phone.command("tap Play_NextButton");
        assertFalse(screen, screen.startsWith("no view shown"));
    }

    /** Starts PlayActivity with the extras ActivityExtras.ExtrasBuilder writes, then one frame. */
    private String openLevel(int world, int level) throws Exception {
        phone.start(null);
        Bundle extras = new Bundle();
        extras.putInt("com.dorrevo.bikerace.WorldSelected", world);
        extras.putInt("com.dorrevo.bikerace.PhaseSelected", level);
        extras.putInt("com.topfreegame.bikerace.gametype", GameRenderer.GameType.SINGLE_PLAYER.ordinal());
        app.startActivity(new Intent(app, PlayActivity.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.command("screen");
        assertEquals(PlayActivity.class, phone.top().getClass());
        return phone.command("frames 1");
    }
}
