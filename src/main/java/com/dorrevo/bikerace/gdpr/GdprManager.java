/*
 * Coordinates consent between the consent library and whichever activity is currently attached.
 * init builds one shared instance whose helper reports, through a listener, whether consent must
 * be asked. If an activity is attached, the dialog is opened or dismissed at once; otherwise a
 * static pending flag records the request and the next attach replays it. The activity and the
 * pending flag are static, so every caller shares them, and init must run before getInstance.
 */
package com.dorrevo.bikerace.gdpr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.eldatec.libs.gdpr.GDPRHelper;
import com.eldatec.libs.gdpr.OnConsentResolvedCallback;
import com.eldatec.libs.gdpr.OnShouldAskForConsentListener;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.BaseActivity;

public class GdprManager {
    private static GdprManager instance;
    private static boolean pendingConsentCheck;
    /**
     * Set only by attach; both the consent listener and openPolicy read it.
     */
    private static BaseActivity activity;

    private GDPRHelper helper = null;

    static {
        activity = null;
        pendingConsentCheck = false;
    }

    private GdprManager(Context context) {
        helper = createHelper(context);
    }

    /**
     * Throws IllegalStateException until init has created the instance.
     */
    public static GdprManager getInstance() {
        synchronized (GdprManager.class) {
            if (instance == null) {
                throw new IllegalStateException("Call init() first");
            }
            return instance;
        }
    }

    /**
     * Later calls are ignored, so the helper is always built with the context of the first call.
     */
    public static void init(Context context) {
        synchronized (GdprManager.class) {
            if (instance == null) {
                instance = new GdprManager(context);
            }
        }
    }

    public GDPRHelper getHelper() {
        return helper;
    }

    /**
     * A null activity is logged but still stored, which clears the current activity and makes
     * later consent updates set the pending flag instead of showing anything.
     */
    public void attach(BaseActivity activity) {
        if (activity == null) {
            Crashlytics.logException(new Throwable("GdprManager: null activity"));
        }

        GdprManager.activity = activity;

        // The flag is cleared before showing so the deferred check is replayed once; the answer is
        // re-read from the library's shared instance rather than kept from the listener.
        if (GdprManager.pendingConsentCheck && activity != null) {
            GdprManager.pendingConsentCheck = false;
            showConsentDialog(GDPRHelper.getInstance().shouldAskForConsent());
        }
    }

    public void openPolicy() {
        Uri link = Uri.parse("https://privacy.example/policy");
        Intent intent = new Intent(Intent.ACTION_VIEW, link);

        // Any exception from starting the viewer, including having no attached activity, is
        // reported instead of thrown.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    public void refreshConsent(Context context) {
        helper.onActivityStart(context);
    }

    public void acceptTerms() {
        helper.grantConsent();
    }

    /*****************************
     * Private methods.
     *****************************/

    private GDPRHelper createHelper(Context context) {
        OnShouldAskForConsentListener consentListener = new OnShouldAskForConsentListener() {
            @Override
            public void gdprConsentStatusUpdated(GDPRHelper.ConsentStatus status) {
                DebugLog.logDebug("GDPRHelper", "Consent Status updated");
            }

            @Override
            public void shouldAskForConsentUpdated(boolean shouldAsk) {
                DebugLog.logDebug("GDPRHelper", "shouldAskForConsent updated: " + shouldAsk);
                // With no activity the dialog cannot be shown, so the check is deferred to
                // attach.
                if (activity != null) {
                    pendingConsentCheck = false;
                    showConsentDialog(shouldAsk);
                } else {
                    pendingConsentCheck = true;
                }
            }
        };

        OnConsentResolvedCallback consentResolvedCallback = new OnConsentResolvedCallback() {
            @Override
            public void onConsentResolved(GDPRHelper.ConsentStatus status) {
                DebugLog.logDebug("GDPRHelper", "Consent Resolved");
            }
        };

        // Both listeners are added before build so the helper is created with them registered.
        GDPRHelper.Builder builder = new GDPRHelper.Builder(context);
        builder.addListener(consentListener);
        builder.addOnConsentResolvedCallback(consentResolvedCallback);
        return builder.build();
    }

    /**
     * Shows the GDPR dialog when consent must be asked, otherwise dismisses it. The
     * activity must be non-null here.
     */
    private void showConsentDialog(boolean shouldAsk) {
        if (shouldAsk) {
            activity.openDialog(BaseActivity.DialogType.GDPR.ordinal());
        } else {
            activity.dismissGdprDialog();
        }
    }
}
