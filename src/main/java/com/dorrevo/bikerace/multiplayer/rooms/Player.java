/*
 * Represents the local multiplayer user: it registers or migrates that user with the rooms server
 * and keeps the user's list of rooms. Requests go through ApiClient, whose callbacks run on its
 * pool threads and either update the room list or pass the outcome to the caller's callback. The
 * room list starts from a copy cached in shared preferences and is replaced after each successful
 * fetch. It is always swapped for a new unmodifiable list rather than edited. A per-device boolean
 * in the same preferences records whether registration succeeded; createPlayer skips the network
 * when it is set, and signOut clears it.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.RequestCallback;
import com.dorrevo.engine.storage.PrefsCommitter;
import com.dorrevo.time.Clock;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player {

    private String userId;
    private String fbAccessToken;
    private String userName;
    private Context context;
    private ApiClient apiClient;
    private SharedPreferences prefs;
    /**
     * Always an unmodifiable list; changes build a copy and reassign this field, so a list already
     * returned by getRooms never changes underneath its holder.
     */
    private volatile List<Room> rooms;

    public Player(Context context, ApiClient client, String playerId, String name, String fbAccessToken) {
        // Must be set before loadCachedRooms runs, because parseRooms walks this.rooms to merge
        // duplicates and would fail on null.
        this.rooms = Collections.unmodifiableList(new ArrayList<Room>());
        this.userId = playerId;
        this.userName = name;
        this.fbAccessToken = fbAccessToken;
        this.apiClient = client;
        this.context = context;
        this.prefs = context.getSharedPreferences("brmg", 0);
        this.rooms = Collections.unmodifiableList(loadCachedRooms());
        // These credentials become the default X-Oauth-User and Token headers, which ApiClient
        // sends only when a request passes no headers of its own, as createRoom, fetchRooms and
        // leaveRoom do.
        apiClient.setCredentials(userId, getAndroidId());

    }

    /**
     * Players built this way have no context, preferences or client, so only the id, name, rooms
     * and findRoom work on them.
     */
    public Player(String id, String name) {
        this.rooms = Collections.unmodifiableList(new ArrayList<Room>());
        this.userId = id;
        this.userName = name;
    }

    /**
     * Restores the last rooms response saved for this user id; a missing or unparsable entry
     * yields an empty list.
     */
    private List<Room> loadCachedRooms() {
        ArrayList<Room> rooms = new ArrayList<Room>();

        String roomsJson = prefs.getString("CACHED_ROOMS_" + userId, null);
        if (roomsJson != null) {
            try {
                rooms = parseRooms(roomsJson);
            } catch (JSONException e) {
                //If error, return empty list
            }
        }

        return rooms;
    }

    /**
     * Stores the raw response text under a key that includes the user id, so different users on
     * one device keep separate caches; null is ignored.
     */
    private void cacheRooms(String roomsJson) {
        if (roomsJson != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("CACHED_ROOMS_" + userId, roomsJson);
            prefsEditor.apply();

            PrefsCommitter.commit(prefs);
        }
    }

    public String getId() {
        return this.userId;
    }

    public String getName() {
        return this.userName;
    }

    /** Signing in to Facebook gives the player a name and a token. */
    public synchronized void setFacebookUser(String name, String fbAccessToken) {
        this.userName = name;
        this.fbAccessToken = fbAccessToken;
    }

    public List<Room> getRooms() {
        return this.rooms;
    }

    /**
     * Linear search by room id that returns the first match, or null when no room matches.
     */
    public Room findRoom(String roomId) {
        for (Room room : this.rooms) {
            if (room.getRoomId().equals(roomId)) {
                return room;
            }
        }

        return null;
    }

    /**
     * ApiClient also calls this on any 401 response, so the next createPlayer registers again.
     */
    public synchronized void signOut() {
        // The flag key is the user id followed by the Android id, for example "u1" and "abc" give
        // "u1abc", so the flag holds only for this user on this device.
        this.prefs.edit().putBoolean(userId + getAndroidId(), false).apply();
        PrefsCommitter.commit(this.prefs);
    }

    public boolean isSignedIn() {
        return this.prefs.getBoolean(this.userId + getAndroidId(), false);
    }

    public void createPlayer(final CreatePlayerCallback callback) {
        // Already registered on this device, so success is reported at once without any request.
        if (this.prefs.getBoolean(userId + getAndroidId(), false)) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {

            try {
                JSONObject playerJson = new JSONObject();
                playerJson.put("name", userName);
                playerJson.put("id", userId);
                playerJson.put("token", getAndroidId());
                if (fbAccessToken != null && fbAccessToken.length() > 0) {
                    playerJson.put("fb_access_token", fbAccessToken);
                }

                JSONObject json = new JSONObject();
                json.put("player", playerJson);

                // Seconds since the epoch, for example 12345678 ms becomes "12345"; the same
                // string goes into the Ts header and the digest, so both must use this one value.
                String ts = Long.toString(Clock.now().getTime() / 1000);

                final HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Ts", ts);
                // Because this map is not empty, ApiClient sends only these headers and skips the
                // credentials from setCredentials.
                headers.put("Digest", digestForTimestamp(ts));
                headers.put("X-Oauth-User", userId);
                headers.put("Token", getAndroidId());

                // Only a 201 status counts as success; any other status reaches onError and
                // becomes callback.onError().
                this.apiClient.postRequest(ApiUrls.PlayerUrls.playersPath(), json.toString(), headers, 201, new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Marks this user as registered on this device, so later createPlayer
                        // calls return without a request.
                        Player.this.prefs.edit().putBoolean(Player.this.userId + getAndroidId(), true).apply();
                        PrefsCommitter.commit(Player.this.prefs);

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onCached() {
                    }

                    @Override
                    public void onError(int responseCode, String reason, String body) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }, this);
            } catch (JSONException e) {
                if (callback != null) {
                    callback.onError();
                }
            }
        }
    }

    /**
     * Sends the new name with oldUserId as the body id and in the digest, but googleId as
     * X-Oauth-User, to the migrate path. On a 201 it marks the current userId, not oldUserId, as
     * signed in.
     */
    public void updatePlayer(String newUserName, String oldUserId, String googleId, final AuthCallback callback) {
        try {
            JSONObject playerJson = new JSONObject();
            playerJson.put("name", newUserName);
            playerJson.put("id", oldUserId);
            playerJson.put("token", getAndroidId());

            if (fbAccessToken != null && fbAccessToken.length() > 0) {
                playerJson.put("fb_access_token", fbAccessToken);
            }

            JSONObject json = new JSONObject();
            json.put("player", playerJson);

            String ts = Long.toString(Clock.now().getTime() / 1000);
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Ts", ts);
            // Signed with oldUserId, unlike createPlayer, which signs with this player's own id.
            headers.put("Digest", digestForUser(ts, oldUserId));
            headers.put("X-Oauth-User", googleId);
            headers.put("Token", getAndroidId());

            this.apiClient.postRequest(ApiUrls.PlayerUrls.migratePlayersPath(), json.toString(), headers, 201, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    Player.this.prefs.edit().putBoolean(Player.this.userId + getAndroidId(), true).apply();
                    PrefsCommitter.commit(Player.this.prefs);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onCached() {

                }

                @Override
                public void onError(int responseCode, String reason, String body) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }, this);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void createRoom(String roomName, final RoomCallback callback) {
        try {
            JSONObject roomJson = new JSONObject();
            roomJson.put("name", roomName);

            JSONObject json = new JSONObject();
            json.put("room", roomJson);

            // Passing null headers makes ApiClient add the stored user id and token, and passing
            // this makes a successful POST mark this player's cache entry stale.
            this.apiClient.postRequest(ApiUrls.RoomUrls.roomsPath(), json.toString(), null, 201, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // The response must hold a "room" object; its absence throws
                        // JSONException, which is reported as onError with the room list left
                        // unchanged.
                        Room room = Room.fromJson(responseJson.getJSONObject("room"), apiClient);

                        // Appends to a copy of the list, so the new room is added without editing
                        // the unmodifiable list.
                        synchronized (Player.this) {
                            ArrayList<Room> newRooms = new ArrayList<Room>(rooms);
                            newRooms.add(room);
                            Player.this.rooms = Collections.unmodifiableList(newRooms);
                        }

                        if (callback != null) {
                            callback.onSuccess(room);
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }

                @Override
                public void onCached() {
                    // ApiClient answers only GET requests from its cache, so a POST never reaches
                    // this path.
                    throw new UnsupportedOperationException();
                }

                @Override
                public void onError(int responseCode, String reason, String body) {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }, this);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public void fetchRooms(final RoomListCallback callback) {
        try {
            // A cache time of 0 makes any stored entry expire at the moment it is written, so the
            // request nearly always goes to the network. The null owner becomes the cache key.
            this.apiClient.getRequest(ApiUrls.RoomUrls.allRoomsPath(), 0L, 200, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        synchronized (Player.this) {
                            ArrayList<Room> newRooms = parseRooms(response);
                            Player.this.rooms = Collections.unmodifiableList(newRooms);
                        }

                        if (callback != null) {
                            // The callback gets the new list before the response is saved, and
                            // only text that parsed is ever cached.
                            callback.onSuccess(Player.this.rooms);
                        }
                        cacheRooms(response);
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }

                @Override
                public void onCached() {
                    // ApiClient judged its cached result fresh, so the room list already in memory
                    // is returned.
                    if (callback != null) {
                        callback.onSuccess(Player.this.rooms);
                    }
                }

                @Override
                public void onError(int responseCode, String reason, String body) {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }, null);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public void leaveRoom(final Room room, final LeaveRoomCallback callback) {
        // Deletes this room's membership and expects a 204; the room id and membership id both
        // come from the Room passed in.
        this.apiClient.deleteRequest(ApiUrls.MembershipUrls.membershipPath(room.getRoomId(), room.getMembershipId()), 204, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                synchronized (Player.this) {
                    ArrayList<Room> newRooms = new ArrayList<Room>(rooms);
                    for (Room r : newRooms) {
                        if (r.getRoomId().equals(room.getRoomId())) {
                            // Removing during the for-each is followed at once by break, so the
                            // iterator is never advanced after the change. Only the first room with
                            // that id is dropped.
                            newRooms.remove(r);
                            Player.this.rooms = Collections.unmodifiableList(newRooms);
                            break;
                        }
                    }
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCached() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onError(int responseCode, String reason, String body) {
                // A 404 counts as already left and reports success, but the local room list is not
                // changed in that case.
                if (responseCode == 404) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onException(Throwable throwable) {
                if (callback != null) {
                    callback.onError();
                }
            }
        }, this);
    }

    /**
     * Returns null when "id" or "name" is missing or the JSON cannot be read; the result has no
     * context or client.
     */
    public static Player fromJson(JSONObject json) {
        try {
            return new Player(json.getString("id"), json.getString("name"));
        } catch (Exception e) {
            return null;
        }
    }

    private String digestForTimestamp(String ts) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

            sha1.reset();
            // Hashes "-/!" + reversed user id + "_" + ts + "_" + Android id + "_" + signing key +
            // "!/-" as UTF-8; for user "abc" the text begins "-/!cba_".
            sha1.update(new String("-/!" + new StringBuilder(this.userId).reverse().toString() + "_" + ts + "_" + getAndroidId() + "_" + getSigningKey() + "!/-").getBytes("UTF-8"));
            return toHex(sha1.digest());
        } catch (NoSuchAlgorithmException e) {
            // A null digest is still put into the Digest header by the caller.
            return null;
        } catch (UnsupportedEncodingException e2) {
            return null;
        }
    }

    /**
     * Same scheme as digestForTimestamp, but the reversed id is oldUserId instead of this player's
     * id.
     */
    private String digestForUser(String ts, String oldUserId) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

            sha1.reset();
            sha1.update(new String("-/!" + new StringBuilder(oldUserId).reverse().toString() + "_" + ts + "_" + getAndroidId() + "_" + getSigningKey() + "!/-").getBytes("UTF-8"));
            return toHex(sha1.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e2) {
            return null;
        }
    }

    private String getAndroidId() {
        // Read from the system settings on every call rather than stored, so it always uses the
        // player's context.
        return Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), "android_id");
    }

    /**
     * Each room in the "rooms" array that matches an existing room id is merged into the existing
     * Room object and reused, so references held elsewhere stay current. Rooms missing from the
     * response drop out, and a missing "rooms" array throws JSONException.
     */
    private ArrayList<Room> parseRooms(String roomsJson) throws JSONException {
        JSONObject json = new JSONObject(roomsJson);

        JSONArray jRooms = json.getJSONArray("rooms");
        ArrayList<Room> newRooms = new ArrayList<Room>(jRooms.length());

        boolean found;
        for (int i = 0; i < jRooms.length(); i++) {
            JSONObject jRoom = jRooms.getJSONObject(i);
            Room newRoom = Room.fromJson(jRoom, this.apiClient);

            found = false;
            for (Room existingRoom : this.rooms) {
                if (newRoom.getRoomId().equals(existingRoom.getRoomId())) {
                    existingRoom.update(newRoom);
                    newRooms.add(existingRoom);
                    found = true;
                    break;
                }
            }

            if (!found) {
                newRooms.add(newRoom);
            }
        }

        return newRooms;
    }

    private static String getSigningKey() {
        // Staging builds use a fixed key; other builds take the secret from GameProgress.
        return GameConfig.isStaging() ? "user_signup_shared_key" : GameProgress.getInstance().getSigningSecret();
    }

    private static String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        // %02x prints a negative byte as its unsigned value, for example -1 as "ff", so a 20-byte
        // SHA-1 result gives 40 lowercase hex characters.
        for (byte b : bytes)
            formatter.format("%02x", b);
        String hex = formatter.toString();
        formatter.close();
        return hex;
    }

    /**
     * Reports the result of createPlayer; it is not called when the cached registration flag lets
     * the request be skipped and the callback is null.
     */
    public interface CreatePlayerCallback {
        public void onSuccess();

        public void onError();
    }

    public interface RoomCallback {
        public void onSuccess(Room room);

        public void onError();
    }

    /**
     * Receives the player's current unmodifiable room list, either freshly parsed or the one
     * already in memory when the cache answered.
     */
    public interface RoomListCallback {
        public void onSuccess(List<Room> rooms);

        public void onError();
    }

    /**
     * Used by updatePlayer; onFailure covers error statuses, exceptions and JSON errors alike.
     */
    public interface AuthCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * onSuccess also fires when the server replies 404 for the membership.
     */
    public interface LeaveRoomCallback {
        public void onSuccess();

        public void onError();
    }

}
