package com.dorrevo.bikerace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rating prompt after a three-star level: each "no" makes the rule stricter, the second one
 * silences it until a new version of the app, and a "yes" silences it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {

    @Test
    public void dismissalsSilenceThePromptUntilTheNextVersion() {
        Context context = RuntimeEnvironment.getApplication();
        ErrorReporter.init(context);
        RatingManager.init(context);
        RatingManager rating = RatingManager.getInstance();
        ErrorReporter.getInstance().startSession();
        ErrorReporter.getInstance().startSession();

        // (world, level, stars, plays): before any "no", three stars after more plays than the threshold
        assertTrue(rating.shouldPromptAfterLevel(1, 2, 3, 31));
        assertFalse(rating.shouldPromptAfterLevel(1, 2, 2, 31));

        rating.recordDismissal();
        assertTrue(rating.wasAsked());
        assertFalse(rating.shouldPromptAfterLevel(1, 2, 3, 31));
        assertTrue(rating.shouldPromptAfterLevel(4, 1, 3, 31));

        rating.recordDismissal();
        assertFalse(rating.shouldPromptAfterLevel(4, 1, 3, 31));
        assertFalse(rating.shouldPromptAfterMatch(9, GameRenderer.RaceResult.WIN));

        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        assertTrue(rating.shouldPromptAfterLevel(4, 1, 3, 31));
        assertTrue(rating.shouldPromptAfterMatch(9, GameRenderer.RaceResult.WIN));

        rating.markRated();
        assertFalse(rating.shouldPromptAfterLevel(4, 1, 3, 31));
        assertFalse(rating.shouldPromptAfterMatch(9, GameRenderer.RaceResult.WIN));
    }
}
