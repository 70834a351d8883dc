/*
 * Tracks whether the user must be asked for data consent and tells registered listeners and
 * callbacks when that changes. A Builder collects the listeners and callbacks, publishes the new
 * helper as the singleton, then works out the first status. update picks the status: a stored
 * grant wins, then a consent country gives UNKNOWN, and otherwise it is NOT_REQUIRED.
 * onActivityStart reruns update, and grantConsent stores the grant first. Every change goes
 * through the synchronized setStatus, which notifies in the order things were added.
 */
package com.eldatec.libs.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Consent for personal data. It has to be asked for where the user is in the EEA or the United
 * Kingdom, told by the SIM's country and else by the device locale's. A granted consent is kept in
 * preferences, so it is asked for only once. The last one built is the instance.
 */
public class GDPRHelper {

    /**
     * UNKNOWN means consent must still be asked for, and the other two are resolved states that
     * fire the callbacks.
     */
    public enum ConsentStatus {
        UNKNOWN,
        NOT_REQUIRED,
        GRANTED
    }

    private static final String PREFS_NAME = "com.eldatec.libs.gdpr";
    private static final String KEY_CONSENT_GRANTED = "consent_granted";

    /**
     * Lowercase two-letter country codes; isConsentCountry lowercases its input to match them.
     */
    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
            "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no", "gb"));

    private static GDPRHelper instance;

    private final SharedPreferences prefs;
    private final List<OnShouldAskForConsentListener> listeners;
    private final List<OnConsentResolvedCallback> callbacks;
    /**
     * Null until the first update, which lets setStatus treat the first status as a change.
     */
    private ConsentStatus status = null;

    public static GDPRHelper getInstance() {
        // Locks on the class, as build does when it publishes the instance.
        synchronized (GDPRHelper.class) {
            if (instance == null) {
                throw new IllegalStateException("Build a GDPRHelper first");
            }
            return instance;
        }
    }

    private GDPRHelper(Builder builder) {
        prefs = builder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        listeners = builder.listeners;
        // The builder's own lists are held, so listeners added to that builder after build also
        // hear later changes.
        callbacks = builder.callbacks;
    }

    public synchronized boolean shouldAskForConsent() {
        // False before the first update, while status is still null.
        return status == ConsentStatus.UNKNOWN;
    }

    /**
     * Looks again at the status: the user may have moved, or granted consent elsewhere.
     */
    public void onActivityStart(Context context) {
        update(context);
    }

    public void grantConsent() {
        // Storing the grant before the status lets a later update, such as one from
        // onActivityStart, keep GRANTED.
        prefs.edit().putBoolean(KEY_CONSENT_GRANTED, true).apply();
        setStatus(ConsentStatus.GRANTED);
    }

    private void update(Context context) {
        if (prefs.getBoolean(KEY_CONSENT_GRANTED, false)) {
            setStatus(ConsentStatus.GRANTED);
        } else if (isConsentCountry(context)) {
            setStatus(ConsentStatus.UNKNOWN);
        } else {
            setStatus(ConsentStatus.NOT_REQUIRED);
        }
    }

    /**
     * Listeners hear of a change only; the first status always counts as one.
     */
    private synchronized void setStatus(ConsentStatus newStatus) {
        // Setting the current status again notifies nobody, so update can run on every activity
        // start.
        if (newStatus == status) {
            return;
        }
        boolean first = (status == null);
        // Read before status changes so the loop can compare the old and new need to ask. For
        // example, UNKNOWN to GRANTED goes from true to false and fires
        // shouldAskForConsentUpdated(false), while NOT_REQUIRED to GRANTED fires only
        // gdprConsentStatusUpdated.
        boolean wasAsking = shouldAskForConsent();
        status = newStatus;

        for (OnShouldAskForConsentListener listener : listeners) {
            listener.gdprConsentStatusUpdated(status);
            if (first || wasAsking != shouldAskForConsent()) {
                listener.shouldAskForConsentUpdated(shouldAskForConsent());
            }
        }
        // Runs on every change to a resolved status, so a callback may hear NOT_REQUIRED and later
        // GRANTED.
        if (status != ConsentStatus.UNKNOWN) {
            for (OnConsentResolvedCallback callback : callbacks) {
                callback.onConsentResolved(status);
            }
        }
    }

    private static boolean isConsentCountry(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
        }
        // An absent or empty SIM country falls back to the locale's country, and an empty locale
        // country matches no entry, which gives false.
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return CONSENT_COUNTRIES.contains(country.toLowerCase(Locale.US));
    }

    public static class Builder {
        private final Context context;
        private final List<OnShouldAskForConsentListener> listeners = new ArrayList<>();
        private final List<OnConsentResolvedCallback> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addListener(OnShouldAskForConsentListener listener) {
            listeners.add(listener);
            return this;
        }

        public Builder addOnConsentResolvedCallback(OnConsentResolvedCallback callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * The listeners hear the first status before this returns.
         */
        public GDPRHelper build() {
            GDPRHelper helper = new GDPRHelper(this);
            synchronized (GDPRHelper.class) {
                // Published before update runs, so a listener can call getInstance while it hears
                // the first status.
                instance = helper;
            }
            helper.update(context);
            return helper;
        }
    }
}
