package com.eldatec.libs.gdpr;

/**
 * Told when the consent status or the need to ask for consent changes.
 */
public interface OnShouldAskForConsentListener {
    void gdprConsentStatusUpdated(GDPRHelper.ConsentStatus status);

    void shouldAskForConsentUpdated(boolean shouldAsk);
}
