/*
 * The base for video providers. It keeps the network the provider belongs to and the one listener
 * set on it, and its empty lifecycle hooks leave a subclass to implement only caching, showing and
 * availability.
 */
package com.eldatec.libs.ads.videoad;

import android.app.Activity;

import com.eldatec.libs.ads.network.AdNetwork;

/**
 * All video ad providers must extend this class. The lifecycle methods do nothing unless a
 * provider overrides them.
 */
public abstract class VideoAdProvider<N extends AdNetwork> implements VideoAd {

    /**
     * This is evaluated per instance from the runtime class, so each subclass gets its own simple
     * name rather than VideoAdProvider.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();
    protected final N adNetwork;
    protected VideoAdListeners videoListener;

    public VideoAdProvider(N adNetwork) {
        this.adNetwork = adNetwork;
    }

    @Override
    public VideoAdListeners getListeners() {
        return videoListener;
    }

    @Override
    public void setListeners(VideoAdListeners listeners) {
        this.videoListener = listeners;
    }

    @Override
    public void onActivityCreate(Activity activity) {
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
    }
}
