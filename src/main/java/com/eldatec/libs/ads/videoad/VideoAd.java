/*
 * The contract for a rewarded-video provider: cache and show by tag and placement with a reward
 * flag, answer availability by placement, follow the activity lifecycle, and hold one listener.
 */
package com.eldatec.libs.ads.videoad;

import android.app.Activity;

/**
 * A rewarded video provider of one ad network.
 */
public interface VideoAd {

    void show(String tag, String placement, boolean reward);

    void cache(String tag, String placement, boolean reward);

    boolean isAvailable(String placement, boolean reward);

    void onActivityCreate(Activity activity);

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();

    VideoAdListeners getListeners();

    void setListeners(VideoAdListeners listeners);
}
