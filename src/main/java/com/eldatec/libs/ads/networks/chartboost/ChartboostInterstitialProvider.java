/*
 * Forwards interstitial requests and Activity lifecycle events to the static Chartboost SDK. Each
 * show or fetch first stores its tag on the network's shared listener, so later SDK callbacks
 * report that tag. SDK exceptions are logged and swallowed, and isAvailable answers false when one
 * occurs. The provider remembers the current and the previous Activity. Every lifecycle call
 * except start targets the previous one while it is set, and a successful destroy clears it.
 */
package com.eldatec.libs.ads.networks.chartboost;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.eldatec.libs.ads.interstitial.Interstitial;
import com.eldatec.libs.ads.interstitial.InterstitialProvider;
import com.eldatec.libs.core.Logger;

/**
 * Chartboost implementation of {@link Interstitial}
 */
public class ChartboostInterstitialProvider extends InterstitialProvider<ChartboostAdNetwork> implements Interstitial {

	public ChartboostInterstitialProvider(ChartboostAdNetwork adNetwork) {
		super(adNetwork);
	}

	/**
	 * previousActivity holds the Activity replaced by the latest onActivityCreate and stays set
	 * until onActivityDestroy reaches the SDK.
	 */
	private Activity activity, previousActivity;

	@Override
	public void onActivityCreate(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("Activity cannot be null!");
		// Runs on every create, after the null check, so the network is never initialised without
		// an Activity.
		adNetwork.init(activity);
		// The old Activity is kept so that its pending stop, pause or destroy can still be routed
		// to it after the new one is created.
		this.previousActivity = this.activity;
		this.activity = activity;
		Chartboost.onCreate(activity);
	}

	@Override
	public void show(String tag, String location) {
		// The tag is set before the SDK call so callbacks fired during showInterstitial already
		// see it. A later fetch or show overwrites it.
		adNetwork.getListener().setInterstitialTag(tag);
		try {
			Logger.log(this, "showInterstitial: placement=%s", location);
			Chartboost.showInterstitial(location);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void fetch(String tag, String location) {
		adNetwork.getListener().setInterstitialTag(tag);
		try {
			Logger.log(this, "cacheInterstitial: placement=%s", location);
			Chartboost.cacheInterstitial(location);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public boolean isAvailable(String location) {
		boolean hasInterstitial;
		try {

			hasInterstitial = Chartboost.hasInterstitial(location);
			Logger.log(this, "hasInterstitial: placement=%s, result=%b", location, hasInterstitial);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
			hasInterstitial = false;
		}
		return hasInterstitial;
	}

	@Override
	public void onActivityStart() {
		try {
			// Unlike the other lifecycle calls, start always uses the current Activity and passes
			// it even when it is null.
			Chartboost.onStart(activity);
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public void onActivityStop() {
		try {
			// Example: after creates for A then B, previousActivity is A, so stop goes to A until
			// a destroy clears it; after that, calls go to B.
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
				this.previousActivity = null;
			}
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
	}

	@Override
	public boolean onActivityBackPressed() {
		boolean closed;
		try {
			closed = Chartboost.onBackPressed();
		}
		catch (Exception e) {
			Log.w(LOG_TAG, e);
			//in case of error we suppose behavior is handled
			closed = true;
		}
		// The SDK result is negated, so this returns false when Chartboost closed an ad or threw,
		// and true when it did not.
		return !closed;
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
}
