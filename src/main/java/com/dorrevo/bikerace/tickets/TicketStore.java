/*
 * Keeps one ticket record (code, count, level, timestamp) in a private SharedPreferences file,
 * exposed as a process-wide singleton. init must run once with a Context before getInstance, which
 * throws otherwise. The constructor loads the stored record and the ticket duration from
 * AppRemoteConfig. getRemainingMillis computes the time left as stored timestamp plus duration
 * minus now, and wipes the record once that runs out. Every mutator writes the whole record back
 * to preferences at once, while the enabled flag lives only in memory.
 */
package com.dorrevo.bikerace.tickets;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.time.Clock;
import com.dorrevo.engine.storage.PrefsCommitter;

public class TicketStore {
    private static TicketStore instance;

    private SharedPreferences prefs = null;
    private AppRemoteConfig remoteConfig = null;

    private TicketData data;
    private boolean enabled;

    private long durationMillis;

    /**
     * The empty code and -1 mark the absence of a ticket, and isInvalid is true as soon as any
     * field still holds its marker.
     */
    private class TicketData {
        public String code;
        public int count;
        public int level;
        public long expiresAt;

        public TicketData(String code, int count, int level, int expiresAt) {
            this.code = code;
            this.count = count;
            this.level = level;
            this.expiresAt = expiresAt;
        }

        public TicketData() {
            this("", -1, -1, -1);
        }

        /**
         * Writes all four fields under fixed keys, applies them, then asks PrefsCommitter to
         * commit the same preferences. A null editor writes nothing.
         */
        public void write(SharedPreferences.Editor edit) {
            if (edit != null) {
                edit.putString("PAG86", code);
                edit.putInt("MKFWZ", count);
                edit.putInt("JHRJL", level);
                edit.putLong("XZ3QI", expiresAt);
                edit.apply();
                PrefsCommitter.commit(prefs);
            }
        }

        /**
         * Missing keys read back as the same markers that reset uses, so a store that was never
         * saved reads as invalid.
         */
        public void read(SharedPreferences preferences) {
            if (preferences != null) {
                code = preferences.getString("PAG86", "");
                count = preferences.getInt("MKFWZ", -1);
                level = preferences.getInt("JHRJL", -1);
                expiresAt = preferences.getLong("XZ3QI", -1);
            }
        }

        public void reset() {
            code = "";
            count = -1;
            level = -1;
            expiresAt = -1;
        }

        public boolean isInvalid() {
            return code.equals("") || count == -1 || level == -1 || expiresAt == -1;
        }
    }

    private TicketStore(Context context) {
        prefs = context.getSharedPreferences("com.dorrevo.bikerace.tickets", 0);
        remoteConfig = AppRemoteConfig.getInstance();

        data = new TicketData();
        enabled = false;

        reload();
    }

    public static void init(Context context) {
        synchronized (TicketStore.class) {
            if(instance == null) {
                instance = new TicketStore(context);
            }
        }
    }

    public static TicketStore getInstance() {
        synchronized (TicketStore.class) {
            if(instance == null) {
                throw new IllegalStateException("Call init() first!");
            }
            return instance;
        }
    }

    /**
     * Example: saved at 1,000,000 with durationMillis 600,000 and now 1,500,000, it returns
     * 100,000 ms. At or after 1,600,000 it returns 0 and, if the held record is valid, resets and
     * persists it so later calls see no ticket. With an invalid record the timestamp is -1, so the
     * sum is normally at or below now and the result is 0.
     */
    public long getRemainingMillis() {
        long now = Clock.now().getTime();
        long remaining = (data.expiresAt + durationMillis) - now;

        if (remaining <= 0) {
            if (!data.isInvalid()) {
                data.reset();
                data.write(prefs.edit());
            }
            return 0;
        }

        return remaining;
    }

    /**
     * Rereads the duration from remote config as well as the stored record, so calling it also
     * picks up a changed remote duration.
     */
    public void reload() {
        loadDuration();
        if(data != null) {
            data.read(prefs);
        }
    }

    public void clear() {
        if (data != null) {
            data.reset();
            data.write(prefs.edit());
        }
    }

    /**
     * The timestamp becomes now, so the ticket's lifetime of durationMillis starts at save time.
     */
    public void save(String code, int count, int level) {
        data.code = code;
        data.count = count;
        data.level = level;
        data.expiresAt = Clock.now().getTime();
        data.write(prefs.edit());
    }

    /**
     * Moves the stored timestamp to now, which restarts the full duration without touching code,
     * count or level.
     */
    public void refreshTimestamp() {
        data.expiresAt = Clock.now().getTime();
        data.write(prefs.edit());
    }

    public String getCode() {
        return data.code;
    }

    public int getCount() {
        return data.count;
    }

    public int getLevel() {
        return data.level;
    }

    /**
     * Not persisted, so each new process starts with the store disabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void loadDuration() {
        durationMillis = remoteConfig.getTicketDuration();
    }
}
