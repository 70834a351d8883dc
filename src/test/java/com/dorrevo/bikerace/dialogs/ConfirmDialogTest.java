/*
 * Shows ConfirmDialog over a plain Robolectric Activity through its two-button and one-button
 * constructors, and records each callback's name in one list, so the order of the list shows which
 * listener each click or back press reached.
 */
package com.dorrevo.bikerace.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Each button of the dialog calls the listener given for it and closes it; back calls the negative one. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * Shared by the whole test and never cleared, so each assertion includes the calls made before
     * it.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each listener adds its own name, which tells the buttons apart in calls.
     */
    private ConfirmDialog.MessageDialogListener listener(final String name) {
        return new ConfirmDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                calls.add(name);
            }
        };
    }

    private final ConfirmDialog.NegativeListener negative = new ConfirmDialog.NegativeListener() {
        @Override
        public void onNegative() {
            calls.add("negative");
        }
    };

    @Test
    public void buttonsReachTheirListenersAndDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The first listener goes with "Yes" and the second with "No", as the clicks below show.
        ConfirmDialog dialog = new ConfirmDialog(activity, "Quit?", "Yes", "No", listener("yes"), listener("no"), negative);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Quit?", ((TextView) dialog.findViewById(R.id.ConfirmDialog_Message)).getText().toString());
        // The second button calls the second listener and also dismisses the dialog.
        dialog.findViewById(R.id.ConfirmDialog_SecondButton).performClick();
        assertEquals("[no]", calls.toString());
        assertFalse(dialog.isShowing());

        // The same dialog shows again after being dismissed.
        dialog.show();
        dialog.findViewById(R.id.ConfirmDialog_FirstButton).performClick();
        assertEquals("[no, yes]", calls.toString());
        assertFalse(dialog.isShowing());

        dialog = new ConfirmDialog(activity, "Offline", "OK", listener("ok"), negative, true);
        dialog.show();
        dialog.onBackPressed();
        // The negative call and the dismissal are checked only after the main looper has run what
        // the back press queued.
        ShadowLooper.idleMainLooper();
        assertEquals("[no, yes, negative]", calls.toString());
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.ConfirmDialog_FirstButton).performClick();
        assertEquals("[no, yes, negative, ok]", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
