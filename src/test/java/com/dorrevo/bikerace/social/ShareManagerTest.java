package com.dorrevo.bikerace.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dorrevo.bikerace.GameProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A level's share text tells the player's stars, and there is none to share before the first
 * star; a match's text follows its outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    @Test
    public void messagesFollowStarsAndOutcome() {
        Application app = RuntimeEnvironment.getApplication();
        GameProgress.init(app);
        GameProgress progress = GameProgress.getInstance();
        ShareManager share = new ShareManager(app);

        assertNull(share.buildMessage(progress));

        progress.setStars(1, 1, 3);
        progress.setStars(1, 2, 2);
        assertEquals("I have 5 stars in Bike Race! Can you beat me?", share.buildMessage(progress));
        assertEquals("I just lost a Bike Race match. Help me get even!", share.buildMultiplayerMessage(progress, true));
        assertEquals("I just won a Bike Race match. Who is next?", share.buildMultiplayerMessage(progress, false));
    }
}
