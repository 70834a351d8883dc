package com.dorrevo.bikerace.multiplayer.rooms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dorrevo.bikerace.GameMessenger;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.engine.storage.PrefsCommitter;

import java.util.HashSet;
import java.util.Set;

/**
 * The rooms session: the current player (the multiplayer user id), the one ApiClient every room
 * request goes through, and the set of tracked rooms (rooms whose current turn was active when
 * they were last refreshed), which save and load keep in the preferences. init must run once with
 * a Context before getInstance.
 */
public class RoomManager {
    private static final String PREFS_NAME = "rooms_manager";
    private static final String KEY_TRACKED_ROOMS = "tracked_rooms";

    private static RoomManager instance = null;

    private final SharedPreferences prefs;
    private final ApiClient apiClient;
    private final Player player;
    private final Set<String> trackedRoomIds = new HashSet<String>();

    private RoomManager(Context context) {
        Context appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.apiClient = new ApiClient(appContext);
        this.apiClient.resetExecutor();
        this.player = new Player(appContext, this.apiClient, MultiplayerManager.getInstance().getUserId(), null, null);
        load();
    }

    /**
     * Only the first call creates the instance. MultiplayerManager must be initialised first.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RoomManager(context);
        }
    }

    public static RoomManager getInstance() {
        return instance;
    }

    public Player getPlayer() {
        return this.player;
    }

    public synchronized void track(Room room) {
        this.trackedRoomIds.add(room.getRoomId());
    }

    public synchronized boolean isTracked(Room room) {
        return this.trackedRoomIds.contains(room.getRoomId());
    }

    public synchronized void save() {
        this.prefs.edit().putStringSet(KEY_TRACKED_ROOMS, new HashSet<String>(this.trackedRoomIds)).apply();
        PrefsCommitter.commit(this.prefs);
    }

    public synchronized void load() {
        this.trackedRoomIds.clear();
        this.trackedRoomIds.addAll(this.prefs.getStringSet(KEY_TRACKED_ROOMS, new HashSet<String>()));
    }

    /**
     * Sends a finished run's time as the result of the room's current attempt. A failure is shown
     * through the game's handler; the callback, when given, hears the outcome. The path is not
     * sent: the rooms API takes only the time.
     */
    public void submit(RoomInfo info, RecordedPath path, float time, final RoomAttempt.AttemptCallback callback, final Handler handler, Context context) {
        info.getRoom().getAttempt().finishSession(time, new RoomAttempt.AttemptCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                GameMessenger.showMessage(handler, message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }
}
