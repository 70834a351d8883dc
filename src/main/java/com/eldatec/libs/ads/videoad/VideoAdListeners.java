/*
 * Events a video provider reports for a tag, from request and caching through start, click and
 * close. A rewarded finish has its own callback, and the other finish carries a completion flag.
 */
package com.eldatec.libs.ads.videoad;

public interface VideoAdListeners {

    void onVideoAdRequest(VideoAd videoAd, String tag);

    void onVideoAdNoShow(VideoAd videoAd, String tag);

    void onVideoAdCache(VideoAd videoAd, String tag);

    void onVideoAdStart(VideoAd videoAd, String tag);

    void onVideoAdFail(VideoAd videoAd, String tag);

    void onVideoAdClose(VideoAd videoAd, String tag);

    void onVideoAdClick(VideoAd videoAd, String tag);

    void onVideoAdFinishWithReward(VideoAd videoAd, String tag);

    void onVideoAdFinish(VideoAd videoAd, String tag, boolean completed);
}
