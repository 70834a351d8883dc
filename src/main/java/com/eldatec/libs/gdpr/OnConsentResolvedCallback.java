package com.eldatec.libs.gdpr;

/**
 * Told once the consent status is known: granted, or not required where the user is.
 */
public interface OnConsentResolvedCallback {
    void onConsentResolved(GDPRHelper.ConsentStatus status);
}
