/*
 * Holds the client-side state of one multiplayer room: its identity, the current turn and season
 * deadlines, the viewer's membership, position and attempt, and the video-ads flag. It is kept in
 * step with the server through an ApiClient. fromJson builds an instance from a room listing
 * object. refresh, loadMemberships and setShowVideoAds each issue a request and write the parsed
 * reply back into this same object, while addMemberships and removeMemberships only report their
 * outcome through callbacks. update merges a newer parse into this instance so callers can keep
 * one long-lived Room, and RoomManager supplies the current player and the set of tracked rooms.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Room {
    private String roomId;
    private String roomName;
    /**
     * End of the current turn. It is null when the listing had no parsable current turn, and
     * refresh overwrites it only with a positive timestamp.
     */
    private Date endsAt;
    /**
     * Season end in epoch milliseconds, with 0 meaning unknown. isFinished treats any value of 0
     * or less as not finished, and fromJson stores 0 when the season block is missing or
     * unparsable.
     */
    private long seasonEndsAt;
    /**
     * Stays null until refresh parses a season or update copies one in. After that, refresh and
     * update merge new data into this same Season object instead of replacing it.
     */
    private Season season;
    /**
     * Starts as an empty read-only list, so getMemberships has something to return before any
     * load. loadMemberships replaces it with a fresh list, or with null when the reply carries no
     * memberships array.
     */
    private List<Membership> memberships = Collections.unmodifiableList(new ArrayList<Membership>());
    private String membershipId;
    private RoomAttempt attempt;
    /**
     * The viewer's rank in the room. It is -1 when the listing has no current membership or the
     * server sends a JSON null position.
     */
    private int position;
    private Player owner;
    private ApiClient apiClient;
    /**
     * Set to Date(0) by fromJson when there is no current membership. getLastAttemptTime
     * dereferences it directly.
     */
    private Date lastAttemptAt;
    private int playCount;
    private String seasonId;
    private String turnId;
    private boolean showVideoAds;

    /**
     * Package-private and used by fromJson, which sets the attempt after construction. season and
     * memberships are not set here and keep their field defaults.
     */
    Room(ApiClient apiClient,
         String roomId,
         String roomName,
         Date endsAt,
         long seasonEndsAt,
         String membershipId,
         int position,
         Player owner,
         int playCount,
         String turnId,
         String seasonId,
         Date lastAttemptAt,
         boolean showVideoAds) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.apiClient = apiClient;
        this.endsAt = endsAt;
        this.membershipId = membershipId;
        this.position = position;
        this.owner = owner;
        this.playCount = playCount;
        this.turnId = turnId;
        this.seasonId = seasonId;
        this.lastAttemptAt = lastAttemptAt;
        this.seasonEndsAt = seasonEndsAt;
        this.showVideoAds = showVideoAds;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public Season getSeason() {
        return this.season;
    }

    public Date getEndsAt() {
        return this.endsAt;
    }

    public long getSeasonEndsAt() {
        return this.seasonEndsAt;
    }

    /**
     * The season has ended: its results are final.
     */
    public boolean isFinished() {
        // Compares against Clock.now in milliseconds. For example, seasonEndsAt 0 gives false at
        // any time, while seasonEndsAt 1000 gives true once the clock passes 1000 ms.
        return this.seasonEndsAt > 0 && this.seasonEndsAt < com.dorrevo.time.Clock.now().getTime();
    }

    public String getMembershipId() {
        return this.membershipId;
    }

    public int getPosition() {
        return this.position;
    }

    public List<Membership> getMemberships() {
        return this.memberships;
    }

    public boolean isShowVideoAds() {
        return showVideoAds;
    }

    public boolean isCurrentUserOwner() {

        // Ownership is decided by comparing player IDs with equals. The result is false whenever
        // either the current player or the owner is unknown.
        Player player = RoomManager.getInstance().getPlayer();

        return player != null && this.owner != null && player.getId().equals(this.owner.getId());
    }

    public RoomAttempt getAttempt() {
        return this.attempt;
    }

    public void setAttempt(RoomAttempt attempt) {
        // A null argument is ignored, so callers cannot clear an attempt this way. Only update and
        // fromJson can leave the field null.
        if (attempt != null) {
            this.attempt = attempt;
        }
    }

    /**
     * Fetches the room landing info and folds it into this object before reporting success with
     * the same Room instance. The first parse creates the season and later ones merge into it. A
     * JSONException from a missing room or season key ends the work part-way, so fields written
     * before that point keep their new values.
     */
    public void refresh(final RefreshCallback callback) {
        try {
            apiClient.getRequest(ApiUrls.RoomUrls.landingInfoPath(roomId), 0l, 200, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject roomJson = json.getJSONObject("room");
                        Season newSeason = Season.parse(roomJson.getJSONObject("season"), Room.this, apiClient);

                        if (season == null) {
                            season = newSeason;
                        } else {
                            season.mergeFrom(newSeason);
                        }

                        // endsAt moves only when the last turn has a positive end time. If the
                        // last turn reports 0, or there is no last turn, the previous turn
                        // deadline is kept.
                        Turn lastTurn = season.getLastTurn();
                        long ts = lastTurn != null ? lastTurn.getEndsAt() : 0;
                        if (ts > 0) {
                            endsAt = new Date(ts);
                        }

                        // seasonId and seasonEndsAt are overwritten on every successful parse,
                        // unlike endsAt. turnId changes only when a last turn exists.
                        seasonId = season.getId();
                        seasonEndsAt = season.getEndsAt();
                        if (lastTurn != null) {
                            turnId = lastTurn.getId();
                        }

                        // When the reply omits the owner, the current owner is kept. An owner
                        // object without player_id or player_name throws and routes to the error
                        // callback.
                        JSONObject ownerJson = roomJson.optJSONObject("owner");
                        Player owner = null;
                        if (ownerJson != null) {
                            String ownerId = ownerJson.getString("player_id");
                            String ownerName = ownerJson.getString("player_name");
                            owner = new Player(ownerId, ownerName);
                        }
                        if (owner != null) {
                            Room.this.owner = owner;
                        }

                        // A reply without show_video_ads resets the flag to true rather than
                        // keeping the old value.
                        boolean showAds = roomJson.optBoolean("show_video_ads", true);
                        showVideoAds = showAds;

                        // When the last turn is active, the room is registered with RoomManager
                        // before the callback runs.
                        Turn turnJson = season.getLastTurn();
                        if (turnJson != null) {
                            Turn turn = turnJson;
                            if (turn != null && turn.isActive()) {
                                RoomManager.getInstance().track(Room.this);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(Room.this);
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError(-1, "Couldn't update the group data. Please check your internet connection.");
                        }
                    }
                }

                @Override
                public void onCached() {
                    callback.onSuccess(Room.this);
                }

                @Override
                public void onError(int statusCode, String response, String body) {
                    if (callback != null) {
                        // The server's error body is turned into a user message by
                        // parseErrorMessage.
                        callback.onError(statusCode, parseErrorMessage(body));
                    }
                }

                @Override
                public void onException(Throwable e) {
                    if (callback != null) {
                        callback.onError(-1, "Couldn't update the group data. Please check your internet connection.");
                    }
                }
            }, null);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1, "Couldn't update the group data. Please check your internet connection.");
            }
        }
    }

    /**
     * Reads the "message" string from a JSON error body. Any failure, whether a null body,
     * non-JSON text or a missing key, yields the generic connection message instead.
     */
    private String parseErrorMessage(String body) {
        String message;
        try {
            JSONObject json = new JSONObject(body);
            message = json.getString("message");
        } catch (Exception e) {
            message = "Couldn't update the group data. Please check your internet connection.";
        }
        return message;
    }

    /**
     * Posts one entry per map key, each carrying player_id, player_name and membership_type 0.
     * Entries follow the map's key iteration order, and an empty map sends an empty array. The
     * parsed memberships go only to the callback and this.memberships is not changed, so a caller
     * needing the full list must call loadMemberships.
     */
    public void addMemberships(Map<String, String> playerNames, final MembershipsAddCallback callback) {
        try {
            JSONArray membershipsJson = new JSONArray();
            for (String id : playerNames.keySet()) {
                JSONObject membershipJson = new JSONObject();

                membershipJson.put("player_id", id);

                String name = playerNames.get(id);
                membershipJson.put("player_name", name);

                membershipJson.put("membership_type", 0);

                membershipsJson.put(membershipJson);
            }
            JSONObject json = new JSONObject();
            json.put("memberships", membershipsJson);

            this.apiClient.postRequest(ApiUrls.MembershipUrls.membershipsPath(roomId), json.toString(), null, 201, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray membershipsJson = json.optJSONArray("memberships");
                        // The callback gets null, not an empty list, when the reply has no
                        // memberships array.
                        List<Membership> memberships = null;
                        if (membershipsJson != null) {
                            memberships = new ArrayList<>(membershipsJson.length());
                            for (int i = 0; i < membershipsJson.length(); i++) {
                                Membership membership = Membership.fromJson(membershipsJson.getJSONObject(i), Room.this, apiClient);
                                memberships.add(membership);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(memberships);
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }

                @Override
                public void onCached() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void onError(int statusCode, String response, String body) {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onException(Throwable e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }, new Object[]{this});
        } catch (JSONException e) {
            if (callback != null) {
                // Reached when building the request JSON fails, before anything is sent.
                callback.onError();
            }
        }
    }

    /**
     * Posts {"membership_ids": [...]} to the delete endpoint. Success carries no payload and the
     * local memberships list is left untouched. A null ids list throws inside the try block and is
     * reported through onError.
     */
    public void removeMemberships(List<String> ids, final RemoveMembershipsCallback callback) {
        try {
            JSONArray membershipIdsJson = new JSONArray();
            for (String id : ids) {
                membershipIdsJson.put(id);
            }

            JSONObject json = new JSONObject();
            json.put("membership_ids", membershipIdsJson);

            this.apiClient.postRequest(ApiUrls.MembershipUrls.deleteMembershipsPath(roomId), json.toString(), null, 204, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onCached() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void onError(int statusCode, String response, String body) {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onException(Throwable e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }, new Object[]{this});

        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * Sends the desired flag with a PUT, but the local showVideoAds changes only after the server
     * answers. It then takes the server's returned value, which may differ from the one requested.
     */
    public void setShowVideoAds(boolean showAds, final VideoAdsCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("show_video_ads", showAds);

            this.apiClient.putRequest(ApiUrls.RoomUrls.roomPath(roomId), json.toString(), 200, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject roomJson = json.getJSONObject("room");
                        boolean showAds = roomJson.getBoolean("show_video_ads");

                        showVideoAds = showAds;

                        if (callback != null) {
                            callback.onSuccess(showAds);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(-1, "Couldn't update the group data. Please check your internet connection.");
                        }
                    }
                }

                @Override
                public void onCached() {
                    // A cached reply counts as a failure here, because only a fresh server answer
                    // can confirm the change.
                    callback.onError(-1, "Couldn't update the group data. Please check your internet connection.");
                }

                @Override
                public void onError(int statusCode, String response, String body) {
                    callback.onError(statusCode, parseErrorMessage(body));
                }

                @Override
                public void onException(Throwable e) {
                    callback.onError(-1, "Couldn't update the group data. Please check your internet connection.");
                }
            }, null);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1, "Couldn't update the group data. Please check your internet connection.");
            }
        }
    }

    /**
     * Fetches the member list and stores it as this.memberships before calling back. A reply
     * without the array stores null. A cached response invokes no callback at all. Unlike refresh,
     * an exception thrown while issuing the request is not caught here and reaches the caller.
     */
    public void loadMemberships(final MembershipsLoadCallback callback) {

        this.apiClient.getRequest(ApiUrls.MembershipUrls.membershipsPath(roomId), 0l, 200, new RequestCallback() {
            @Override
            public void onCached() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    JSONArray membershipsJson = json.optJSONArray("memberships");
                    List<Membership> memberships = null;
                    if (membershipsJson != null) {
                        memberships = new ArrayList<>(membershipsJson.length());
                        for (int i = 0; i < membershipsJson.length(); i++) {
                            Membership membership = Membership.fromJson(membershipsJson.getJSONObject(i), Room.this, apiClient);
                            memberships.add(membership);
                        }
                    }

                    // Replacing the field drops the initial read-only empty list, so later readers
                    // see this mutable list.
                    Room.this.memberships = memberships;
                    if (callback != null) {
                        callback.onSuccess(memberships);
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String response, String body) {
                if (callback != null) {
                    callback.onError();
                }

            }

            @Override
            public void onException(Throwable e) {
                if (callback != null) {
                    callback.onError();
                }
            }
        }, null);
    }

    /**
     * Parses a room listing entry. A JSONException raised before construction, such as a missing
     * id or name, or a membership without id or last_attempt_at, makes it return null. The turn,
     * season and current-membership blocks each swallow their own errors, so missing parts only
     * leave defaults.
     */
    public static Room fromJson(JSONObject json, ApiClient apiClient) {

        Room room = null;
        try {
            String roomId = json.getString("id");
            String roomName = json.getString("name");

            Date endsAt = null;
            String turnId = null;
            JSONObject turnJson = null;
            try {
                turnJson = json.getJSONObject("current_turn");
                String turnEndsAt = turnJson.getString("ends_at");
                turnId = turnJson.getString("id");
                // turnId is assigned before the timestamp is parsed. If only parsing fails, the
                // room keeps turnId while endsAt is null.
                endsAt = new Date(FestUtils.parseIsoTimestamp(turnEndsAt));
            } catch (Exception e) {
                endsAt = null;
            }

            long ts = 0;
            String seasonId = null;
            JSONObject seasonJson = null;
            try {
                seasonJson = json.getJSONObject("current_season");
                String seasonEndsAt = seasonJson.getString("ends_at");
                seasonId = seasonJson.getString("id");
                // seasonId is likewise set before parsing. A bad ends_at leaves seasonId set with
                // ts 0, which isFinished reads as not finished.
                ts = FestUtils.parseIsoTimestamp(seasonEndsAt);
            } catch (Exception e) {
                ts = 0l;
            }

            JSONObject currentMembershipJson = null;
            try {
                currentMembershipJson = json.getJSONObject("current_membership");
            } catch (Exception e) {
                //Ignored
            }

            String membershipId = null;
            int position = -1;
            int playCount = 0;

            Date lastAttemptAt = new Date(0);
            if (currentMembershipJson != null) {
                membershipId = currentMembershipJson.getString("id");

                Object positionObj = currentMembershipJson.get("position");
                // play_count falls back to 0 when absent.
                playCount = currentMembershipJson.optInt("play_count");
                // A JSON null position maps to -1, the same value used when there is no
                // membership.
                if (JSONObject.NULL.equals(positionObj)) {
                    position = -1;
                } else {
                    position = (int) positionObj;
                }

                long lastAttemptTime = FestUtils.parseIsoTimestamp(currentMembershipJson.getString("last_attempt_at"));
                // Negative parsed times are clamped to 0, so lastAttemptAt never holds a date
                // before the epoch.
                if (lastAttemptTime < 0) {
                    lastAttemptTime = 0;
                }
                if (lastAttemptTime < 0) {
                    DebugLog.logWarning("", "");
                }
                lastAttemptAt = new Date(lastAttemptTime);
            }

            JSONObject ownerJson = json.optJSONObject("owner");
            Player owner = null;
            if (ownerJson != null) {
                String ownerId = ownerJson.getString("player_id");
                String ownerName = ownerJson.getString("player_name");
                owner = new Player(ownerId, ownerName);
            }

            // show_video_ads defaults to true when absent.
            boolean showVideoAds = json.optBoolean("show_video_ads", true);

            room = new Room(apiClient,
                    roomId,
                    roomName,
                    endsAt, ts,
                    membershipId,
                    position,
                    owner,
                    playCount,
                    turnId,
                    seasonId,
                    lastAttemptAt,
                    showVideoAds);

            // Assigns the field directly, bypassing setAttempt, so a missing current_attempt can
            // leave it null. A JSONException raised from here still returns the constructed room.
            room.attempt = RoomAttempt.fromJson(json.optJSONObject("current_attempt"), room, null, apiClient);
            return room;
        } catch (JSONException e) {
            return room;
        }
    }

    /**
     * onSuccess may receive null when the reply has no memberships array.
     */
    public interface MembershipsLoadCallback {
        void onError();

        void onSuccess(List<Membership> memberships);
    }

    /**
     * onSuccess receives the memberships created by the server, or null when the reply has no
     * array.
     */
    public interface MembershipsAddCallback {
        void onError();

        void onSuccess(List<Membership> memberships);
    }

    public interface RemoveMembershipsCallback {
        void onSuccess();

        void onError();
    }

    /**
     * onSuccess receives the value the server returned, not necessarily the one requested.
     */
    public interface VideoAdsCallback {
        void onSuccess(boolean showAds);

        void onError(int statusCode, String errorMessage);
    }

    /**
     * onSuccess always receives the refreshed Room itself, never a copy.
     */
    public interface RefreshCallback {
        void onSuccess(Room room);

        void onError(int statusCode, String errorMessage);
    }

    /**
     * Merges another parse into this long-lived instance, and does nothing for null. When the IDs
     * differ, every field except the API client is copied over. When they match, position,
     * playCount, membershipId and showVideoAds are taken as-is. Memberships and owner only fill
     * gaps, and the remaining fields are replaced only by non-null or positive incoming values.
     * For example, a current seasonEndsAt of 5000 with an incoming 0 stays 5000.
     */
    void update(Room room) {
        if (room == null) {
            return;
        }
        if (!this.roomId.equals(room.roomId)) {
            this.roomId = room.roomId;
            this.roomName = room.roomName;
            this.season = room.season;
            this.memberships = room.memberships;
            this.attempt = room.attempt;
            if (this.attempt != null) {
                // Rebinds the adopted attempt so that it points at this surviving instance rather
                // than the discarded one.
                this.attempt.setRoom(this);
            }
            this.owner = room.owner;
            this.lastAttemptAt = room.lastAttemptAt;
            this.position = room.position;
            this.playCount = room.playCount;
            this.membershipId = room.membershipId;
            this.endsAt = room.endsAt;
            this.seasonId = room.seasonId;
            this.turnId = room.turnId;
            this.seasonEndsAt = room.seasonEndsAt;
            this.showVideoAds = room.showVideoAds;
            return;
        }

        // The name is replaced only by a non-empty incoming name, unless none is known yet.
        if (this.roomName == null || (room.roomName != null && room.roomName.length() > 0)) {
            this.roomName = room.roomName;
        }

        if (this.season == null) {
            this.season = room.season;
        } else {
            this.season.mergeFrom(room.season);
        }

        // These values are taken unconditionally, so an incoming -1 position or 0 play count
        // overwrites known values.
        this.position = room.position;

        if (this.memberships == null) {
            this.memberships = room.memberships;
        }

        if (this.owner == null) {
            this.owner = room.owner;
        }

        // An attempt is replaced only by a non-null one, so a later parse without current_attempt
        // keeps the known attempt.
        if (this.attempt == null || room.attempt != null) {
            this.attempt = room.attempt;
            if (this.attempt != null) {
                this.attempt.setRoom(this);
            }
        }

        if (this.lastAttemptAt == null || room.lastAttemptAt != null) {
            this.lastAttemptAt = room.lastAttemptAt;
        }

        this.playCount = room.playCount;
        this.membershipId = room.membershipId;

        if (this.endsAt == null || room.endsAt != null) {
            this.endsAt = room.endsAt;
        }
        // A positive incoming season end wins, and a non-positive one applies only when no end is
        // known yet.
        if (this.seasonEndsAt <= 0 || room.seasonEndsAt > 0) {
            this.seasonEndsAt = room.seasonEndsAt;
        }

        if (this.seasonId == null || room.seasonId != null) {
            this.seasonId = room.seasonId;
        }
        if (this.turnId == null || room.turnId != null) {
            this.turnId = room.turnId;
        }
        this.showVideoAds = room.showVideoAds;
    }

    public long getLastAttemptTime() {
        return lastAttemptAt.getTime();
    }

    public boolean isActive() {
        // Without an attempt the room counts as inactive. Otherwise it is active for an ACTIVE or
        // READY attempt, or for a WAITING attempt that canExtend allows to extend.
        if (this.attempt == null) {
            return false;
        }
        RoomAttempt.AttemptState state = this.attempt.getState();
        return (state == RoomAttempt.AttemptState.ACTIVE) ||
                (state == RoomAttempt.AttemptState.READY) ||
                (state == RoomAttempt.AttemptState.WAITING && this.attempt.canExtend());
    }

    public boolean isTracked() {
        // Tracking is owned by RoomManager, and refresh adds the room there when its last turn is
        // active.
        return RoomManager.getInstance().isTracked(this);
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getTurnId() {
        return turnId;
    }
}
