package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrevo.bikerace.activities.PlayActivity;
import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.fastmotorrace.xgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.Phone;

/**
 * The rules single player rests on: stars from a level's time limits, and where the Next
 * button leads from a world's last level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SinglePlayerModeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @Test
    public void slowerRunsEarnFewerStarsDownToNone() {
        Level level = WorldCatalog.createWorld(1, app).getLevel(0);
        assertEquals(3, level.getStars(0.0F));
        assertEquals(0, level.getStars(100000.0F));
        int previous = 3;
        boolean[] seen = new boolean[4];
        for (float time = 0.0F; time < 1000.0F; time += 0.05F) {
            int stars = level.getStars(time);
            assertTrue("stars rose at " + time, stars <= previous);
            seen[stars] = true;
            previous = stars;
        }
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
    }

    @Test
    public void nextOnAWorldsLastLevelClosesThePlayScreen() throws Exception {
        int last = WorldCatalog.getWorldLimit(1);
        GameProgress progress = GameProgress.getInstance();
        assertTrue(progress.isLevelLocked(1, last));

        // Next on the level before the last unlocks the last one and loads it.
        open(1, last - 1);
        Activity play = phone.top();
        tapNext();
        phone.command("frames 2");
        assertFalse(play.isFinishing());
        assertFalse(progress.isLevelLocked(1, last));

        // Next on the last level has no level left in world 1 to load: the activity closes.
        tapNext();
        assertTrue(play.isFinishing());
    }

    /** Shows the menu as a finished race leaves it (MSG_LEVEL_COMPLETE), then taps Next. */
    private void tapNext() throws Exception {
        phone.top().findViewById(R.id.Play_MenuPanel).setVisibility(View.VISIBLE);
        phone.top().findViewById(R.id.Play_NextButton).setVisibility(View.VISIBLE);
        String screen = phone.command("tap Play_NextButton");
        assertFalse(screen, screen.startsWith("no view shown"));
    }

    /** Starts PlayActivity with the extras ActivityExtras.ExtrasBuilder writes, then one frame. */
    private void open(int world, int level) throws Exception {
        phone.start(null);
        Bundle extras = new Bundle();
        extras.putInt("com.dorrevo.bikerace.WorldSelected", world);
        extras.putInt("com.dorrevo.bikerace.PhaseSelected", level);
        extras.putInt("com.topfreegame.bikerace.gametype", GameRenderer.GameType.SINGLE_PLAYER.ordinal());
        app.startActivity(new Intent(app, PlayActivity.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.command("screen");
        assertEquals(PlayActivity.class, phone.top().getClass());
        phone.command("frames 1");
    }
}
