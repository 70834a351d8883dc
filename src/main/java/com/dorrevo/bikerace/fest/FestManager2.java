/*
 * Process-wide entry point for the fest feature. init builds one instance that owns the storage,
 * eligibility, data, fusion, spin, cloud, session, tutorial, cache, tournament-state and profile
 * components, and getInstance hands that instance out. start brings up storage and the cloud
 * client and registers with FestScheduler; stop takes the same three down. The availability checks
 * combine the remote config, Clock, and the global GameProgress star and win counts.
 */
package com.dorrevo.bikerace.fest;

import android.content.Context;

import com.amazon.aws.tvmclient.AmazonClientManager;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.fest.scheduling.FestScheduler;
import com.dorrevo.time.Clock;

public class FestManager2 {
    private static boolean initialized = false;
    private static FestManager2 instance;

    private Context context;
    private FestData data;
    private FestStorage storage;
    private Eligibility eligibility;
    private FestFusion fusion;
    private FestSpins spins;
    private FestCloudClient cloud;
    private FestSession session;
    private FestTutorial rewards;
    private FestCache cache;
    private FestTournamentState tournamentState;
    private FestProfile profile;
    private AppRemoteConfig config;
    private boolean paused;

    public static void init(Context context, AmazonClientManager clientManager, AppRemoteConfig config) {
        synchronized (FestManager2.class) {
            // Only the first call builds the instance. Later calls are ignored, even if they pass
            // a different context or config.
            if (instance == null) {
                instance = new FestManager2(context, clientManager, config);
            }
        }
    }

    public static FestManager2 getInstance() {
        synchronized (FestManager2.class) {
            // Throws IllegalStateException until init has created the instance.
            if (instance == null && !initialized) {
                throw new IllegalStateException("Call init() first!");
            } else {
                return instance;
            }
        }
    }

    private FestManager2(Context context, AmazonClientManager clientManager, AppRemoteConfig config) {
        this.context = context;
        this.config = config;
        // The order follows the dependencies. Storage comes first because most components take it,
        // eligibility precedes data, and data and cloud precede the components that receive them.
        // Moving a line earlier would pass a still-null field.
        storage = new FestStorage(context);
        eligibility = new Eligibility(storage);
        rewards = new FestTutorial(storage);
        data = new FestData(context, storage, eligibility);
        fusion = new FestFusion(storage, data, eligibility);
        spins = new FestSpins(storage, eligibility, data);
        cloud = new FestCloudClient(context, clientManager);
        session = new FestSession(storage, data, cloud, eligibility);
        tournamentState = new FestTournamentState(context);
        cache = new FestCache(context);
        profile = new FestProfile(context, data);
        this.paused = false;
    }

    /**
     * Mirrors start: stops storage and the cloud client, then unschedules through FestScheduler.
     */
    public void stop() {
        storage.stop();
        cloud.stop();
        FestScheduler.unschedule(this.context);
    }

    public void save() {
        storage.save();
    }

    public void load() {
        // Starts only storage, without the cloud client or the scheduler that start also brings
        // up.
        storage.start();
    }

    public FestProfile getProfile() {
        return profile;
    }

    public FestSpins getSpins() {
        return spins;
    }

    /**
     * Several accessor names differ from their types. getTournaments returns FestData, getBlends
     * the Eligibility, getInventory the FestSession, getRewards the FestTutorial, and
     * getPreferences the FestTournamentState.
     */
    public FestData getTournaments() {
        return data;
    }

    public Eligibility getBlends() {
        return eligibility;
    }

    public FestCache getCache() {
        return cache;
    }

    public FestSession getInventory() {
        return session;
    }

    public FestFusion getFusion() {
        return fusion;
    }

    public FestTutorial getRewards() {
        return rewards;
    }

    public void start() {
        storage.start();
        cloud.start();
        FestScheduler.schedule(context);
    }

    public void requestTournamentEntry(String tournamentId, String bikeLevelName, String powerUpEquipId, FestData.RegistrationListener registrationListener) {
        data.requestTournamentEntry(tournamentId, bikeLevelName, powerUpEquipId, registrationListener);
    }

    public void requestTournamentEntryById(String tournamentId, FestData.RegistrationListener registrationListener) {
        data.requestTournamentEntryById(tournamentId, registrationListener);
    }

    public boolean isAvailable() {
        // All three must hold: the fest is enabled in config, the end time is still after
        // Clock.now(), and the offer has not been purchased.
        return config.isFestEnabled() &&
                getEndTime() > Clock.now().getTime() &&
                !GameProgress.getInstance().isOfferPurchased();
    }

    public boolean needsUpgrade() {
        // Applies the same test as isLocked, but only when FestData still reports pending fests.
        return ((GameProgress.getInstance().getTotalStars() < getFirstThreshold())
                || (GameProgress.getInstance().getWinCount() < getSecondThreshold()))
                && data.hasPendingFests();
    }

    public long getEndTime() {
        return config.getFestEndTime();
    }

    public FestTournamentState getPreferences() {
        return tournamentState;
    }

    /**
     * These are static and read the global AppRemoteConfig instance rather than the config passed
     * to init, so they work before init runs.
     */
    public static int getFirstThreshold() {
        return AppRemoteConfig.getInstance().getFirstFestThreshold();
    }

    public static int getSecondThreshold() {
        return AppRemoteConfig.getInstance().getSecondFestThreshold();
    }

    /**
     * True while the player has fewer stars or fewer wins than the fest asks for.
     */
    public boolean isLocked() {
        // Example: with thresholds 50 and 10, a player with 60 stars and 4 wins is locked because
        // the win count falls short.
        return GameProgress.getInstance().getTotalStars() < getFirstThreshold()
                || GameProgress.getInstance().getWinCount() < getSecondThreshold();
    }

    public boolean isFestReady() {
        GameProgress game = GameProgress.getInstance();
        Eligibility eligibility = getBlends();
        // These locals shadow the fields but reach the same objects through the getters. The
        // tournament check runs only after eligibility has passed, either in general or for the
        // player id.
        boolean ready = eligibility.isEligible() || eligibility.isEligible(game.getPlayerId());

        if (ready) {
            FestData data = getTournaments();
            ready = data.hasAnyTournament() || data.isSubscribed(game.getFacebookId());
        }
        return ready;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
