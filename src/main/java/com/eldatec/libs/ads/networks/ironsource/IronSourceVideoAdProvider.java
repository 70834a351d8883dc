/*
 * Runs IronSource rewarded video for IronSourceAdNetwork. It uses the same current and previous
 * activity tracking as the interstitial provider to forward pause and resume to the SDK. show
 * stamps the shared listener's tag and asks the SDK to play the placement. cache requests nothing,
 * because the SDK loads rewarded video itself, and only sets the tag and logs availability. The
 * reward flag is ignored by show, cache and isAvailable alike.
 */
package com.eldatec.libs.ads.networks.ironsource;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.eldatec.libs.ads.videoad.VideoAd;
import com.eldatec.libs.ads.videoad.VideoAdProvider;
import com.eldatec.libs.core.Logger;

public class IronSourceVideoAdProvider extends VideoAdProvider<IronSourceAdNetwork> implements VideoAd {
    private Activity activity;
    private Activity previousActivity;

    public IronSourceVideoAdProvider(IronSourceAdNetwork adNetwork) {
        super(adNetwork);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // A null activity is rejected before it reaches network initialisation.
        if (activity == null)
            throw new IllegalArgumentException("Activity cannot be null!");
        adNetwork.init(activity);

        // Keeps the outgoing activity so it can be restored if the new one is destroyed first.
        previousActivity = this.activity;
        this.activity = activity;
    }

    @Override
    public void onActivityResume() {
        try {
            // Skipped until onActivityCreate has stored an activity.
            if (this.activity != null)
                IronSource.onResume(this.activity);
        } catch (final Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public void onActivityPause() {
        try {
            if (this.activity != null)
                IronSource.onPause(this.activity);
        } catch (final Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public void onActivityDestroy() {
        try {
            // previousActivity is preferred when set. With neither activity known, the state is
            // left untouched.
            Activity destroyActivity = this.previousActivity == null
                    ? this.activity
                    : this.previousActivity;
            if( destroyActivity != null ){
                // Example: with activity B and previous A, destroying B restores A as current,
                // while destroying A keeps B. In both cases previous is cleared.
                if (this.activity.isDestroyed())
                    this.activity = this.previousActivity;
                this.previousActivity = null;
            }
        } catch (Exception e)  {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public void show(String tag, String placement, boolean reward) {
        try {
            // Setting the tag before the call means the listener's close or reward callbacks for
            // this show carry it.
            adNetwork.getListener().setTag(tag);
            Logger.log(this, "showRewardedVideo: placement=%s", placement);
            IronSource.showRewardedVideo(placement);
        } catch (final Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public void cache(String tag, String placement, boolean reward) {
        //Ironsource SDK takes care of the caching
        try {
            // Setting the tag here labels later availability callbacks, which arrive whenever the
            // SDK finishes loading.
            adNetwork.getListener().setTag(tag);
            Logger.log(this, "Current availability = %s", IronSource.isRewardedVideoAvailable());
            Logger.log(this, "cacheRewardedVideo: placement=%s", placement);
        } catch (final Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    @Override
    public boolean isAvailable(String placement, boolean reward) {
        try {
            // Availability is SDK-wide, so placement and reward do not change the result.
            boolean result = IronSource.isRewardedVideoAvailable();
            Logger.log(this, "hasRewardedVideo: placement=%s, result=%b", placement, result);
            return result;
        } catch (final Exception e) {
            Log.w(LOG_TAG, e);
            return false;
        }
    }
}
