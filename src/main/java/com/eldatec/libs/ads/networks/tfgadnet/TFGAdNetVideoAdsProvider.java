/*
 * Shows TFGAdNet video ads and translates the SDK's callbacks into the library's video ad listener
 * events. show records the tag and reward flag in fields. The anonymous SDK listener reads those
 * fields when callbacks arrive later, so events carry the most recent show's values.
 * onActivityCreate initialises the network and stores the activity that show passes to the SDK.
 * cache does nothing, and readiness is always queried from the SDK directly.
 */
package com.eldatec.libs.ads.networks.tfgadnet;

import android.app.Activity;
import android.util.Log;

import com.eldatec.libs.ads.videoad.VideoAd;
import com.eldatec.libs.ads.videoad.VideoAdProvider;
import com.eldatec.libs.adspot.ITFGAdNetListener;
import com.eldatec.libs.adspot.TFGAdNet;

public class TFGAdNetVideoAdsProvider extends VideoAdProvider<TFGAdNetAdNetwork> implements VideoAd {

    private String _currentTag;
    private boolean _useReward;
    private Activity _currentActivity;

    public TFGAdNetVideoAdsProvider(TFGAdNetAdNetwork adNetwork) {
        super(adNetwork);
    }

    @Override
    public void cache(String tag, String placement, boolean reward) {
    }

    @Override
    public void show(String tag, String placement, boolean reward) {

        // Stored before the SDK call because the finish and error callbacks read these fields
        // asynchronously.
        _currentTag = tag;
        _useReward = reward;

        // The request event is emitted before the readiness check, so every show produces a
        // request followed by either an SDK show or onVideoAdNoShow.
        videoListener.onVideoAdRequest(TFGAdNetVideoAdsProvider.this, _currentTag);

        if (TFGAdNet.isReady()) {
            Log.v(LOG_TAG, "Showing video");
            // Uses the activity from the last onActivityCreate, which is still null if that hook
            // has not run.
            TFGAdNet.show(_currentActivity);
        } else {
            Log.v(LOG_TAG, "Not showing video");
            videoListener.onVideoAdNoShow(TFGAdNetVideoAdsProvider.this, _currentTag);
        }
    }

    private ITFGAdNetListener _tfgAdNetListener = new ITFGAdNetListener() {

        @Override
        public void onTFGAdNetReady(String adId) {

            Log.v(LOG_TAG, "tfgAdNetListener.onTFGAdNetReady");
            // The ready callback can arrive before any show, and in that case the tag reported is
            // null.
            videoListener.onVideoAdCache(TFGAdNetVideoAdsProvider.this, _currentTag);
        }

        @Override
        public void onTFGAdNetStart(String adId) {

            Log.v(LOG_TAG, "tfgAdNetListener.onTFGAdNetStart");
            videoListener.onVideoAdStart(TFGAdNetVideoAdsProvider.this, _currentTag);
        }

        @Override
        public void onTFGAdNetFinish(String adId, TFGAdNet.FinishState finishState) {

            Log.v(LOG_TAG, "tfgAdNetListener.onTFGAdNetFinish");

            // Only the COMPLETED state counts as finished, so every other finish state counts as
            // not finished.
            boolean didFinish = (finishState == TFGAdNet.FinishState.COMPLETED);
            // Rewarded shows report a completed video as a reward and anything else as a failure.
            // Unrewarded shows report one finish event with the completion flag.
            if(_useReward == true) {
                if (didFinish) {
                    videoListener.onVideoAdFinishWithReward(TFGAdNetVideoAdsProvider.this, _currentTag);
                } else {
                    videoListener.onVideoAdFail(TFGAdNetVideoAdsProvider.this, _currentTag);
                }
            } else {
                videoListener.onVideoAdFinish(TFGAdNetVideoAdsProvider.this, _currentTag, didFinish);
            }

        }

        @Override
        public void onTFGAdNetError(TFGAdNet.TFGAdNetError error, String adId) {

            Log.v(LOG_TAG, "tfgAdNetListener.onTFGAdNetError");
            // The SDK error and ad id are not passed on, only a generic failure under the current
            // tag.
            videoListener.onVideoAdFail(TFGAdNetVideoAdsProvider.this, _currentTag);
        }
    };

    ITFGAdNetListener getTFGAdNetListener() {
        return _tfgAdNetListener;
    }

    @Override
    public boolean isAvailable(String placement, boolean reward) {
        // Readiness is SDK-wide, so the placement and reward flag do not affect it.
        return TFGAdNet.isReady();
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Unlike the IronSource providers, there is no null check here, so a null activity goes
        // straight to network initialisation.
        adNetwork.init(activity);
        _currentActivity = activity;
    }
}
