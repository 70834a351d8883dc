/*
 * A lazily created singleton that gathers the configured networks' interstitials into one
 * InterstitialManager and their videos into one AdsController. The remote config is read only
 * once, on the first getInstance call. The host activity must call onActivityCreated first: until
 * then the other lifecycle calls and caching do nothing, and back presses pass straight through.
 * Reward and close listeners are kept per tag, and videoAdTag decides the tag the next video is
 * cached under, shown for and stamped into the success bundle with, so setOnRewardListener has to
 * come before showVideo.
 */
package com.dorrevo.bikerace.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.VideoActivity;
import com.eldatec.libs.ads.AdRequestResult;
import com.eldatec.libs.ads.AdType;
import com.eldatec.libs.ads.AdsConditions;
import com.eldatec.libs.ads.AdsController;
import com.eldatec.libs.ads.interstitial.EmptyInterstitialListener;
import com.eldatec.libs.ads.interstitial.Interstitial;
import com.eldatec.libs.ads.interstitial.InterstitialManager;
import com.eldatec.libs.ads.network.AdNetwork;
import com.eldatec.libs.ads.networks.chartboost.ChartboostAdNetwork;
import com.eldatec.libs.ads.networks.ironsource.IronSourceAdNetwork;
import com.eldatec.libs.ads.networks.tfgadnet.TFGAdNetAdNetwork;
import com.eldatec.libs.ads.videoad.VideoAd;
import com.eldatec.libs.ads.videoad.VideoAdListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry to ads: interstitials through the eldatec InterstitialManager and rewarded
 * videos through the eldatec AdsController, shown by VideoActivity. The networks, in priority
 * order Chartboost, IronSource and TFGAdNet, are the ones whose config map the remote config holds
 * (keys "ads_chartboost", "ads_ironsource", "ads_tfgadnet"); without any, no ad is ever ready and
 * every flow takes its "no ad" branch. A video's reward listener runs only when the network
 * reports the video watched.
 */
public class AdManager {

    /**
     * Told when any interstitial closes; only one listener is held, and setting another replaces
     * it.
     */
    public interface AdCloseListener {
        void onAdClosed();
    }

    /**
     * The world selection tag is also the one used by showIfReady and the readiness check.
     */
    private static final String GAMEPLAY_TAG = "Gameplay";
    private static final String MULTIPLAYER_TAG = "Multiplayer";
    private static final String WORLD_SELECTION_TAG = "WorldSelection";

    private static AdManager instance;

    private final InterstitialManager interstitialManager;
    private final AdsController adsController;
    /**
     * Holds one video per configured network, in the networks' priority order, and is empty when
     * no network is configured.
     */
    private final List<VideoAd> videoAds = new ArrayList<>();
    /**
     * Set once onActivityCreated has run; the lifecycle calls, onAppOpen and handleBackPressed all
     * depend on it.
     */
    private boolean activityCreated = false;
    /**
     * Marks an interstitial as owed; it is cleared by showIfReady or when any interstitial closes.
     */
    private boolean interstitialPending = false;
    private AdCloseListener adCloseListener;
    private Bundle successBundle;
    private Bundle failureBundle;
    /**
     * Changed by setVideoAdTag and by every call to setOnRewardListener.
     */
    private String videoAdTag = "RewardedVideo";
    /**
     * Holds one listener per tag; putting another under the same tag replaces it, and it stays
     * until removeListeners.
     */
    private final HashMap<String, Runnable> rewardListeners = new HashMap<>();
    private final HashMap<String, Runnable> closeListeners = new HashMap<>();

    /**
     * Every check allows interstitials and turns off cross-promotion and one-time ads, so
     * isInterstitialEnabled always returns true.
     */
    private final AdsConditions conditions = new AdsConditions() {
        @Override
        public boolean isProviderEnabled(Interstitial provider) {
            return true;
        }

        @Override
        public boolean areInterstitialsEnabled(String tag) {
            return true;
        }

        @Override
        public boolean isCrossPromoModeEnabled(AdType adType) {
            return false;
        }

        @Override
        public boolean shouldShowInterstitial(String tag) {
            return true;
        }

        @Override
        public void setOneTimeAdBlocked(boolean blocked) {
        }

        @Override
        public boolean isOneTimeAdEnabled() {
            return false;
        }

        @Override
        public String getOneTimeCampaignName() {
            return null;
        }

        @Override
        public void notifyOneTimeCampaignDisplayed() {
        }

        @Override
        public float getCrossPromoOpeningOneTimeAdTimeoutInSec() {
            return 0f;
        }
    };

    /**
     * Only the close and reward events act; all the other events are ignored.
     */
    private final VideoAdListeners videoListeners = new VideoAdListeners() {
        public void onVideoAdRequest(VideoAd videoAd, String tag) {}
        public void onVideoAdNoShow(VideoAd videoAd, String tag) {}
        public void onVideoAdCache(VideoAd videoAd, String tag) {}
        public void onVideoAdStart(VideoAd videoAd, String tag) {}
        public void onVideoAdFail(VideoAd videoAd, String tag) {}
        public void onVideoAdClick(VideoAd videoAd, String tag) {}
        public void onVideoAdFinish(VideoAd videoAd, String tag, boolean completed) {}

        public void onVideoAdClose(VideoAd videoAd, String tag) {
            Runnable listener = closeListeners.get(tag);
            if (listener != null) {
                listener.run();
            }
            // The next video is cached under the current videoAdTag, not the closed one: closing a
            // video tagged "A" while videoAdTag is "B" caches for "B".
            videoAd.cache(videoAdTag, videoAdTag, true);
        }

        public void onVideoAdFinishWithReward(VideoAd videoAd, String tag) {
            // The tag is the one the network reports; when no listener is registered under it, the
            // reward is dropped.
            Runnable listener = rewardListeners.get(tag);
            if (listener != null) {
                listener.run();
            }
        }
    };

    private AdManager() {
        List<Interstitial> interstitials = new ArrayList<>();
        AdNetwork[] networks = {new ChartboostAdNetwork(), new IronSourceAdNetwork(), new TFGAdNetAdNetwork()};
        for (AdNetwork network : networks) {
            // The key is "ads_" plus the network's provider name. A value that is not a map leaves
            // the network out of both the interstitials and the videos.
            Object config = AppRemoteConfig.getInstance().getRemoteConfig().get("ads_" + network.getProviderName());
            if (config instanceof Map) {
                network.setConfig((Map<String, String>) config);
                // A network without an interstitial still contributes its video.
                if (network.getInterstitial() != null) {
                    interstitials.add(network.getInterstitial());
                }
                network.getVideoAd().setListeners(videoListeners);
                videoAds.add(network.getVideoAd());
            }
        }
        // The owed flag is cleared before the close listener runs, so a pending flag that the
        // listener sets is kept.
        interstitialManager = new InterstitialManager(interstitials, AdsController.SwitchingPolicy.PRIORITY, 0,
                new EmptyInterstitialListener() {
                    @Override
                    public void onInterstitialClose(Interstitial provider, String tag) {
                        interstitialPending = false;
                        if (adCloseListener != null) {
                            adCloseListener.onAdClosed();
                        }
                    }
                }, conditions);
        // The controller receives the same video list, in the same order.
        adsController = new AdsController(videoAds);
    }

    public static synchronized AdManager getInstance() {
        // Synchronized so that concurrent first calls build only one instance.
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Returns false when an ad on screen consumed the back press.
     */
    public boolean handleBackPressed() {
        // Before onActivityCreated this always returns true, which leaves the back press to the
        // activity.
        return !activityCreated || interstitialManager.onActivityBackPressed();
    }

    public void onActivityCreated(Activity activity) {
        // Each video gets the activity here, but only the interstitial manager receives the later
        // lifecycle calls.
        interstitialManager.onActivityCreate(activity);
        for (VideoAd videoAd : videoAds) {
            videoAd.onActivityCreate(activity);
        }
        activityCreated = true;
    }

    public void onActivityStarted() {
        if (activityCreated) {
            interstitialManager.onActivityStart();
        }
    }

    public void onActivityResumed() {
        if (activityCreated) {
            interstitialManager.onActivityResume();
        }
    }

    public void onActivityPaused() {
        if (activityCreated) {
            interstitialManager.onActivityPause();
        }
    }

    public void onActivityStopped() {
        if (activityCreated) {
            interstitialManager.onActivityStop();
        }
    }

    public void onActivityDestroyed() {
        if (activityCreated) {
            interstitialManager.onActivityDestroy();
        }
    }

    public void onAppOpen() {
        if (activityCreated) {
            // Interstitials are cached under the gameplay tag and videos under the current video
            // tag; nothing is cached before onActivityCreated.
            interstitialManager.cacheAllInterstitials(GAMEPLAY_TAG);
            for (VideoAd videoAd : videoAds) {
                videoAd.cache(videoAdTag, videoAdTag, true);
            }
        }
    }

    /**
     * Shows the interstitial that is still owed, once one is ready.
     */
    public void showIfReady() {
        if (interstitialPending && isInterstitialReady()) {
            // The flag is cleared before showing, so a later call does not retry a show that
            // fails.
            interstitialPending = false;
            interstitialManager.showInterstitial(WORLD_SELECTION_TAG);
        }
    }

    public void setAdCloseListener(AdCloseListener listener) {
        this.adCloseListener = listener;
    }

    public AdRequestResult showGameplayInterstitial() {
        // The result is returned unchanged for the caller to act on.
        return interstitialManager.showInterstitial(GAMEPLAY_TAG);
    }

    public AdRequestResult showMultiplayerInterstitial() {
        return interstitialManager.showInterstitial(MULTIPLAYER_TAG);
    }

    public AdRequestResult showWorldSelectionInterstitial() {
        return interstitialManager.showInterstitial(WORLD_SELECTION_TAG);
    }

    public void setInterstitialPending(boolean pending) {
        this.interstitialPending = pending;
    }

    public boolean isInterstitialEnabled() {
        return conditions.areInterstitialsEnabled(WORLD_SELECTION_TAG);
    }

    public boolean isInterstitialReady() {
        // Readiness is checked for the world selection tag only, whatever tag the interstitial is
        // later shown under.
        return interstitialManager.isInterstitialReadyToShow(WORLD_SELECTION_TAG);
    }

    public AdsController getAdsController() {
        return adsController;
    }

    public Bundle getSuccessBundle() {
        return successBundle;
    }

    public Bundle getFailureBundle() {
        return failureBundle;
    }

    public void setVideoAdTag(String tag) {
        // Changes the tag for the next video without registering any listeners for it.
        this.videoAdTag = tag;
    }

    public void setOnVideoClosedListener(Runnable listener, String tag) {
        closeListeners.put(tag, listener);
    }

    /**
     * The tag of the last reward listener is the one the next video is shown for.
     */
    public void setOnRewardListener(Runnable listener, String tag) {
        rewardListeners.put(tag, listener);
        // For example, after rewards are set for "Revive" and then "Coins", the next video is
        // shown and cached as "Coins", while the "Revive" listener stays registered.
        videoAdTag = tag;
    }

    public void removeListeners(String tag) {
        // Both listeners are removed, so a later reward or close for this tag does nothing.
        rewardListeners.remove(tag);
        closeListeners.remove(tag);
    }

    /**
     * Opens VideoActivity, which shows a rewarded video and then continues with the success
     * bundle, or with the failure bundle when no video could be shown.
     */
    public void showVideo(Activity activity, Bundle success, Bundle failure) {
        // The success bundle is built from the one passed in, marked as a rewarded video and
        // tagged with the current tag, while the failure bundle is stored as given. The intent
        // carries no extras, so the bundles are reachable only through the getters.
        successBundle = new ActivityExtras.ExtrasBuilder(success).setIsRewardedVideoAd(true).setVideoAdTag(videoAdTag).getBundle();
        failureBundle = failure;
        Intent intent = new Intent();
        intent.setClass(activity, VideoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens VideoActivity on its extra-life path: the video first, then the race of the success
     * bundle again, with one more try when the network reports the video watched.
     */
    public void showExtraLifeVideo(Activity activity, Bundle success) {
        // On this path the success bundle is both stored and sent as the intent's extras, and
        // there is no failure bundle.
        successBundle = success;
        failureBundle = null;
        activity.startActivity(new Intent(activity, VideoActivity.class).putExtras(success));
    }

    /**
     * Runs onUnavailable when no video is ready for the current tag.
     */
    public void showVideoAd(Activity activity, Runnable onUnavailable) {
        // onUnavailable runs only when the controller reports that it could not show a video and
        // the runnable is not null.
        if (!adsController.showVideoAd(videoAdTag, true, false, false, activity) && onUnavailable != null) {
            onUnavailable.run();
        }
    }

    /**
     * Without a video, the reward of the current tag is not given.
     */
    public void onVideoAdNotReady(Activity activity) {
        // Both the reward and close listeners of the current tag are removed, while videoAdTag
        // itself stays unchanged.
        removeListeners(videoAdTag);
    }
}
