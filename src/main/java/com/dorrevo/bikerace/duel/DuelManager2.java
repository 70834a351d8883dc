package com.dorrevo.bikerace.duel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.dorrevo.bikerace.duel.model.DuelChest;
import com.dorrevo.bikerace.duel.model.DuelMatchDetails;
import com.dorrevo.bikerace.duel.model.DuelPlayerEntry;
import com.dorrevo.bikerace.duel.model.DuelStats;

import java.util.ArrayList;

/**
 * The duel manager under the name the duel screens use: DuelManager.getInstance() is one.
 */
public class DuelManager2 extends DuelManager {

    /**
     * The screens the duel connection reports to. Each screen overrides the calls it needs.
     */
    public interface DuelFragmentListener {
        default void onLoadingStarted() {}

        default void onLoadingFinished() {}

        /**
         * The connection to the duel server was lost.
         */
        default void showNoInternetError() {}

        default void onMaintenance() {}

        /**
         * The server refused this version of the app.
         */
        default void closeDuel() {}

        default void startReplay(String matchId) {}
    }

    /**
     * Rankings loaded, and the header's buttons.
     */
    public interface DuelManagerListener {
        default void onEntriesLoaded(ArrayList<DuelPlayerEntry> globalEntries, ArrayList<DuelPlayerEntry> countryEntries, ArrayList<DuelPlayerEntry> friendEntries) {}

        default void onLoadFailed() {}

        default void onShopClicked() {}

        default void onShopRequested() {}

        default void onLeaguesClicked() {}

        default void onBackRequested() {}
    }

    /**
     * The player's stats and chests as the server updates them.
     */
    public interface DuelUpdateListener {
        void onStatsUpdated(DuelStats stats);

        void onUpdatePlayerFailed();

        void onChestUpdated(DuelChest chest);

        void onCannotOpenChest();

        void onUpdateChestFailed();
    }

    public interface ReplayListener {
        void onReplayLoaded(DuelMatchDetails match);

        void onReplayFailed(String error);

        void onReplayMissing(String error);
    }

    /**
     * The outcome of a purchase with coins or rubies (pot, upgrade, speed-up, finish).
     */
    public interface DuelUpgradeCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * The ranking's lock: it opens after the wins the server asks for (getRequiredCount), once the player is loaded.
     */
    public static boolean isUnlocked() {
        DuelManager2 duel = getInstance();
        return duel.isEnabled() && duel.stats.getPlayer() != null && duel.stats.getRequiredCount() <= 0;
    }

    /**
     * The flag of a country code ("br" gives drawable flag_br), or null when there is none.
     */
    public static Drawable getFlagDrawable(Context context, String countryCode) {
        if (countryCode == null) return null;
        int id = context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(), "drawable", context.getPackageName());
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }
}
