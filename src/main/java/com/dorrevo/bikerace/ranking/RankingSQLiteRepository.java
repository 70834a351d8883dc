/*
 * Keeps race rankings and ghost recordings in a local SQLite database, using the tables
 * ranking_ghosts and reported_ghosts. Writes go through upsertGhost, which stores a RecordedPath
 * as Java-serialized bytes and keeps only the better time. For the current player it also stores
 * an MD5 signature, which collectPendingUploads later recomputes to choose rows flagged
 * update_pending for upload. Each saveGhost writes two rows: one under the plain best-time id and
 * one under a bike key ending in "_" plus the bike category ordinal as three digits. Times listed
 * in reported_ghosts are matched within ±0.0001 and skipped by the lookups. An in-memory map of
 * save timestamps, keyed by id and current player, drives needsRefresh with a 180000 ms window.
 */
package com.dorrevo.bikerace.ranking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.time.Clock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingSQLiteRepository {

    private RankingDatabaseHelper dbHelper;
    /**
     * Maps buildKey(id, current player) to the Clock time in milliseconds of the last
     * saveRankings. It lives only in memory, so a new instance starts with no entries.
     */
    private Map<String,Long> lastSyncTimes;
    private final long ttlMillis = 180000;

    /**
     * May be null. isGhostReported and filterUnreportedRankings treat null the same as a disabled
     * check and skip the reported_ghosts lookups.
     */
    private final RankingManager2.RankingEnabledCheck policy;

    private final String logTag = "RankingSQLiteRepository";
    /**
     * computeSignature mixes in only the entries at index 0 and 2.
     */
    private final String[] signingKeys = new String[] {
            "SIGNING_KEY_PLACEHOLDER_0",
            "SIGNING_KEY_PLACEHOLDER_1",
            "SIGNING_KEY_PLACEHOLDER_2",
    };

    public RankingSQLiteRepository(final RankingDatabaseHelper dbHelper, final RankingManager2.RankingEnabledCheck externalPolicy){
        this.dbHelper = dbHelper;
        // Starts empty, so needsRefresh returns true for every id until saveRankings records a
        // time.
        this.lastSyncTimes = new HashMap<>();

        this.policy = externalPolicy;
    }

    /**
     * Load rankings grouped based on BikeCategories
     * @param radioID BestTimeID
     * @param useFake useless
     * @return List of rankings
     */
    public List<RankingEntry> loadGroupedRankings(String radioID, boolean useFake) {
        List<RankingEntry> result = new ArrayList();
        // The key is built before the query so that an empty result can drop the matching sync
        // timestamp below.
        String hash = this.buildKey(radioID, RankingManager.getInstance().getCurrentPlayer());

        // SUBSTR(best_time_id, 1, LENGTH-4) strips the four-character "_NNN" suffix made by
        // buildBikeKey/buildLevelKey, so a stored "track7_002" matches radioID "track7". GROUP BY
        // player_id with MIN(time) gives one row per player; with a single MIN aggregate, SQLite
        // takes the bare columns from the row that holds the minimum.
        String sql = String.format("SELECT %s, %s, %s, MIN(%s) FROM %s WHERE SUBSTR(%s, 1, LENGTH(%s)-4) = ? GROUP BY %s",
                "player_id", "best_time_id", "bike_id", "time",
                "ranking_ghosts", "best_time_id", "best_time_id", "player_id");

        SQLiteDatabase db = this.getReadableDb();
        Cursor cur = db.rawQuery(sql, new String[]{radioID});
        RankingEntry entry;
        while(cur.moveToNext()) {
            entry = new RankingEntry();
            entry.setPlayerId(cur.getString(0));
            entry.setBestTimeId(cur.getString(1));
            entry.setBike(Bike.BikeType.fromIndex(cur.getInt(2)));
            entry.setBestTime(cur.getFloat(3));
            result.add(entry);
        }
        if (cur != null) {
            cur.close();
        }
        // An empty result is returned as null rather than an empty list. Removing the sync entry
        // makes needsRefresh(radioID) report true.
        if (result.size() < 1) {
            this.lastSyncTimes.remove(hash);
            result = null;
        }
        return result;
    }


    public List<RankingEntry> loadRankingsForLevel(String radioID, Bike.BikeCategory category, boolean removeCheater) {
        // For example, "track7" with a category of ordinal 2 becomes "track7_002".
        String bestTimeID = this.buildLevelKey(radioID, category);
        return this.loadRankingsByBestTime(bestTimeID, removeCheater);
    }

    /**
     * Load rankings for a best time ID
     * @param bestTimeID
     * @return List of rankings
     */
    public List<RankingEntry> loadRankingsByBestTime(String bestTimeID, boolean removeCheater) {
        List<RankingEntry> result = new ArrayList();
        String hash = this.buildKey(bestTimeID, RankingManager.getInstance().getCurrentPlayer());
        SQLiteDatabase db = this.getReadableDb();
        // Exact match on best_time_id with no ORDER BY, so rows come back in database order.
        Cursor cur = db.query(
                "ranking_ghosts",
                new String[]{"player_id", "best_time_id", "bike_id", "time"},
                String.format("%s=?", "best_time_id"),
                new String[]{bestTimeID},
                null, null, null);

        RankingEntry entry;
        while(cur.moveToNext()) {
            entry = new RankingEntry();
            entry.setPlayerId(cur.getString(0));
            entry.setBestTimeId(cur.getString(1));
            entry.setBike(Bike.BikeType.fromIndex(cur.getInt(2)));
            entry.setBestTime(cur.getFloat(3));
            result.add(entry);
        }
        if (cur != null) {
            cur.close();
        }
        // As in loadGroupedRankings, no rows gives null and clears the sync timestamp for this id
        // and player.
        if (result.size() < 1) {
            this.lastSyncTimes.remove(hash);
            result = null;
        }

        return result;
    }

    /**
     * Save rankings
     * @param bestTimeID
     * @param category
     * @param rankings
     */
    public void saveRankings(String bestTimeID, Bike.BikeCategory category, List<RankingEntry> rankings) {
        // A null list writes nothing and leaves the sync timestamp unchanged.
        if (rankings != null) {
            for (RankingEntry r : rankings) {
                // Each entry goes through saveGhost with no ghost data and forcePending false. The
                // rows hold times only and are never flagged for upload here.
                this.saveGhost(r.getPlayerId(), bestTimeID, r.getBike(), null, r.getBestTime().floatValue(),
                        false);
            }

            String hash;
            // The key must match the one loadRankingsForLevel and needsRefresh build: the level
            // key first, then the player.
            if (category != null) {
                hash = this.buildLevelKey(bestTimeID, category);
                hash = this.buildKey(hash, RankingManager.getInstance().getCurrentPlayer());
            } else {
                hash = this.buildKey(bestTimeID, RankingManager.getInstance().getCurrentPlayer());
            }

            // Marks this key as fresh; needsRefresh returns false for the next 180000 ms.
            this.lastSyncTimes.put(hash, Clock.now().getTime());
        }
    }

    /**
     * Load player ghost for bike
     * @param playerId Player ID
     * @param bestTimeId Best Time ID
     * @param bike Bike
     * @return Recorded Path
     */
    public RecordedPath loadPlayerGhostForBike(String playerId, String bestTimeId, Bike.BikeType bike) {
        SQLiteDatabase db = this.getReadableDb();
        Cursor cur = null;
        RecordedPath ghost = null;

        try {
            // Looks up the bike-key row, filtering on both player and bike ordinal, since several
            // bikes of one category share that key.
            cur = db.query(
                    "ranking_ghosts",
                    new String[] {"ghost_data"},
                    String.format("%s=? AND %s=? AND %s=?",
                            "player_id", "best_time_id", "bike_id"),
                    new String[]{playerId, this.buildBikeKey(bestTimeId, bike), String.valueOf(bike.ordinal())},
                    null, null, null);
            // Only a single matching row yields a ghost; no rows, or more than one, returns null.
            if(cur != null && cur.getCount() == 1)
            {
                cur.moveToFirst();
                byte[] binGhost = cur.getBlob(0);
                if(binGhost != null)
                {
                    ghost = this.deserializeGhost(binGhost);
                }
            }

            return ghost;
        } catch (IOException e) {
            ErrorReporter.getInstance().reportError(e);
        } catch (ClassNotFoundException e) {
            ErrorReporter.getInstance().reportError(e);
        } finally {
            if(cur != null) {
                cur.close();
            }

        }

        return ghost;
    }

    //Save Ghost
    public void saveGhost(String playerId, String bestTimeID, Bike.BikeType bikeType, RecordedPath ghost, float time, boolean forcePending) {
        // The first row, under the plain id, stores the time without ghost data. The second, under
        // the bike key, carries the recording.
        this.upsertGhost(playerId, bestTimeID, bikeType, null, time, forcePending);
        this.upsertGhost(playerId, this.buildBikeKey(bestTimeID, bikeType), bikeType, ghost, time, forcePending);
        this.loadPlayerGhostForBike(playerId, bestTimeID, bikeType);
    }

    /**
     * Insert or update a Ghost
     * @param playerId Player ID
     * @param bestTimeId Best Time ID
     * @param bike The bike
     * @param ghost The ghost
     * @param time Recorded time
     * @param forcePending Whether the local player's record is marked as pending upload
     */

    public void upsertGhost(String playerId, String bestTimeId, Bike.BikeType bike, RecordedPath ghost, float time,
                             boolean forcePending) {
        // Negative times are ignored without any write.
        if(time < 0.0F) {
            return;
        }

        //If the ghost has already been reported, we shouldn't save it again
        if(this.isGhostReported(playerId, bestTimeId, bike, time)) {
            return;
        }

        SQLiteDatabase db = this.getWritableDb();
        ContentValues values = new ContentValues();
        byte[] binGhost = null;

        try {
            values.put("player_id", playerId);
            values.put("best_time_id", bestTimeId);
            values.put("bike_id", Integer.valueOf(bike.ordinal()));
            values.put("time", String.valueOf(time));
            // Only the current player's rows get a signature and can be flagged pending. Rows for
            // other players have no signature, so collectPendingUploads never accepts them.
            if (RankingManager.getInstance().getCurrentPlayer().equals(playerId)) {
                // The ghost may be null here, for example when called from saveRankings; the
                // signature then covers a serialized null.
                String signature = this.computeSignature(playerId, bestTimeId, bike, ghost, time);
                values.put("signature", signature);
                if (forcePending) {
                    values.put("update_pending", Integer.valueOf(1));
                }
            }

            if(ghost != null) {
                binGhost = this.serializeGhost(ghost);
                values.put("ghost_data", binGhost);
            } else {
                values.put("ghost_data",(byte[])null);
            }

            // The existence check uses player and id only, not the bike, so one row per player and
            // id is kept.
            Cursor cursor = db.query("ranking_ghosts", new String[]{"ghost_data"}, String.format("%s=? AND %s=?", new Object[]{"player_id", "best_time_id"}), new String[]{playerId, bestTimeId}, null, null, null);
            long id = -1L;
            // moveToFirst returns false when there are no rows, which leads to the insert branch.
            if(cursor.moveToFirst() && cursor.getCount() != 0) {
                if(ghost != null) {
                    // With a recording, the row is overwritten when the stored time is greater
                    // than or equal to the new one, or is non-positive. For example, stored 42.5
                    // and new 42.5 replaces the ghost, while new 43.0 updates 0 rows.
                    id = (long)db.update("ranking_ghosts", values, String.format("%s = ? AND %s = ? AND ( %s >= ? OR %s <= 0 )", new Object[]{"player_id", "best_time_id", "time", "time"}), new String[]{playerId, bestTimeId, String.valueOf(time)});
                } else {
                    // Without a recording, only a strictly faster time overwrites. An equal time
                    // leaves the existing row and its ghost data alone.
                    id = (long)db.update("ranking_ghosts", values, String.format("%s = ? AND %s = ? AND %s > ?", new Object[]{"player_id", "best_time_id", "time"}), new String[]{playerId, bestTimeId, String.valueOf(time)});
                }
            } else {
                // replace returns the new rowid, or -1 on failure.
                id = db.replace("ranking_ghosts", (String)null, values);
            }

            if(cursor != null) {
                cursor.close();
            }

            // update returns a row count, so a slower time yields 0 and returns quietly. Only a
            // failed replace gives -1 and throws.
            if(id == -1L) {
                throw new RuntimeException(String.format("Unable to save ghost to local database."));
            }

            DebugLog.logDebug(this.logTag, String.format("Saved ghost info from Player %s in local database.", playerId));
        } catch (IOException e) {
            // Serialization failure becomes an unchecked exception. computeSignature handles its
            // own IOException, so this comes from serializeGhost on the ghost.
            throw new IllegalArgumentException("Unable to serialize ghost data", e);
        }
    }

    /**
     * Each time a player reports a new time, it should be "consolidated" in the table reported_ghosts,
     * meaning the updates on that record won't be sent anymore. The matching rows are removed from
     * ranking_ghosts.
     *
     * Besides that, queries on ranking_ghosts take into account whether the given times are
     * in reported_ghosts or not, filtering out the times reported.
     *
     * @param playerId
     * @param bestTimeId
     * @param bikeType
     * @param time
     * @return Number of rows removed from ranking_ghosts
     */
    public int markGhostReported(String playerId, String bestTimeId, Bike.BikeType bikeType, float time) {
        int removedRows = 0;

        try {
            SQLiteDatabase db = this.getWritableDb();
            // The same where clause is reused for both deletes; only the id argument changes.
            String whereClause = String.format("%s = ? AND %s = ? AND %s = ?", new Object[]{"player_id", "best_time_id", "bike_id"});
            removedRows += db.delete("ranking_ghosts", whereClause, new String[]{playerId, bestTimeId, "" + bikeType.ordinal()});
            ContentValues values = new ContentValues();
            values.put("player_id", playerId);
            values.put("best_time_id", bestTimeId);
            values.put("time", Float.valueOf(time));
            // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so reporting the same entry
            // again overwrites it rather than failing. This row carries no bike_id.
            db.insertWithOnConflict("reported_ghosts", (String)null, values, 5);
            if(bikeType != null) {
                // Mirrors the plain-id step for the bike-key row, so that later lookups by either
                // id see the report.
                String bikeKey = this.buildBikeKey(bestTimeId, bikeType);
                removedRows += db.delete("ranking_ghosts", whereClause, new String[]{playerId, bikeKey, "" + bikeType.ordinal()});
                ContentValues bikeValues = new ContentValues();
                bikeValues.put("player_id", playerId);
                bikeValues.put("best_time_id", bikeKey);
                bikeValues.put("bike_id", Integer.valueOf(bikeType.ordinal()));
                bikeValues.put("time", Float.valueOf(time));
                db.insertWithOnConflict("reported_ghosts", (String)null, bikeValues, 5);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }

        return removedRows;
    }

    public boolean isGhostReported(String playerId, String bestTimeId, Bike.BikeType bikeType, float time) {
        // When the check is disabled or null this returns false, so upsertGhost never skips a
        // write.
        if(this.policy != null && this.policy.isEnabled()) {
            boolean found = false;
            SQLiteDatabase db = this.getReadableDb();
            Cursor cursor = null;

            try {
                // The tolerance is written into the SQL text because times are floats. For 42.5,
                // rows between about 42.4999 and 42.5001 count as a match.
                String selection = String.format("%s=? AND %s=? AND %s>%s AND %s<%s", new Object[]{"player_id", "best_time_id", "time", Float.toString(time - 0.0001F), "time", Float.toString(time + 0.0001F)});
                cursor = db.query("reported_ghosts", new String[]{"best_time_id"}, selection, new String[]{playerId, bestTimeId}, null, null, null);
                if(cursor != null) {
                    if(cursor.getCount() > 0) {
                        found = true;
                    }

                    cursor.close();
                    cursor = null;
                }

                // A match under either the plain id or the bike key is enough to count as
                // reported.
                if(bikeType != null) {
                    String bikeKey = this.buildBikeKey(bestTimeId, bikeType);
                    selection = String.format("%s=? AND %s=? AND %s>%s AND %s<%s", new Object[]{"player_id", "best_time_id", "time", Float.toString(time - 0.0001F), "time", Float.toString(time + 0.0001F)});
                    cursor = db.query("reported_ghosts", new String[]{"best_time_id"}, selection, new String[]{playerId, bikeKey}, null, null, null);
                    if(cursor != null) {
                        if(cursor.getCount() > 0) {
                            found = true;
                        }

                        cursor.close();
                        cursor = null;
                    }
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

            }

            return found;
        } else {
            return false;
        }
    }

    public List<RankingEntry> filterUnreportedRankings(List<RankingEntry> list) {
        // A null list stays null. When the check is disabled, the same list instance is returned
        // unfiltered.
        if(list == null) {
            return null;
        } else if(this.policy != null && this.policy.isEnabled()) {
            List<RankingEntry> newList = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDb();

            for (RankingEntry ranking : list) {
                String playerId = ranking.getPlayerId();
                String bestTimeId = ranking.getBestTimeId();
                float time = ranking.getBestTime();
                Cursor cursor = null;

                try {
                    String selection = String.format("%s=? AND %s=? AND %s>%s AND %s<%s", new Object[]{"player_id", "best_time_id", "time", Float.toString(time - 0.0001F), "time", Float.toString(time + 0.0001F)});
                    // Limit "1" because only the existence of a match matters.
                    cursor = db.query("reported_ghosts", new String[]{"time"}, selection, new String[]{playerId, bestTimeId}, null, null, "1");
                    // An entry is kept only when no reported time matches. An entry whose query
                    // throws never reaches this add and is left out.
                    if(cursor == null || cursor.getCount() == 0) {
                        newList.add(ranking);
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }

                }
            }

            return newList;
        } else {
            return list;
        }
    }

    public void collectPendingUploads(RankingManager2.RankingSyncListener listener) {
        List<RankingEntry> rankings = new ArrayList<>();
        List<RecordedPath> uploadGhosts = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDb();
        // Only rows with update_pending = 1 are read; rows with the flag at 0 or NULL are left
        // behind.
        Cursor cur = db.query("ranking_ghosts", new String[]{"player_id", "best_time_id", "bike_id", "time", "ghost_data", "facebook_id", "signature"}, String.format("%s=1", new Object[]{"update_pending"}), null, null, null, null);

        while(cur.moveToNext()) {
            try {
                String playerId = cur.getString(0);
                // Column 1 is best_time_id. It is used both as the ghost id in the signature and
                // as the entry's best-time id.
                String signature = cur.getString(1);
                Bike.BikeType bikeType = Bike.BikeType.fromIndex(cur.getInt(2));
                float bestTime = cur.getFloat(3);
                byte[] ghostData = cur.getBlob(4);
                String facebookId = cur.getString(5);
                String dbSignature = cur.getString(6);
                RecordedPath ghost = this.deserializeGhost(ghostData);
                // The signature is rebuilt from the stored values. The time has made a round trip
                // through the database, so its String.valueOf form must match what upsertGhost
                // signed.
                String signatureToVerify = this.computeSignature(playerId, signature, bikeType, ghost, bestTime);
                // Rows with a missing or mismatched signature are silently left out of the upload.
                if(dbSignature == null || !dbSignature.equals(signatureToVerify)) {
                    continue;
                }

                RankingEntry entry = new RankingEntry();
                entry.setPlayerId(playerId);
                entry.setBestTimeId(signature);
                entry.setBike(bikeType);
                entry.setBestTime(bestTime);
                entry.setGuestFacebookId(facebookId);
                rankings.add(entry);
                uploadGhosts.add(ghost);
            } catch (ClassNotFoundException e) {
                ErrorReporter.getInstance().reportError(e);
            } catch (IOException e) {
                ErrorReporter.getInstance().reportError(e);
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(e);
            }
        }

        if(cur != null) {
            cur.close();
        }

        // The listener is called once, even when both lists are empty. The ghosts list lines up
        // with rankings by index and may hold nulls.
        listener.onSynced(rankings, uploadGhosts);
    }

    public void linkFacebookGhosts(String playerId, String facebookId) {
        SQLiteDatabase db = this.getWritableDb();
        // Selects the player's rows that have not yet been linked to a facebook_id.
        Cursor cur = db.query("ranking_ghosts", new String[]{"best_time_id", "bike_id", "time", "ghost_data"}, String.format("%s = ? AND %s IS NULL", new Object[]{"player_id", "facebook_id"}), new String[]{playerId}, null, null, null);

        while(cur.moveToNext()) {
            try {
                String bestTimeId = cur.getString(0);
                Bike.BikeType bikeType = Bike.BikeType.fromIndex(cur.getInt(1));
                float bestTime = cur.getFloat(2);
                // Times already reported are not linked or copied.
                if (this.isGhostReported(playerId, bestTimeId, bikeType, bestTime))
                    continue;

                RecordedPath ghost = this.deserializeGhost(cur.getBlob(3));
                ContentValues values = new ContentValues();
                values.put("facebook_id", facebookId);
                values.put("update_pending",Integer.valueOf("1"));
                // Links and flags every row of this player and id, whatever its bike.
                db.update("ranking_ghosts", values, String.format("%s = ? AND %s = ?", new Object[]{"player_id", "best_time_id"}), new String[]{playerId, bestTimeId});
                // getBestTime looks up the current player's row for this id, via
                // queryLatestGhostCursor.
                float facebookBestTime = this.getBestTime(bestTimeId);
                // Copies when there is no usable time (-1) or the local time is faster. For
                // example, local 40.0 against 45.0 copies, while 50.0 leaves it.
                if(facebookBestTime <= 0.0F || bestTime < facebookBestTime) {
                    // Deleting first sends upsertGhost to its replace branch rather than its
                    // conditional update.
                    db.delete("ranking_ghosts", String.format("%s = ? AND %s = ?", new Object[]{"player_id", "best_time_id"}), new String[]{facebookId, bestTimeId});
                    // forcePending is true, but the flag and signature are set only if facebookId
                    // equals the current player.
                    this.upsertGhost(facebookId, bestTimeId, bikeType, ghost, bestTime, true);
                }
            } catch (ClassNotFoundException e) {
                ErrorReporter.getInstance().reportError(e);
            } catch (IOException e) {
                ErrorReporter.getInstance().reportError(e);
            }
        }

        if(cur != null) {
            cur.close();
        }

    }

    public void clearUpdatePending(String playerId, String ghostId) {
        // Clears the flag after an upload for one player and id only. The row under the matching
        // bike key keeps its flag unless this is called with that id too.
        SQLiteDatabase db = this.getReadableDb();
        ContentValues values = new ContentValues();
        values.put("update_pending",Integer.valueOf(0));
        db.update("ranking_ghosts", values, String.format("%s = ? AND %s = ?", new Object[]{"player_id", "best_time_id"}), new String[]{playerId, ghostId});
    }

    private Cursor queryGhostCursor(String bestTimeID, Bike.BikeCategory category) {
        Cursor cursor = null;
        // With a category, the level key is looked up directly; it equals the bike key of any bike
        // in that category.
        if(category != null) {
            String levelKey = this.buildLevelKey(bestTimeID, category);
            cursor = this.queryLatestGhostCursor(levelKey);
        } else {
            // Without a category, the plain-id row is read first to learn the last bike. The
            // lookup then repeats with that bike's category and returns the bike-key row.
            cursor = this.queryLatestGhostCursor(bestTimeID);
            if(cursor != null) {
                Bike.BikeType bikeType = null;
                // Zero rows, or a reported time (which gives a null cursor), ends the search with
                // null.
                if(cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    bikeType = Bike.BikeType.fromIndex(cursor.getInt(2));
                }

                cursor.close();
                if(bikeType != null) {
                    // The recursive call has a non-null category, so it does not recurse again.
                    // The caller must close the returned cursor.
                    cursor = this.queryGhostCursor(bestTimeID, Bike.categoryByType.get(bikeType));
                } else {
                    cursor = null;
                }
            }
        }

        return cursor;
    }

    /**
     * Search local database for the local player's ghost
     * @param bestTimeId Ghost ID
     * @return Cursor over the ghost, or null if its time was already reported
     */
    private Cursor queryLatestGhostCursor(String bestTimeId) {
        SQLiteDatabase db = this.getReadableDb();
        Cursor cursor = null;
        String playerId = RankingManager.getInstance().getCurrentPlayer();
        try {
            //Check if last time registered by player is not already reported. If so,
            //we won't retrieve any data for it
            cursor = db.query("ranking_ghosts", new String[]{"ghost_data", "time", "bike_id"}, String.format("%s=? AND %s=?", new Object[]{"player_id", "best_time_id"}), new String[]{playerId, bestTimeId}, null, null, "time DESC", "1");
            float time;
            boolean reported = false;

            // Runs at most once. The moveToNext/moveToPrevious pair leaves the cursor before the
            // first row, so callers can still use moveToFirst.
            for(int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToNext();
                time = cursor.getFloat(1);
                cursor.moveToPrevious();
                Cursor cursorReported = this.getReadableDb().query("reported_ghosts", new String[]{"time"}, String.format("%s=? AND %s=? AND %s>%s AND %s<%s", new Object[]{"player_id", "best_time_id", "time", Float.toString(time - 0.0001F), "time", Float.toString(time + 0.0001F)}), new String[]{playerId, bestTimeId}, null, null, null, "1");
                reported = cursorReported.getCount() > 0;
                cursorReported.close();
            }

            // A reported time hides the row completely, and callers see null as if nothing were
            // stored.
            if(reported) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // Errors also yield null, after closing the half-used cursor.
            ErrorReporter.getInstance().reportError(e);
            if(cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        return cursor;
    }

    public RecordedPath loadGhost(String bestTimeId) {
        RecordedPath ghost = null;

        try {
            // A null category makes queryGhostCursor find the last bike from the plain-id row and
            // read that bike's row.
            Cursor cursor = this.queryGhostCursor(bestTimeId, (Bike.BikeCategory)null);
            if(cursor != null) {
                // Column 0 is ghost_data; a null blob, as stored by saveRankings, leaves the
                // result null.
                if(cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    byte[] binGhost = cursor.getBlob(0);
                    if(binGhost != null) {
                        ghost = this.deserializeGhost(binGhost);
                    }
                }

                cursor.close();
            }
        } catch (ClassNotFoundException e) {
            ErrorReporter.getInstance().reportError(e);
        } catch (IOException e) {
            ErrorReporter.getInstance().reportError(e);
        }

        return ghost;
    }

    public RecordedPath loadGhostForBike(String bestTimeId, Bike.BikeType bike) {
        RecordedPath ghost = null;

        try {
            // Goes straight to the bike-key row for this bike's category, skipping the plain-id
            // lookup.
            Cursor cursor = this.queryGhostCursor(bestTimeId, Bike.categoryByType.get(bike));
            if(cursor != null) {
                if(cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    byte[] binGhost = cursor.getBlob(0);
                    if(binGhost != null) {
                        ghost = this.deserializeGhost(binGhost);
                    }
                }

                cursor.close();
            }
        } catch (ClassNotFoundException e) {
            ErrorReporter.getInstance().reportError(e);
        } catch (IOException e) {
            ErrorReporter.getInstance().reportError(e);
        }

        return ghost;
    }

    public float getBestTime(String bestTimeId) {
        // Returns -1 when there is no row or its time was reported. linkFacebookGhosts treats any
        // value <= 0 as "no time".
        float bestTime = -1.0F;
        Cursor cursor = this.queryLatestGhostCursor(bestTimeId);
        if(cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            bestTime = cursor.getFloat(1);
        }

        if(cursor != null) {
            cursor.close();
        }

        return bestTime;
    }

    public float getBestTimeForBike(String bestTimeId, Bike.BikeType bike) {
        // For example, "track7" with a bike whose category ordinal is 2 reads the row
        // "track7_002".
        String bikeKey = this.buildBikeKey(bestTimeId, bike);
        return this.getBestTime(bikeKey);
    }

    public Bike.BikeType getLatestBike(String bestTimeId) {
        Bike.BikeType bike = null;
        Cursor cursor = this.queryLatestGhostCursor(bestTimeId);
        if(cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Column 2 is bike_id, so this reports the bike of the latest plain-id row.
            bike = Bike.BikeType.fromIndex(cursor.getInt(2));
        }

        if(cursor != null) {
            cursor.close();
        }

        return bike;
    }

    public Bike.BikeType getBikeForTrack(String trackId, Bike.BikeType currentBike) {
        Bike.BikeType bike = null;
        // Reads the row for the current bike's category and returns the bike actually stored
        // there, which may be another bike of that category.
        Cursor cursor = this.queryGhostCursor(trackId, Bike.categoryByType.get(currentBike));
        if(cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            bike = Bike.BikeType.fromIndex(cursor.getInt(2));
        }

        if(cursor != null) {
            cursor.close();
        }

        return bike;
    }

    private String buildBikeKey(String bestTimeID, Bike.BikeType bike) {
        // Uses the category ordinal, not the bike's own ordinal, so bikes of one category share a
        // key. Ordinals below 1000 keep the four-character suffix that loadGroupedRankings strips.
        return String.format("%s_%03d", new Object[]{bestTimeID, Integer.valueOf(Bike.categoryByType.get(bike).ordinal())});
    }

    private String buildLevelKey(String bestTimeID, Bike.BikeCategory category) {
        // Same format as buildBikeKey, so buildLevelKey(id, Bike.categoryByType.get(bike)) equals
        // buildBikeKey(id, bike).
        return String.format("%s_%03d", new Object[]{bestTimeID, Integer.valueOf(category.ordinal())});
    }

    private String buildKey(String bestTimeID, String playerId) {
        // For example, "track7" and player "p1" give "track7_p1".
        return String.format("%s_%s", new Object[]{bestTimeID, playerId});
    }

    private SQLiteDatabase getReadableDb() {
        return this.dbHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDb() {
        return this.dbHelper.getWritableDatabase();
    }

    private String computeSignature(String playerId, String ghostId, Bike.BikeType bike, RecordedPath ghost, float time) {
        byte[] binData = null;
        String stringData = "";

        try {
            // The serialized bytes are decoded as UTF-8, so the signature depends on the decoded
            // text rather than on the raw bytes.
            binData = this.serializeGhost(ghost);
            stringData = new String(binData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.getInstance().reportError(e);
        } catch (IOException e) {
            ErrorReporter.getInstance().reportError(e);
        }

        // The parts are joined without separators and hashed. collectPendingUploads must pass
        // identical values, including the bike's toString and String.valueOf(time), for the hashes
        // to match.
        return md5(String.format("%s%s%s%s%s%s%s", new Object[]{playerId, ghostId, bike.toString(), stringData, String.valueOf(time), this.signingKeys[0], this.signingKeys[2]}));
    }

    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            return toHex(messageDigest).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.getInstance().reportError(e);
            // A null result can never equal a stored signature, so collectPendingUploads would
            // skip such rows.
            return null;
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < data.length; ++i) {
            // The high nibble is put back together with the low nibble, so twoHalves is the
            // unsigned byte value.
            int halfByte = data[i] >> 4 & 15;
            int twoHalves = halfByte << 4;
            twoHalves |= data[i] & 15;
            // Pads with '0' when the high nibble is zero so that every byte gives two characters.
            // For example, 0x0A gives "0a", while 0xF3 gives "f3".
            if(halfByte == 0) {
                builder.append('0');
            }

            builder.append(Integer.toHexString(twoHalves));
        }

        return builder.toString();
    }

    private byte[] serializeGhost(RecordedPath ghost) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bos);
        os.writeObject(ghost);
        // Closing flushes the object stream so that toByteArray holds the complete serialization.
        os.close();
        byte[] bytes = bos.toByteArray();
        return bytes;
    }

    private RecordedPath deserializeGhost(byte[] binGhost) throws IOException, ClassNotFoundException {
        RecordedPath ghost = null;
        // A null blob yields a null ghost rather than an exception.
        if(binGhost != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(binGhost);
            ObjectInputStream is = new ObjectInputStream(bis);
            ghost = (RecordedPath)is.readObject();
        }

        return ghost;
    }

    public boolean needsRefresh(String radioID) {
        String hash = this.buildKey(radioID, RankingManager.getInstance().getCurrentPlayer());
        // The default is just past the 180000 ms window, so an unknown key counts as stale.
        long diff = 180001L;
        if(this.lastSyncTimes.containsKey(hash)) {
            diff = Clock.now().getTime() - this.lastSyncTimes.get(hash).longValue();
        }
        // For example, saved at t: a check at t+179999 returns false, and one at t+180000 returns
        // true.
        return (!this.lastSyncTimes.containsKey(hash) || diff >= 180000L);
    }
}
