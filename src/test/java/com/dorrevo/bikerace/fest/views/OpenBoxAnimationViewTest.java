/*
 * Places an OpenBoxAnimationView in a bare activity and opens it twice, once with a FEST_TURBO
 * prize and once empty. Each time it records whether the view hands its listener a continue click
 * listener. Opening means setting a listener and running two seconds of main-looper time.
 */
package com.dorrevo.bikerace.fest.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.fest.BikeAbility;
import com.dorrevo.bikerace.fest.FestBikeLevel.FestDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The opened box of a box pick: a prize is put away by a tap, and only an empty box offers its
 * listener the click (the box pick's retry popup).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenBoxAnimationViewTest {

    /**
     * Gathers one entry per setContinueListener call across both openings, so the second check
     * also counts any calls from the first.
     */
    private final List<String> offered = new ArrayList<String>();

    @Test
    public void onlyAnEmptyBoxOffersTheRetry() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        OpenBoxAnimationView box = new OpenBoxAnimationView(activity);
        activity.setContentView(box);
        // A FEST_TURBO prize; its other constructor arguments play no part in the checks.
        box.setup(new FestDefinition("TURBO", Bike.BikeType.FEST_TURBO, new BikeAbility[0], new int[] {100}, new int[] {10}, 2, 2));
        open(box);
        assertEquals("[]", offered.toString());
        // A tap on the opened prize hides the whole view.
        box.performClick();
        assertEquals(View.GONE, box.getVisibility());

        // The empty setup is applied to the same view, now hidden, without making it visible
        // first.
        box.setupEmpty(2);
        open(box);
        assertEquals("[offered]", offered.toString());
    }

    private void open(OpenBoxAnimationView box) {
        box.setOpenBoxListener(new OpenBoxAnimationView.OpenBoxListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void setContinueListener(View.OnClickListener listener) {
                offered.add("offered");
            }
        });
        // Two seconds of looper time let posted animation steps run; setting the listener first
        // means those steps can reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
