package com.dorrevo.bikerace.activities;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.RatingManager;
import com.dorrevo.bikerace.SoundtrackController;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.gdpr.GdprManager;
import com.dorrevo.bikerace.giftcards.GiftCardManager;
import com.dorrevo.bikerace.image.cache.ProgressStore;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.objects.ObjectManager;
import com.dorrevo.bikerace.promotions.PromotionManager;
import com.dorrevo.bikerace.ranking.RankingManager;
import com.dorrevo.bikerace.rewards.RewardManager;
import com.dorrevo.bikerace.testdrive.TestDriveManager;
import com.dorrevo.bikerace.tickets.TicketStore;
import com.dorrevo.bikerace.tracking.LevelTracker;
import com.dorrevo.bikerace.vip.VipManager;
import com.eldatec.libs.analytics.AnalyticsManager;

/**
 * The game's application. onCreate initialises every singleton the code reads through
 * getInstance(); nothing else calls their init.
 */
public class BikeRaceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorReporter.init(this);
        // The remote values are fetched once at launch, before the managers below and the first
        // screen read them; the menu fetches again each time it starts.
        AppRemoteConfig.getInstance().startUpdates();
        AppRemoteConfig.getInstance().stopUpdates();
        GameProgress.init(this);
        LevelTracker.init(this);
        CheatPreferences.init(this);
        ProgressStore.init(this);
        ProgressStore.getInstance().update();
        ObjectManager.init(this);
        MultiplayerManager.init(this);
        RoomManager.init(this);
        RankingManager.init(this);
        RatingManager.init(this);
        VipManager.init(this);
        GiftCardManager.init(this, getFirstInstallTime());
        RewardManager.init(this);
        PromotionManager.init();
        TestDriveManager.init(this);
        TicketStore.init(this);
        GdprManager.init(this);
        FestManager2.init(this, MultiplayerManager.getInstance().getDynamoClientManager(), AppRemoteConfig.getInstance());
        com.dorrevo.bikerace.multiplayer.RecentBikesManager.init(this);
        com.dorrevo.bikerace.worldcup.WorldCupManager.init(this);
        com.dorrevo.bikerace.duel.DuelManager.init(this);
    }

    private SoundtrackController soundtrackController = null;

    /**
     * Sets up the game's sound manager off the UI thread; MainActivity's preload thread calls it
     * before preloading the soundtrack. The listener and the caller's id are not used.
     */
    public void initialize(android.content.Context context, Object listener, int callerId) {
        getSoundtrackController();
    }

    public synchronized SoundtrackController getSoundtrackController() {
        if (soundtrackController == null)
            soundtrackController = new SoundtrackController(this);
        return soundtrackController;
    }

    /**
     * Share channels: each is offered when the device has an app for it.
     */
    public boolean isEmailAvailable() {
        return canHandle(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("message/rfc822"));
    }

    public boolean isWhatsAppAvailable() {
        return canHandle(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"));
    }

    public boolean isSmsAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean isMoreShareAvailable() {
        return canHandle(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain"));
    }

    private boolean canHandle(android.content.Intent intent) {
        return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public AnalyticsManager getAnalytics() {
        return ErrorReporter.getInstance().getAnalytics();
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    @SuppressWarnings("deprecation")
    public void copyToClipboardLegacy(String text) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    /**
     * Gift cards are timed from the day the game was installed.
     */
    private long getFirstInstallTime() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.getInstance().reportError(e);
            return System.currentTimeMillis();
        }
    }
}
