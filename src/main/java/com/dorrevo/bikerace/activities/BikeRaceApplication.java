package com.dorrevo.bikerace.activities;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.RatingManager;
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

/**
 * The game's application. onCreate initialises every singleton the code reads through
 * getInstance(); nothing else calls their init.
 */
public class BikeRaceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorReporter.init(this);
        GameProgress.init(this);
        LevelTracker.init(this);
        CheatPreferences.init(this);
        ProgressStore.init(this);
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
