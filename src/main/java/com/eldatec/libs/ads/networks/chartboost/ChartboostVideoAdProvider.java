/*
 * Forwards rewarded-video requests and Activity lifecycle events to the static Chartboost SDK, in
 * the same way as the interstitial provider. show and cache store the tag on the shared listener
 * before calling the SDK, so callbacks report it; the block and wait flags are not used. Every
 * lifecycle call targets previousActivity while it is set, otherwise the current Activity, and
 * skips the SDK when both are null. SDK exceptions are logged and swallowed.
 */
package com.eldatec.libs.ads.networks.chartboost;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.eldatec.libs.ads.videoad.VideoAd;
import com.eldatec.libs.ads.videoad.VideoAdProvider;
import com.eldatec.libs.core.Logger;

/**
 * Chartboost implementation of {@link VideoAd}
 */
public class ChartboostVideoAdProvider extends VideoAdProvider<ChartboostAdNetwork> implements VideoAd {

	/**
	 * This provider tracks its own Activity pair, separate from the interstitial provider's,
	 * although both forward to the same static SDK.
	 */
	private Activity activity, previousActivity;

	public ChartboostVideoAdProvider(ChartboostAdNetwork adNetwork) {
		super(adNetwork);
	}

	@Override
	public void onActivityStart() {
		try {
			// Unlike the interstitial provider, start also prefers previousActivity and skips a
			// null Activity.
			Activity activity = previousActivity == null ? this.activity : previousActivity;
			if (activity != null)
				Chartboost.onStart(activity);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void onActivityCreate(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("Activity cannot be null!");
		// Null is rejected before init, so the network is never initialised without an Activity.
		adNetwork.init(activity);
		// The old Activity is kept so that its pending lifecycle calls still go to it until a
		// destroy clears it.
		this.previousActivity = this.activity;
		this.activity = activity;
		Chartboost.onCreate(activity);
	}

	@Override
	public void onActivityResume() {
		try {
			Activity activity = previousActivity == null ? this.activity : previousActivity;
			if (activity != null)
				Chartboost.onResume(activity);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void onActivityPause() {
		try {
			Activity activity = previousActivity == null ? this.activity : previousActivity;
			if (activity != null)
				Chartboost.onPause(activity);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void onActivityStop() {
		// Stop is the only lifecycle call here that also runs the base class, and it does so
		// before forwarding to the SDK.
		super.onActivityStop();
		try {
			Activity activity = previousActivity == null ? this.activity : previousActivity;
			if (activity != null)
				Chartboost.onStop(activity);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void onActivityDestroy() {
		try {
			Activity activity = previousActivity == null ? this.activity : previousActivity;
			if (activity != null) {
				Chartboost.onDestroy(activity);
				if (this.activity.isDestroyed())
					this.activity = this.previousActivity;
				// previousActivity is cleared only after onDestroy returns, so later calls fall
				// back to the current Activity. If no Activity was ever created, nothing changes.
				this.previousActivity = null;
			}
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void show(String tag, String location, boolean block) {
		try {
			// The tag is set inside the try, before the SDK call, so any callback for this request
			// reports it.
			adNetwork.getListener().setVideoTag(tag);
			Logger.log(this, "showRewardedVideo: placement=%s", location);
			Chartboost.showRewardedVideo(location);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void cache(String tag, String location, boolean block) {
		try {
			adNetwork.getListener().setVideoTag(tag);
			Logger.log(this, "cacheRewardedVideo: placement=%s", location);
			Chartboost.cacheRewardedVideo(location);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public boolean isAvailable(String location, boolean wait) {
		boolean hasRewardedVideo;
		try {
			// Any SDK exception is treated as no video being available.
			hasRewardedVideo = Chartboost.hasRewardedVideo(location);
			Logger.log(this, "hasRewardedVideo: placement=%s, result=%b", location, hasRewardedVideo);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
			hasRewardedVideo = false;
		}
		return hasRewardedVideo;
	}
}
