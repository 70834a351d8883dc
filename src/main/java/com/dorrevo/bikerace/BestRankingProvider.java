/*
 * Merges the online ranking from RankingManager with on-device LocalRecords to pick the best time,
 * recorded path and bike type for a level and sub-level, either overall or for one bike type.
 * Every comparison uses one rule: a positive online time wins only when it is strictly lower than
 * the local time or the local time is negative (no record); otherwise the local value is returned.
 * recordTime first runs syncRanking, then submits the run to the online ranking, and saves it
 * locally only where it beats the local bests read on entry. All public methods are synchronized
 * on the instance, and the calls between them re-enter that same lock.
 */
package com.dorrevo.bikerace;

import android.content.Context;

import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.ranking.RankingManager;

public class BestRankingProvider {
    private RankingManager rankingStore;
    private LocalRecords localStore;
    
    /**
     * Both stores are fetched through their getInstance methods when the provider is built; only
     * LocalRecords receives the context.
     */
    public BestRankingProvider(Context context) {
        rankingStore = RankingManager.getInstance();
        localStore = LocalRecords.getInstance(context);
    }

    /**
     * Examples of the rule: online 42.5 and local -1 return 42.5; online 30 and local 30 return
     * the local 30, because the test is strict; online 0 or below always returns the local time,
     * even when that is -1.
     */
    public synchronized float getBestTime(final int level, final int subLevel) {
        final float onlineTime = rankingStore.getBestTime(level, subLevel);
        final float localTime = localStore.getBestTime(level, subLevel);
        
        if ((onlineTime > 0) && ((onlineTime < localTime) || (localTime < 0))) {
            return onlineTime;
        }
        return localTime;
    }

    /**
     * Same choice as getBestTime, but both times come from the per-bike-type slots for the given
     * bike.
     */
    public synchronized float getBestTimeFor(final int level, final int subLevel,
            final Bike.BikeType bikeType) {
        final float onlineTime = rankingStore.getBestTimeForBike(level, subLevel, bikeType);
        final float localTime = localStore.getBestTimeForBike(level, subLevel, bikeType);
        
        if ((onlineTime > 0) && ((onlineTime < localTime) || (localTime < 0))) {
            return onlineTime;
        }
        return localTime;
    }

    /**
     * Returns the raw local value with no online comparison; a negative result is what the other
     * methods treat as no local record.
     */
    public synchronized float getLocalTime(final int level, final int subLevel) {
        return localStore.getBestTime(level, subLevel);
    }
    
    public synchronized float getLocalTimeFor(final int level, final int subLevel, final Bike.BikeType bikeType) {
        return localStore.getBestTimeForBike(level, subLevel, bikeType);
    }

    /**
     * Returns the raw online value; the comparisons here only let it win when it is above zero.
     */
    public synchronized float getRankingTime(final int level, final int subLevel) {
        return rankingStore.getBestTime(level, subLevel);
    }

    /**
     * The path comes from whichever store won the time comparison, so it matches the time
     * getBestTime returns for the same arguments.
     */
    public synchronized RecordedPath getBestRecord(final int level, final int subLevel) {
        final float onlineTime = rankingStore.getBestTime(level, subLevel);
        final float localTime = localStore.getBestTime(level, subLevel);
        
        if ((onlineTime > 0) && ((onlineTime < localTime) || (localTime < 0))) {
            return rankingStore.getRecordedPath(level, subLevel);
        }
        return localStore.getRecordedPath(level, subLevel);
    }

    /**
     * The per-bike version of getBestRecord: it compares the per-bike times and then reads the
     * per-bike path from the winning store.
     */
    public synchronized RecordedPath getBestRecordFor(final int level, final int subLevel,
            final Bike.BikeType bikeType) {
        final float onlineTime = rankingStore.getBestTimeForBike(level, subLevel, bikeType);
        final float localTime = localStore.getBestTimeForBike(level, subLevel, bikeType);
        
        if ((onlineTime > 0) && ((onlineTime < localTime) || (localTime < 0))) {
            return rankingStore.getRecordedPathForBike(level, subLevel, bikeType);
        }
        return localStore.getRecordedPathForBike(level, subLevel, bikeType);
    }

    /**
     * The bike type is taken from the store that holds the winning overall time, so it can differ
     * from the bike used for the local best.
     */
    public synchronized Bike.BikeType getBestType(final int level, final int subLevel) {
        final float onlineTime = rankingStore.getBestTime(level, subLevel);
        final float localTime = localStore.getBestTime(level, subLevel);
        
        if ((onlineTime > 0) && ((onlineTime < localTime) || (localTime < 0))) {
            // the remote time is better, so its bike type is used
            return rankingStore.getBikeType(level, subLevel);
        }
        return localStore.getBikeType(level, subLevel);
    }

    public synchronized Bike.BikeType getBestTypeFor(final int level, final int subLevel,
            final Bike.BikeType bikeType) {
        final float onlineTime = rankingStore.getBestTimeForBike(level, subLevel, bikeType);
        final float localTime = localStore.getBestTimeForBike(level, subLevel, bikeType);
        
        if ((onlineTime > 0) && ((onlineTime < localTime) || (localTime < 0))) {
            // the remote time is better, so its bike type is used
            return rankingStore.getBikeTypeForBike(level, subLevel, bikeType);
        }
        return localStore.getBikeTypeForBike(level, subLevel, bikeType);
    }

    /**
     * The run is always sent to the online ranking, but it is saved locally only where it improves
     * the overall or the per-bike local best.
     */
    public synchronized void recordTime(final int level, final int subLevel, final RecordedPath record,
            final float time, final Bike.BikeType bikeType) {
        // Both local bests are read before anything is synced or submitted, so the two tests below
        // compare against the values as they stood on entry.
        final float bestLocalTime = getLocalTime(level, subLevel);
        final float bestBikeTypeTime = getLocalTimeFor(level, subLevel, bikeType);
        
        // Sync with the remote ranking
        syncRanking(level, subLevel, bikeType);
        
        // Store the recorded time to the remote ranking
        rankingStore.addRecord(level, subLevel, time, record, bikeType);

        // Example: with time 50 and a local best of 55 the overall slot (flag false) is
        // overwritten; with a local best of -1 any time is saved as the first record.
        if ((time < bestLocalTime) || (bestLocalTime < 0)) {
            // Store the best time to the local ranking
            localStore.saveRecord(level, subLevel, record, time, bikeType, false);
        }

        // Checked separately from the overall best, so a run slower than the overall best can
        // still become the best for its own bike type.
        if ((time < bestBikeTypeTime) || (bestBikeTypeTime < 0)) {
            // Store each bike type times to the local ranking
            localStore.saveRecord(level, subLevel, record, time, bikeType, true);
        }
    }

    /**
     * Both the overall and the per-bike slot get an empty path and time -1, which the comparisons
     * read as no record. Both indices are reduced by one before saving, so this method takes
     * indices one higher than the ones the other methods pass to the stores.
     */
    public synchronized void clearTime(final int level, final int subLevel, final Bike.BikeType bikeType) {
        RecordedPath emptyRecord = new RecordedPath();

        localStore.saveRecord(level - 1, subLevel - 1, emptyRecord, -1, bikeType, false);
        localStore.saveRecord(level - 1, subLevel - 1, emptyRecord, -1, bikeType, true);
    }

    /**
     * This does not change local storage. It rewrites the online entry through updateRecord with a
     * null path in two cases: when the online time wins but has no stored path, and when a stored
     * path exists under a bike type other than the given one.
     */
    public synchronized void syncRanking(final int level, final int subLevel, final Bike.BikeType bikeType) {
        // first checks if there's a record in the remote ranking that is missing
        // on the local storage.

        // retrieve both ranking times
        final float remoteTime = rankingStore.getBestTime(level, subLevel);
        final float localTime = localStore.getBestTime(level, subLevel);

        // retrieve the recorded path from ranking
        final RecordedPath storedPath = rankingStore.getRecordedPath(level, subLevel);

        // is the remote time better?
        final boolean isRemoteBetter = ((remoteTime > 0) && ((remoteTime < localTime) || (localTime < 0)));
        // The entry is rewritten with its own bike type and best time and a null path, so only the
        // path field is actually cleared.
        if (isRemoteBetter && (storedPath == null)) {
            // updates the remote ranking entry
            rankingStore.updateRecord(rankingStore.getCurrentPlayer(), level, subLevel,
                    rankingStore.getBikeType(level, subLevel),
                    rankingStore.getBestTime(level, subLevel),
                    null);
        }
        
        if ((storedPath != null)) {
            // There is a ranking stored, let's check if it can be mapped to the current bike
            final Bike.BikeType rankingBikeType = rankingStore.getBikeType(level, subLevel);
            // Here the entry is moved to the given bike type and takes that bike's online best
            // time, again with a null path.
            if (rankingBikeType != bikeType) {
                // The bike type did change, let's update our ranking table
                rankingStore.updateRecord(rankingStore.getCurrentPlayer(), level, subLevel,
                        bikeType,
                        rankingStore.getBestTimeForBike(level, subLevel, bikeType),
                        null);
            }
        }
    }
}
