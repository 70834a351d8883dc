/*
 * Launches the demo activity on the Phone helper and checks the ad cycle of its AdsController.
 * Both ads are loaded at start, and tapping a button brings up the matching AdActivity. Closing
 * that ad returns to MainActivity with the ad loaded again.
 */
package com.braranex.pluginads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braranex.pluginads.controller.AdsController;
import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** The plug-in's demo screen and its two buttons, tapped on the stand-in phone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonShowsItsAdWhichReloadsAfterClosing() throws Exception {
        Phone phone = new Phone();
        phone.start(MainActivity.class.getName());
        assertTrue(phone.top() instanceof MainActivity);
        // The controller is read from the activity's own field, so the loaded flags checked here
        // are those of the manager the buttons use.
        AdsController ads = ((MainActivity) phone.top()).adsController;
        assertTrue(ads.admobManager.isAdmobInterLoaded());
        assertTrue(ads.admobManager.isAdmobVideoLoaded());

        String shown = phone.command("tap btn_inter");
        assertTrue(shown, phone.top() instanceof AdActivity && shown.contains("Interstitial"));
        // Showing the interstitial clears its loaded flag, so the later true can only come from a
        // load started after closing.
        assertFalse(ads.admobManager.isAdmobInterLoaded());
        shown = phone.command("tap closeButton");
        assertTrue(shown, phone.top() instanceof MainActivity);
        assertTrue(ads.admobManager.isAdmobInterLoaded());

        shown = phone.command("tap btn_video");
        assertTrue(shown, phone.top() instanceof AdActivity && shown.contains("Rewarded video"));
        // The video is left with back rather than a close button, so the reload is also checked on
        // that path.
        shown = phone.command("back");
        assertTrue(shown, phone.top() instanceof MainActivity);
        assertTrue(ads.admobManager.isAdmobVideoLoaded());
    }
}
