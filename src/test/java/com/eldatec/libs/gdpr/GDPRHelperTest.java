/*
 * Builds the consent helper on the test application and moves the SIM country from us to de,
 * checking shouldAskForConsent and every value the listener receives. After consent is granted, a
 * second helper built on the same application must not ask again and must report a single update.
 */
package com.eldatec.libs.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Consent is asked for in the EEA until granted, and a granted consent outlives a restart. */
@RunWith(RobolectricTestRunner.class)
public class GDPRHelperTest {

    /**
     * Each shouldAskForConsentUpdated value in the order it arrived, across both helpers in the
     * test; cleared before the second build.
     */
    private final List<Boolean> asked = new ArrayList<>();

    @Test
    public void consentAskedInTheEeaAndRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        shadowOf(telephony).setSimCountryIso("us");
        GDPRHelper helper = build(app);
        assertFalse(helper.shouldAskForConsent());

        shadowOf(telephony).setSimCountryIso("de");
        // With the country now de, onActivityStart makes the helper check again, and the listener
        // gets true.
        helper.onActivityStart(app);
        assertTrue(helper.shouldAskForConsent());

        helper.grantConsent();
        assertFalse(helper.shouldAskForConsent());
        // false from the build under us, true after the start under de, false after the grant.
        assertEquals(Arrays.asList(false, true, false), asked);

        // The process ends; the helper built at the next start reads the consent back.
        asked.clear();
        helper = build(app);
        assertFalse(helper.shouldAskForConsent());
        // With the SIM still de, the new helper reports false once, so the granted consent was
        // kept across builds.
        assertEquals(Arrays.asList(false), asked);
        assertFalse(GDPRHelper.getInstance().shouldAskForConsent());
    }

    private GDPRHelper build(Application app) {
        return new GDPRHelper.Builder(app).addListener(new OnShouldAskForConsentListener() {
            @Override
            public void gdprConsentStatusUpdated(GDPRHelper.ConsentStatus status) {
            }

            @Override
            public void shouldAskForConsentUpdated(boolean shouldAsk) {
                asked.add(shouldAsk);
            }
        }).build();
    }
}
