/*
 * Sits between the app and AdmobManager, holding the activity, the ad unit ids and the Unity flag
 * that initAds stores. The init methods lazily create one AdmobManager shared by interstitial and
 * video setup, and this class receives every callback from it. Each callback forwards its event
 * name to the Unity object "AdsReceiver" when the Unity flag is set, and a close or failed load
 * triggers a reload, either immediate or delayed. initAds has to run before the other methods
 * because they read the stored fields. Show requests switch to the UI thread and only display an
 * ad that has already loaded.
 */
package com.braranex.pluginads.controller;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.braranex.pluginads.manager.AdmobManager;
import com.braranex.pluginads.utils.AnotherUtil;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

public class AdsController implements AdmobManager.OnAdmobListener {

    private static final String TAG = "PLUGINADS-AdsController";
    public static AdsController instance;

    public AdmobManager admobManager;
    public Activity activity;

    public String admobInterId;
    public String admobVideoId;

    public boolean isUseForUnityGame;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdsController getInstance() {
        if (instance == null) {
            instance = new AdsController();
        }
        return instance;
    }

    /**
     * Only stores the values; no ad object is built and no request is sent until the init methods
     * run.
     */
    public void initAds(Activity activity, String admobInterId, String admobVideoId,
                        boolean isUseForUnityGame) {
        Log.d(TAG, "initAds: ");
        this.activity = activity;
        this.admobInterId = admobInterId;
        this.admobVideoId = admobVideoId;
        this.isUseForUnityGame = isUseForUnityGame;
    }

    public void initFANInter() {
//    TODO:initialize FAN interstitial
    }

    public void initFanVideo() {
//    TODO: initialize FAN video
    }

    /**
     * Writes a gdpr.consent value of true into Unity Ads metadata; commit is needed for the value
     * to be applied.
     */
    public void initUnity() {
        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();
    }

    /**
     * Does nothing beyond logging when AnotherUtil.isWifiConnected returns false, so no manager
     * exists until one of the init methods runs with the check passing.
     */
    public void initInterAdmob() {
        if (AnotherUtil.isWifiConnected(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The interstitial and video inits each start their own thread, so the null
                    // check and creation are locked on this controller; otherwise both threads
                    // could each build a manager and one would be overwritten.
                    synchronized (AdsController.this) {
                        if (admobManager == null) {
                            admobManager = new AdmobManager();
                            admobManager.setOnAdmobListener(AdsController.this);
                        }
                    }
                    // Runs outside the lock; initAdmobInter posts its own load request to the UI
                    // thread.
                    admobManager.initAdmobInter(activity, admobInterId);
                }
            }).start();
        } else {
            Log.d(TAG, "initInterAdmob: not contected - not init interAdmob");
        }
    }

    public void initVideoAdmob() {
        if (AnotherUtil.isWifiConnected(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AdsController.this) {
                        if (admobManager == null) {
                            admobManager = new AdmobManager();
                            admobManager.setOnAdmobListener(AdsController.this);
                        }
                    }
                    admobManager.initAdmobVideo(activity, admobVideoId);
                }
            }).start();
        } else {
            Log.d(TAG, "initVideoAdmob: not contected - not init videoAdmob");
        }
    }

    @Override
    public void onAdmobInterLoaded() {
        sendUnityMessage("AdsReceiver", "onAdmobInterLoaded");
    }

    @Override
    public void onAdmobInterClosed() {
        sendUnityMessage("AdsReceiver", "onAdmobInterClosed");
        // Requests a fresh interstitial right after dismissal so the next callShowInter can find
        // one loaded.
        admobManager.reloadAdmobInter(activity);
    }

    @Override
    public void onAdmobInterLoadFalse() {
        sendUnityMessage("AdsReceiver", "onAdmobInterLoadFalse");
        // The Handler binds to the looper of the thread delivering the callback, and the retry
        // runs after 61440 ms on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                admobManager.reloadAdmobInter(activity);
            }
        }, 61440L);

    }

    @Override
    public void onAdmobVideoLoaded() {
        sendUnityMessage("AdsReceiver", "onAdmobVideoLoaded");
    }

    @Override
    public void onAdmobVideoRewarded() {
        sendUnityMessage("AdsReceiver", "onAdmobVideoRewarded");
    }

    @Override
    public void onAdmobVideoClosed() {
        sendUnityMessage("AdsReceiver", "onAdmobVideoClosed");
        // Loads the next rewarded video right after dismissal, using the id stored by initAds.
        admobManager.reloadAdmobVideo(activity, admobVideoId);

    }

    @Override
    public void onAdmobVideoLoadFalse() {
        sendUnityMessage("AdsReceiver", "onAdmobVideoLoadFalse");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                admobManager.reloadAdmobVideo(activity, admobVideoId);
            }
        }, 61440L);

    }

    /**
     * A null manager means neither init created one, for example when the Wi-Fi check failed. If
     * the ad has not finished loading, the request is dropped without a log or a retry.
     */
    public void callShowInter() {
        if (admobManager != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (admobManager.isAdmobInterLoaded()) {
                        Log.d(TAG, "callShowInter: admob");
                        showAdmobInter();
                    }
                }
            });
        } else {
            Log.d(TAG, "callShowInter: false to show inter");
        }
    }

    public void callShowVideo() {
        if (admobManager != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (admobManager.isAdmobVideoLoaded()) {
                        Log.d(TAG, "callShowVideo: admob");
                        showAdmobVideo();
                    }
                }
            });
        } else {
            Log.d(TAG, "callShowInter: false to show video");
        }
    }

    public void showAdmobInter() {
        admobManager.showAdmobInter();
    }

    public void showAdmobVideo() {
        admobManager.showAdmobVideo();
    }

    /**
     * Does nothing when the Unity flag is false. Otherwise the fixed text "message output" is sent
     * as the argument to the named method on the named Unity object.
     */
    public void sendUnityMessage(String objectName, String methodName) {

        if (isUseForUnityGame) {
            UnityPlayer.UnitySendMessage(objectName, methodName, "message output");
        }
    }


}
