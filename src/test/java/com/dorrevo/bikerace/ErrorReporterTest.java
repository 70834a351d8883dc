package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The counts ErrorReporter answers carry over to the next launch. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    @Test
    public void sessionsMatchesAndRatingSurviveARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ErrorReporter.init(app);
        ErrorReporter reporter = ErrorReporter.getInstance();
        assertEquals(0, reporter.getSessionCount());
        reporter.startSession();
        reporter.startSession();
        reporter.trackMultiplayerStart("game", "request", 3, null);
        reporter.trackRateAccepted();
        reporter.flush();

        // The process ends: the singleton goes, the preferences stay.
        Field instance = ErrorReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ErrorReporter.init(app);
        ErrorReporter restarted = ErrorReporter.getInstance();

        assertEquals(2, restarted.getSessionCount());
        assertEquals(1, restarted.getMatchCount());
        assertTrue(restarted.hasUserRated());
        restarted.startSession();
        assertEquals(3, restarted.getSessionCount());
    }
}
