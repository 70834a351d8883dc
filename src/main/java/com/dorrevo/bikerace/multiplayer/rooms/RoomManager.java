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
        RoomSettings.init(this.apiClient, appContext);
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

    public interface RoomManagerListener {
        void onRankingUpdated();

        void onRankingUpdateFailed();
    }

    public interface SeasonRankingCallback {
        void onFailure();

        void onSuccess(Season season);
    }

    public interface TurnCallback {
        void onFailure();

        void onSuccess(Turn2 turn);
    }

    private final java.util.List<RoomManagerListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<RoomManagerListener>();

    public void addListener(RoomManagerListener listener) {
        listeners.add(listener);
    }

    public RoomSettings getConfig() {
        return RoomSettings.getInstance();
    }

    /**
     * Keeps when the player last saw the room's ranking.
     */
    public void markRoomRead(String roomId) {
        prefs.edit().putLong("read_" + roomId, com.dorrevo.time.Clock.now().getTime()).apply();
    }

    /**
     * A turn can be watched once someone has a time in it.
     */
    public boolean canWatch(Room room, Turn2 turn) {
        return room != null && turn != null && turn.hasBestTimes();
    }

    /**
     * The rooms API keeps the times of a turn but not the runs' paths, so no ghost is found.
     */
    public void downloadGhosts(String roomId, GhostDownloader.GhostDownloadListener listener, Turn2 turn) {
        listener.onSuccess(new com.dorrevo.bikerace.fest.Ghost[0]);
    }

    /**
     * The season the player last saw results of in the room, else the room's current one.
     */
    public String getSeasonIdOf(String roomId) {
        Room room = player.findRoom(roomId);
        return prefs.getString("season_" + roomId, room == null ? null : room.getSeasonId());
    }

    public String getTurnIdOf(String roomId) {
        Room room = player.findRoom(roomId);
        return prefs.getString("turn_" + roomId, room == null ? null : room.getTurnId());
    }

    public void refreshSeason(String roomId) {
        Room room = player.findRoom(roomId);
        if (room != null) {
            prefs.edit().putString("season_" + roomId, room.getSeasonId()).apply();
        }
    }

    public void refreshTurn(String roomId) {
        Room room = player.findRoom(roomId);
        if (room != null) {
            prefs.edit().putString("turn_" + roomId, room.getTurnId()).apply();
        }
    }

    /**
     * The API serves the room's current season only, whatever seasonId is asked for.
     */
    public void fetchSeasonRanking(String roomId, String seasonId, final SeasonRankingCallback callback) {
        Room room = player.findRoom(roomId);
        final Season season = room == null ? null : room.getSeason();
        if (season == null) {
            callback.onFailure();
            return;
        }
        season.refresh(new Season.SeasonCallback() {
            @Override
            public void onSuccess() {
                for (RoomManagerListener l : listeners) {
                    l.onRankingUpdated();
                }
                callback.onSuccess(season);
            }

            @Override
            public void onFailure() {
                for (RoomManagerListener l : listeners) {
                    l.onRankingUpdateFailed();
                }
                callback.onFailure();
            }
        });
    }

    public void fetchLastTurn(String roomId, String seasonId, final TurnCallback callback) {
        fetchSeasonRanking(roomId, seasonId, new SeasonRankingCallback() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onSuccess(Season season) {
                if (season.getLastTurn() == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(season.getLastTurn());
                }
            }
        });
    }

    public void fetchRoundRanking(String roomId, String seasonId, final String turnId, final TurnCallback callback) {
        Room room = player.findRoom(roomId);
        final Season season = room == null ? null : room.getSeason();
        if (season == null) {
            callback.onFailure();
            return;
        }
        Season.SeasonCallback loaded = new Season.SeasonCallback() {
            @Override
            public void onSuccess() {
                Turn2 turn = season.getTurn(turnId);
                if (turn == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(turn);
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        };
        if (season.isTurnsLoaded()) {
            loaded.onSuccess();
        } else {
            season.loadTurns(loaded);
        }
    }
}
