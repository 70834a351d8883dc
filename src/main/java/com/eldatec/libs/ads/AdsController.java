/*
 * Picks a video provider by walking the list in the order it was given and asking each whether a
 * video is available for the tag and reward mode. The first one that answers yes wins, so list
 * order acts as priority. Readiness checks and showing share the same search.
 */
package com.eldatec.libs.ads;

import android.app.Activity;

import com.eldatec.libs.ads.videoad.VideoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows rewarded videos through the first provider that has one ready.
 */
public class AdsController {

    public enum SwitchingPolicy {
        PRIORITY,
        ROUND_ROBIN
    }

    private final List<VideoAd> videoAds;

    public AdsController(List<VideoAd> videoAds) {
        // A null list becomes empty, so every lookup finds nothing and showVideoAd returns false.
        this.videoAds = videoAds == null ? new ArrayList<VideoAd>() : videoAds;
    }

    public boolean isVideoAdReadyToShow(String tag, boolean reward) {
        return findReadyVideoAd(tag, reward) != null;
    }

    /**
     * Returns false when no provider has a video ready for the tag.
     */
    public boolean showVideoAd(String tag, boolean reward, boolean block, boolean wait, Activity activity) {
        VideoAd videoAd = findReadyVideoAd(tag, reward);
        if (videoAd == null) {
            return false;
        }
        // The tag serves as both the tag and the placement.
        videoAd.show(tag, tag, reward);
        return true;
    }

    private VideoAd findReadyVideoAd(String tag, boolean reward) {
        for (VideoAd videoAd : videoAds) {
            if (videoAd.isAvailable(tag, reward)) {
                return videoAd;
            }
        }
        return null;
    }
}
