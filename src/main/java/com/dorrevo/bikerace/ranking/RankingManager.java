package com.dorrevo.bikerace.ranking;

import android.content.Context;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The players' entries in the best-time ranking as this device knows them, per level: the best
 * run overall and the best run of each bike category, each with its time, its bike and its path
 * (a null path when the ranking holds none). The entries are kept in memory and written to the
 * app's files by flush(), and read back by init(). Sending them to the ranking table and reading
 * other players' entries from it belong to the ranking server's part.
 */
public class RankingManager {
    private static RankingManager instance = null;

    private final File file;
    private HashMap<String, Entry> entries = new HashMap<String, Entry>();

    private RankingManager(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), "ranking");
        load();
    }

    /**
     * Only the first call creates the instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RankingManager(context);
        }
    }

    public static RankingManager getInstance() {
        return instance;
    }

    public String getCurrentPlayer() {
        return MultiplayerManager.getInstance().getUserId();
    }

    /**
     * A ranked player as the ranking table names him.
     */
    public static class RankingInfo {
        public String name;
    }

    /**
     * Hears the ranked players, by id, each time the rankings are read from the ranking table.
     */
    public interface RankingListener {
        void onRankingsUpdated(java.util.Map<String, RankingInfo> rankings);
    }

    private final java.util.List<RankingListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<RankingListener>();

    public void addListener(RankingListener listener) {
        listeners.add(listener);
    }

    public synchronized float getBestTime(int level, int subLevel) {
        Entry entry = entries.get(getKey(getCurrentPlayer(), level, subLevel, null));
        return entry == null ? -1 : entry.time;
    }

    public synchronized float getBestTimeForBike(int level, int subLevel, Bike.BikeType bikeType) {
        Entry entry = entries.get(getKey(getCurrentPlayer(), level, subLevel, bikeType));
        return entry == null ? -1 : entry.time;
    }

    public synchronized RecordedPath getRecordedPath(int level, int subLevel) {
        Entry entry = entries.get(getKey(getCurrentPlayer(), level, subLevel, null));
        return entry == null ? null : entry.path;
    }

    public synchronized RecordedPath getRecordedPathForBike(int level, int subLevel, Bike.BikeType bikeType) {
        Entry entry = entries.get(getKey(getCurrentPlayer(), level, subLevel, bikeType));
        return entry == null ? null : entry.path;
    }

    public synchronized Bike.BikeType getBikeType(int level, int subLevel) {
        Entry entry = entries.get(getKey(getCurrentPlayer(), level, subLevel, null));
        return entry == null ? null : entry.bikeType;
    }

    public synchronized Bike.BikeType getBikeTypeForBike(int level, int subLevel, Bike.BikeType bikeType) {
        Entry entry = entries.get(getKey(getCurrentPlayer(), level, subLevel, bikeType));
        return entry == null ? null : entry.bikeType;
    }

    /**
     * A run of the current player: it becomes the level's entry overall and of the bike's
     * category where it is faster than the entry there, or where there is none.
     */
    public synchronized void addRecord(int level, int subLevel, float time, RecordedPath path,
            Bike.BikeType bikeType) {
        String player = getCurrentPlayer();
        putIfFaster(getKey(player, level, subLevel, null), time, path, bikeType);
        putIfFaster(getKey(player, level, subLevel, bikeType), time, path, bikeType);
    }

    /**
     * Rewrites the player's entry of the level overall with this bike, time and path. A negative
     * time removes the entry.
     */
    public synchronized void updateRecord(String player, int level, int subLevel, Bike.BikeType bikeType,
            float time, RecordedPath path) {
        String key = getKey(player, level, subLevel, null);
        if (time < 0) {
            entries.remove(key);
        } else {
            entries.put(key, new Entry(time, bikeType, path));
        }
    }

    /**
     * A player's entry reported from a watched replay: the entries of that level that hold this
     * time, overall and of the bike's category, are dropped.
     */
    public synchronized void updateLocal(String player, int world, int level, Bike.BikeType bikeType, float time) {
        removeIfTime(getKey(player, world, level, null), time);
        removeIfTime(getKey(player, world, level, bikeType), time);
    }

    /**
     * Brings the entries up to date with the ranking table. Reading that table belongs to the
     * ranking server's part, so the entries this device keeps are the latest it has.
     */
    public void refresh() {
    }

    /**
     * Writes the entries to the app's files.
     */
    public synchronized void flush() {
        ObjectOutputStream stream = null;
        try {
            stream = new ObjectOutputStream(new FileOutputStream(file));
            stream.writeObject(entries);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "flush", e);
        } finally {
            close(stream);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!file.exists()) {
            return;
        }
        ObjectInputStream stream = null;
        try {
            stream = new ObjectInputStream(new FileInputStream(file));
            entries = (HashMap<String, Entry>) stream.readObject();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "load", e);
        } finally {
            close(stream);
        }
    }

    private void putIfFaster(String key, float time, RecordedPath path, Bike.BikeType bikeType) {
        Entry entry = entries.get(key);
        if (entry == null || time < entry.time) {
            entries.put(key, new Entry(time, bikeType, path));
        }
    }

    private void removeIfTime(String key, float time) {
        Entry entry = entries.get(key);
        if (entry != null && entry.time == time) {
            entries.remove(key);
        }
    }

    /**
     * The overall entry without a bike type, otherwise the entry of the type's category.
     */
    private static String getKey(String player, int level, int subLevel, Bike.BikeType bikeType) {
        String key = player + "/" + level + "_" + subLevel;
        if (bikeType != null) {
            key += "_" + Bike.categoryByType.get(bikeType).name();
        }
        return key;
    }

    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // Nothing is left to do with a stream that fails to close.
            }
        }
    }

    private static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;

        final float time;
        final Bike.BikeType bikeType;
        final RecordedPath path;

        Entry(float time, Bike.BikeType bikeType, RecordedPath path) {
            this.time = time;
            this.bikeType = bikeType;
            this.path = path;
        }
    }
}
