/*
 * Holds one player's attempt state for a room turn, parsed from server JSON, and drives its three
 * server calls: starting a session, submitting a finished time and extending the playable window.
 * Each call stores the caller's AttemptCallback in the shared listener field and passes the one
 * RequestCallback, which on success parses the returned "attempt" object and merges it into this
 * instance before notifying the listener. getState and getRemainingTime compare the stored session
 * and window end times with Clock.now(), and an ended season overrides the state. The room must
 * have a season before any request, since every path reads its id.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import java.util.Date;

import org.json.JSONObject;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.RequestCallback;
import com.dorrevo.time.Clock;

public class RoomAttempt {
    private String attemptId;
    private String membershipId;
    private String turnId;
    private int sessionDuration;
    private int playableWindowDuration;
    private Date playableWindowEnd;
    private Date sessionEnd;
    /**
     * Extensions still allowed through ads; canExtend also requires the room to show video ads.
     */
    private int extendsLeft;
    private int count;
    /**
     * -1 when the server sent no time; merge treats any negative value as no result.
     */
    private double bestTime;
    private double lastTime;

    private Room room;
    private ApiClient client;

    public enum AttemptState {
        READY, WAITING, ACTIVE, INVALID 
    }

    public interface AttemptCallback {
        void onSuccess();
        void onError(int code, String message);
    }

    /**
     * Shared by all three requests and reports to whichever listener was stored last, so a
     * callback passed to an earlier call still in flight is not notified once a later call
     * replaces it.
     */
    private RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(String response) {
            try {
                JSONObject body = new JSONObject(response);
                // fromJson returns null when the body has no attempt object, and merge ignores
                // null, so the listener still gets onSuccess with the stored values unchanged.
                RoomAttempt other = RoomAttempt.fromJson(body.optJSONObject("attempt"),
                        room,
                        turnId,
                        client);
                merge(other);
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(e);
                if (listener != null) {
                    listener.onError(-1, "Failed to connect to our servers. Please check your internet connection and try again.");
                }
            }
        }

        // Uses the server's "message" field when present, else a generic connection error.
        private String parseErrorMessage(String response) {
            String defaultMessage = "Failed to connect to our servers. Please check your internet connection and try again.";

            try {
                JSONObject body = new JSONObject(response);
                return body.getString("message");
            } catch (Exception e) {
                return defaultMessage;
            }
        }

        @Override
        public void onCached() {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onError(int code, String response, String error) {
            // The third argument is the one searched for a server message; the code is passed
            // through unchanged.
            if (listener != null) {
                listener.onError(code, parseErrorMessage(error));
            }
        }

        @Override
        public void onException(Throwable error) {
            if (listener != null) {
                listener.onError(-1, "Failed to connect to our servers. Please check your internet connection and try again.");
            }
        }
    };

    /**
     * Set by each request method before sending; while null, results are dropped.
     */
    private AttemptCallback listener;

    private RoomAttempt(String id, String membershipId, String turnId,
            int sessionDuration, int playableWindowDuration,
            Date playableWindowEnd, Date sessionEnd,
            int extendsLeft, int count,
            double bestTime, double lastTime,
            Room room, ApiClient client) {
        this.attemptId = id;
        this.membershipId = membershipId;
        this.turnId = turnId;
        this.sessionDuration = sessionDuration;
        this.playableWindowDuration = playableWindowDuration;
        this.playableWindowEnd = playableWindowEnd;
        this.sessionEnd = sessionEnd;
        this.extendsLeft = extendsLeft;
        this.count = count;
        this.bestTime = bestTime;
        this.lastTime = lastTime;

        this.room = room;
        this.client = client;

    }

    public int getPlayableWindowDuration() {
        return this.playableWindowDuration;
    }

    public long getPlayableWindowEndTime() {
        return this.playableWindowEnd.getTime();
    }

    public long getSessionEndTime() {
        return this.sessionEnd.getTime();
    }

    public double getBestTime() {
        return this.bestTime;
    }

    public boolean canExtend() {
        return this.extendsLeft > 0 && room.isShowVideoAds();
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    /**
     * Checks in order: an ended season wins, then the session and window ends. With now = 1000:
     * sessionEnd 900 gives READY; sessionEnd 2000 and windowEnd 900 gives WAITING; sessionEnd 2000
     * and windowEnd 1500 gives ACTIVE; sessionEnd exactly 1000 matches no branch and gives
     * INVALID.
     */
    public AttemptState getState() {
        long now = Clock.now().getTime();
        long sessionEnd = this.sessionEnd.getTime();
        long windowEnd = this.playableWindowEnd.getTime();
        Season season = room.getSeason();
        // An endsAt of 0 or less means the season has no end time, and the check is skipped.
        if (season != null && season.getEndsAt() > 0 && season.getEndsAt() < now) {
            return AttemptState.INVALID;
        }
        if (sessionEnd < now) {
            return AttemptState.READY;
        } else if (sessionEnd > now && windowEnd <= now) {
            return AttemptState.WAITING;
        } else if (sessionEnd > now && windowEnd > now) {
            return AttemptState.ACTIVE;
        } else {
            return AttemptState.INVALID;
        }
    }

    /**
     * Milliseconds left in the playable window, clamped at zero: windowEnd 5000 and now 7000 give
     * 0, not -2000.
     */
    public long getRemainingTime() {
        long now = Clock.now().getTime();
        long windowEnd = getPlayableWindowEndTime();
        long remaining = windowEnd - now;
        return remaining > 0 ? remaining : 0;
    }

    /**
     * Missing keys take defaults: empty ids, 0 for counts and durations, -1 for times, and the
     * passed turnId when turn_id is absent. Any exception, including one from a null json, makes
     * it return null instead of throwing, so callers must handle null.
     */
    public static RoomAttempt fromJson(JSONObject json, Room room, String turnId, ApiClient client) {
        RoomAttempt attempt = null;

        try {
            String id = json.optString("id");
            String fetchedTurnId = json.optString("turn_id", turnId);
            String membershipId = json.optString("membership_id");
            String sessionEndsAt = json.optString("session_ends_at");
            String windowEndsAt = json.optString("playable_window_ends_at");
            int sessionDuration = json.optInt("session_duration");
            int windowDuration = json.optInt("playable_window_duration");
            int extendsLeft = json.optInt("playable_window_allow_extend_on_ads_count");
            int count = json.optInt("count");
            double bestTime = json.optDouble("best_time", -1);
            double lastTime = json.optDouble("last_time", -1);

            Date sessionEndDate = new Date(FestUtils.parseIsoTimestamp(sessionEndsAt));
            Date windowEndDate = new Date(FestUtils.parseIsoTimestamp(windowEndsAt));
            attempt = new RoomAttempt(id, membershipId, fetchedTurnId,
                    sessionDuration, windowDuration, windowEndDate, sessionEndDate,
                    extendsLeft, count, bestTime, lastTime,
                    room, client);
        } catch (Exception e) {
        }

        return attempt;
    }

    // Same attempt: keep known values and the best results; another attempt: take all of its values.
    void merge(RoomAttempt other) {
        if (other == null) {
            return;
        }

        // Two null ids count as the same attempt, so an attempt parsed without an id is merged
        // field by field instead of replaced.
        if (this.attemptId == null ? other.attemptId == null : this.attemptId.equals(other.attemptId)) {
            if (this.membershipId == null) {
                this.membershipId = other.membershipId;
            }
            if (this.turnId == null) {
                this.turnId = other.turnId;
            }
            // End times take the new value unless it is null while ours is set, so a response
            // missing a date keeps the known one.
            if (this.playableWindowEnd == null || other.playableWindowEnd != null) {
                this.playableWindowEnd = other.playableWindowEnd;
            }
            if (this.sessionEnd == null || other.sessionEnd != null) {
                this.sessionEnd = other.sessionEnd;
            }
            // Durations change only to a positive value, since fromJson reads absent durations as
            // 0.
            if (other.sessionDuration > 0) {
                this.sessionDuration = other.sessionDuration;
            }
            if (other.playableWindowDuration > 0) {
                this.playableWindowDuration = other.playableWindowDuration;
            }
            if (this.count < other.count) {
                this.count = other.count;
            }
            // Keeps the lower non-negative time: ours 12.5 and theirs 11.0 give 11.0; theirs -1
            // keeps 12.5; ours -1 and theirs 13.0 give 13.0.
            if (other.bestTime >= 0 && (this.bestTime < 0 || this.bestTime > other.bestTime)) {
                this.bestTime = other.bestTime;
            }
            // Last time and extensions left always follow the newest response, even when it sent
            // -1 or 0.
            this.lastTime = other.lastTime;
            this.extendsLeft = other.extendsLeft;
        } else {
            this.attemptId = other.attemptId;
            this.membershipId = other.membershipId;
            this.turnId = other.turnId;
            this.playableWindowEnd = other.playableWindowEnd;
            this.sessionEnd = other.sessionEnd;
            this.sessionDuration = other.sessionDuration;
            this.playableWindowDuration = other.playableWindowDuration;
            this.extendsLeft = other.extendsLeft;
            this.count = other.count;
            this.bestTime = other.bestTime;
            this.lastTime = other.lastTime;
        }
    }

    /**
     * Expects HTTP 201; the returned attempt is merged into this one through the shared callback.
     */
    public void startSession(AttemptCallback callback) {
        this.listener = callback;
        String path = ApiUrls.AttemptUrls.startSessionPath(room.getRoomId(), room.getSeason().getId(), this.turnId);

        client.postRequest(path,
                null, null,
                201,
                this.callback,
                new Object[]{this});
    }

    /**
     * Sends the finished run as {"attempt":{"time":...}} by PUT and expects 200. An exception
     * while building the request is only reported, and the callback is not called.
     */
    public void finishSession(double time, AttemptCallback callback) {
        try {
            this.listener = callback;
            JSONObject attempt = new JSONObject();
            attempt.put("time", time);

            JSONObject requestBody = new JSONObject();
            requestBody.put("attempt", attempt);

            String path = ApiUrls.AttemptUrls.attemptPath(room.getRoomId(),
                    room.getSeason().getId(),
                    this.turnId,
                    this.attemptId);

            client.putRequest(path,
                    requestBody.toString(),
                    200,
                    this.callback,
                    new Object[]{this});
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    public void extendPlayableWindow(AttemptCallback callback) {
        // When no extension is allowed the method returns without a request and the callback is
        // never called, so callers check canExtend first.
        if (canExtend()) {
            this.listener = callback;

            String path = ApiUrls.AttemptUrls.extendPath(room.getRoomId(),
                    room.getSeason().getId(),
                    this.turnId,
                    this.attemptId);

            client.postRequest(path,
                    null, null,
                    200,
                    this.callback,
                    new Object[]{this});
        }
    }
}
