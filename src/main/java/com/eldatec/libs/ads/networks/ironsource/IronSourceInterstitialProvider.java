/*
 * Runs IronSource interstitials on behalf of IronSourceAdNetwork. Activity creation initialises
 * the network and records the current and previous activity, and those are used to forward pause
 * and resume to the SDK. show and fetch first stamp the shared listener's tag, so the later SDK
 * callbacks are reported under that tag. SDK exceptions are logged and swallowed rather than
 * thrown. The placement reaches the SDK only in show. fetch and isAvailable use it only in log
 * lines.
 */
package com.eldatec.libs.ads.networks.ironsource;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.eldatec.libs.ads.interstitial.Interstitial;
import com.eldatec.libs.ads.interstitial.InterstitialProvider;
import com.eldatec.libs.core.Logger;

public class IronSourceInterstitialProvider extends InterstitialProvider<IronSourceAdNetwork> implements Interstitial {

    private Activity activity;
    private Activity previousActivity;

    public IronSourceInterstitialProvider(IronSourceAdNetwork adNetwork) {
        super(adNetwork);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Rejects a null activity before the network is initialised with it.
        if (activity == null)
            throw new IllegalArgumentException("Activity cannot be null!");
        adNetwork.init(activity);

        // Shifts the old current activity into previousActivity, so a new activity created before
        // the old one is destroyed leaves both tracked.
        previousActivity = this.activity;
        this.activity = activity;
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void show(String tag, String placement) {
        // The listener is shared with the video provider, so this tag also relabels any video
        // callbacks still pending, and a later setTag from either provider overrides it.
        adNetwork.getListener().setTag(tag);
        try {
            Logger.log(this, "showInterstitial: placement=%s", placement);
            IronSource.showInterstitial(placement);
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public void fetch(String tag, String placement) {
        adNetwork.getListener().setTag(tag);
        try {
            Logger.log(this, "cacheInterstitial: placement=%s", placement);
            // loadInterstitial takes no placement, so the placement only appears in the log.
            IronSource.loadInterstitial();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }

    }

    @Override
    public boolean isAvailable(String placement) {
        try {
            // Readiness is a single SDK-wide flag, so the answer is the same for every placement.
            boolean result = IronSource.isInterstitialReady();
            Logger.log(this, "hasInterstitial: placement=%s, result=%b", placement, result);
            return result;
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            return false;
        }
    }

    @Override
    public void onActivityStop() {
        try {
            Activity stopActivity = this.previousActivity == null
                    ? this.activity
                    : this.previousActivity;
        } catch (Exception e)  {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        return true;
    }

    @Override
    public void onActivityPause() {
        try {

            // Guards the case where no activity has been created yet.
            if (this.activity != null)
                IronSource.onPause(this.activity);
        } catch (final Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public void onActivityResume() {
        try {

            if (this.activity != null)
                IronSource.onResume(this.activity);
        } catch (final Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public void onActivityDestroy() {
        try {
            // Picks previousActivity when one exists, otherwise the current one. Nothing happens
            // when neither has been set.
            Activity destroyActivity = this.previousActivity == null
                    ? this.activity
                    : this.previousActivity;
            if( destroyActivity != null ){
                // Falls back only if the current activity is itself destroyed. Example: A is
                // created, then B, so activity is B and previous is A. If A is destroyed, B stays
                // current and previous is cleared. If B is destroyed, A becomes current again.
                if (this.activity.isDestroyed())
                    this.activity = this.previousActivity;
                this.previousActivity = null;
            }
        } catch (Exception e)  {
            Log.w(LOG_TAG, e);
        }
    }
}
