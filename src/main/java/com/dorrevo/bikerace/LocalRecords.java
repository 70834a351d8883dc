package com.dorrevo.bikerace;

import android.content.Context;

import com.dorrevo.bikerace.multiplayer.RecordedPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The player's own records on this device, per level: the best run overall and the best run of
 * each bike category, each with its time, its bike and its path. Each record is a file of its
 * own under the app's files, so it survives a restart. A time of -1 means no record.
 */
public class LocalRecords {
    private static LocalRecords instance = null;

    private final File folder;

    private LocalRecords(Context context) {
        folder = new File(context.getApplicationContext().getFilesDir(), "records");
    }

    /**
     * Only the first call creates the instance. Later contexts are ignored.
     */
    public static synchronized LocalRecords getInstance(Context context) {
        if (instance == null) {
            instance = new LocalRecords(context);
        }
        return instance;
    }

    public synchronized float getBestTime(int level, int subLevel) {
        Record record = load(level, subLevel, null);
        return record == null ? -1 : record.time;
    }

    public synchronized float getBestTimeForBike(int level, int subLevel, Bike.BikeType bikeType) {
        Record record = load(level, subLevel, bikeType);
        return record == null ? -1 : record.time;
    }

    public synchronized RecordedPath getRecordedPath(int level, int subLevel) {
        Record record = load(level, subLevel, null);
        return record == null ? null : record.path;
    }

    public synchronized RecordedPath getRecordedPathForBike(int level, int subLevel, Bike.BikeType bikeType) {
        Record record = load(level, subLevel, bikeType);
        return record == null ? null : record.path;
    }

    /**
     * The bike of the best run; null without a record.
     */
    public synchronized Bike.BikeType getBikeType(int level, int subLevel) {
        Record record = load(level, subLevel, null);
        return record == null ? null : record.bikeType;
    }

    /**
     * The bike that made the best run of bikeType's category; null without a record.
     */
    public synchronized Bike.BikeType getBikeTypeForBike(int level, int subLevel, Bike.BikeType bikeType) {
        Record record = load(level, subLevel, bikeType);
        return record == null ? null : record.bikeType;
    }

    /**
     * Stores the record as the level's best overall, or with forCategory as the best of
     * bikeType's category, replacing what was there. A negative time removes the record.
     */
    public synchronized void saveRecord(int level, int subLevel, RecordedPath path, float time,
            Bike.BikeType bikeType, boolean forCategory) {
        File file = getFile(level, subLevel, forCategory ? bikeType : null);
        if (time < 0) {
            file.delete();
            return;
        }
        folder.mkdirs();
        ObjectOutputStream stream = null;
        try {
            stream = new ObjectOutputStream(new FileOutputStream(file));
            stream.writeFloat(time);
            stream.writeInt(bikeType.ordinal());
            stream.writeObject(path);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "saveRecord", e);
        } finally {
            close(stream);
        }
    }

    private Record load(int level, int subLevel, Bike.BikeType bikeType) {
        File file = getFile(level, subLevel, bikeType);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream stream = null;
        try {
            stream = new ObjectInputStream(new FileInputStream(file));
            Record record = new Record();
            record.time = stream.readFloat();
            record.bikeType = Bike.BikeType.fromIndex(stream.readInt());
            record.path = (RecordedPath) stream.readObject();
            return record;
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(getClass().getName(), "load", e);
            return null;
        } finally {
            close(stream);
        }
    }

    /**
     * The overall record without a bike type, otherwise the record of the type's category.
     */
    private File getFile(int level, int subLevel, Bike.BikeType bikeType) {
        String name = level + "_" + subLevel;
        if (bikeType != null) {
            name += "_" + Bike.categoryByType.get(bikeType).name();
        }
        return new File(folder, name);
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

    private static class Record {
        float time;
        Bike.BikeType bikeType;
        RecordedPath path;
    }
}
