package com.dorrevo.bikerace.multiplayer.rooms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameMessenger;
import com.dorrevo.bikerace.RequestCallback;
import com.dorrevo.bikerace.fest.Ghost;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.sync.FrameCodec;
import com.dorrevo.engine.storage.PrefsCommitter;

import org.json.JSONArray;
import org.json.JSONObject;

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
        this.player = new Player(appContext, this.apiClient, MultiplayerManager.getInstance().getUserId(),
                MultiplayerManager.getInstance().getUserName(), null);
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

    /**
     * The player takes the name and token he signed in with and keeps his rooms, which the screens
     * hold; forced registers him again, so the server learns the name, else he is registered once
     * per device.
     */
    public synchronized void signIn(String name, String accessToken, boolean forced) {
        this.player.setFacebookUser(name, accessToken);
        if (forced) {
            this.player.signOut();
        }
        this.player.createPlayer(null);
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
     * Registers the player (once per device), then lists his rooms and reads the room limits.
     */
    public void fetchRooms(final Player.RoomListCallback callback) {
        player.createPlayer(new Player.CreatePlayerCallback() {
            @Override
            public void onSuccess() {
                RoomSettings.getInstance().fetch();
                player.fetchRooms(callback);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /**
     * Sends a finished run's time as the result of the room's current attempt, and once it is
     * taken the run's path as the player's ghost of the turn. A failure is shown through the
     * game's handler; the callback, when given, hears the outcome.
     */
    public void submit(final RoomInfo info, final RecordedPath path, final float time, final RoomAttempt.AttemptCallback callback, final Handler handler, Context context) {
        info.getRoom().getAttempt().finishSession(time, new RoomAttempt.AttemptCallback() {
            @Override
            public void onSuccess() {
                uploadGhost(info, path, time);
                refreshRanking(info.getRoom());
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

        void onSuccess(Turn turn);
    }

    private final java.util.List<RoomManagerListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<RoomManagerListener>();

    public void addListener(RoomManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RoomManagerListener listener) {
        listeners.remove(listener);
    }

    public RoomSettings getConfig() {
        return RoomSettings.getInstance();
    }

    /**
     * Keeps the season and turn whose ranking the player last saw in the room; once they are over,
     * their results are the ones to show.
     */
    public void markRoomRead(String roomId) {
        refreshSeason(roomId);
        refreshTurn(roomId);
    }

    /**
     * A turn can be watched once someone has a time in it.
     */
    public boolean canWatch(Room room, Turn turn) {
        return room != null && turn != null && turn.hasBestTimes();
    }

    /**
     * Reads the room again, for the round's ranking with the time just sent; the listeners hear it.
     */
    private void refreshRanking(Room room) {
        room.refresh(new Room.RefreshCallback() {
            @Override
            public void onSuccess(Room room) {
                for (RoomManagerListener l : listeners) {
                    l.onRankingUpdated();
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                for (RoomManagerListener l : listeners) {
                    l.onRankingUpdateFailed();
                }
            }
        });
    }

    private void uploadGhost(RoomInfo info, RecordedPath path, float time) {
        try {
            Room room = info.getRoom();
            JSONObject ghost = new JSONObject().put("bike", info.getBikeType().ordinal()).put("time", (double) time)
                    .put("frames", FrameCodec.encode(path.getSamples()));
            apiClient.postRequest(ApiUrls.RoomUrls.ghostsPath(room.getRoomId(), room.getSeasonId(), room.getTurnId()),
                    new JSONObject().put("ghost", ghost).toString(), null, 201, null);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /**
     * The last ghosts downloaded for a turn, kept for the race that follows; none when not downloaded.
     */
    public Ghost[] getGhosts(String turnId) {
        Ghost[] kept = ghosts.get(turnId);
        return kept == null ? new Ghost[0] : kept;
    }

    private final java.util.Map<String, Ghost[]> ghosts = new java.util.concurrent.ConcurrentHashMap<String, Ghost[]>();
    private final java.util.Map<String, Turn> ghostTurns = new java.util.concurrent.ConcurrentHashMap<String, Turn>();

    /**
     * A turn of the room's season, or one whose ghosts were downloaded (a past season's), else the
     * season's last turn.
     */
    public Turn getTurn(Room room, String turnId) {
        Turn turn = turnId == null ? null : room.getSeason().getTurn(turnId);
        if (turn == null && turnId != null) {
            turn = ghostTurns.get(turnId);
        }
        return turn != null ? turn : room.getSeason().getLastTurn();
    }

    /**
     * Downloads every member's fastest run of the turn.
     */
    public void downloadGhosts(String roomId, final GhostDownloader.GhostDownloadListener listener, final Turn turn) {
        // A turn of a season already over (the results screen's) is under the season last seen.
        Room room = player.findRoom(roomId);
        Season season = room == null ? null : room.getSeason();
        String seasonId = season != null && season.getTurn(turn.getId()) != null ? season.getId() : getSeasonIdOf(roomId);
        apiClient.getRequest(ApiUrls.RoomUrls.ghostsPath(roomId, seasonId, turn.getId()), 0L, 200, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("ghosts");
                    Ghost[] result = new Ghost[list.length()];
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.getJSONObject(i);
                        String playerId = json.getString("player_id");
                        result[i] = new Ghost(playerId, playerId.equals(player.getId()), (float) json.getDouble("time"),
                                Bike.BikeType.fromIndex(json.getInt("bike")), FrameCodec.decode(json.getString("frames")));
                    }
                    ghosts.put(turn.getId(), result);
                    ghostTurns.put(turn.getId(), turn);
                    listener.onSuccess(result);
                } catch (Exception e) {
                    listener.onFailure();
                }
            }

            @Override
            public void onCached() {
                listener.onSuccess(getGhosts(turn.getId()));
            }

            @Override
            public void onError(int statusCode, String reason, String body) {
                listener.onFailure();
            }

            @Override
            public void onException(Throwable error) {
                listener.onFailure();
            }
        }, null);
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
     * A season of the room as the API keeps it: its ranking, turns and champion.
     */
    public void fetchSeasonRanking(final String roomId, String seasonId, final SeasonRankingCallback callback) {
        apiClient.getRequest(ApiUrls.RoomUrls.seasonPath(roomId, seasonId), 0L, 200, new ObjectCallback("season") {
            @Override
            void onObject(JSONObject json) {
                Season season = Season.parse(json, player.findRoom(roomId), apiClient);
                if (season == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(season);
                }
            }

            @Override
            void onFailure() {
                callback.onFailure();
            }
        }, null);
    }

    public void fetchLastTurn(String roomId, String seasonId, TurnCallback callback) {
        fetchTurn(ApiUrls.RoomUrls.lastTurnPath(roomId, seasonId), roomId, callback);
    }

    public void fetchRoundRanking(String roomId, String seasonId, String turnId, TurnCallback callback) {
        fetchTurn(ApiUrls.RoomUrls.turnPath(roomId, seasonId, turnId), roomId, callback);
    }

    private void fetchTurn(String path, final String roomId, final TurnCallback callback) {
        apiClient.getRequest(path, 0L, 200, new ObjectCallback("turn") {
            @Override
            void onObject(JSONObject json) {
                Turn turn = Turn.parse(json, roomId, apiClient);
                if (turn == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(turn);
                }
            }

            @Override
            void onFailure() {
                callback.onFailure();
            }
        }, null);
    }

    /**
     * A reply holding one object under a key; every other outcome is a failure.
     */
    private abstract static class ObjectCallback implements RequestCallback {
        private final String key;

        ObjectCallback(String key) {
            this.key = key;
        }

        abstract void onObject(JSONObject json);

        abstract void onFailure();

        @Override
        public void onSuccess(String response) {
            JSONObject json;
            try {
                json = new JSONObject(response).getJSONObject(key);
            } catch (Exception e) {
                onFailure();
                return;
            }
            onObject(json);
        }

        @Override
        public void onCached() {
            onFailure();
        }

        @Override
        public void onError(int statusCode, String reason, String body) {
            onFailure();
        }

        @Override
        public void onException(Throwable error) {
            onFailure();
        }
    }
}
