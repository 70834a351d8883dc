/*
 * Models one turn within a season, holding its track, a ranking of participants, the champion, end
 * time and turn count. The static parse builds instances from JSON and splits the track string
 * into numeric X and Y coordinates. refresh downloads the current turn for the stored seasonId and
 * merges it into this object in place, so references held by a Season stay valid. Any error while
 * parsing gives null instead of an exception.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.RequestCallback;
import com.dorrevo.time.Clock;

public class Turn {

    private String id;
    /**
     * Expected as two integers joined by an underscore, which parse splits into trackX and trackY.
     */
    private String track;
    /**
     * Starts as an empty unmodifiable list, so hasBestTimes works before parsing.
     */
    private List<Participant> ranking = Collections.unmodifiableList(new ArrayList<Participant>());
    private RoomScore champion;
    private long endsAt;
    private ApiClient client;
    /**
     * refresh builds its request path from this value. Season passes its room id here.
     */
    private String seasonId;
    private int trackX;
    private int trackY;
    private int turnCount;

    private Turn(ApiClient client, String id, String track, String seasonId, int trackX, int trackY, RoomScore champion, long endsAt, int turnCount) {
        this.id = id;
        this.track = track;
        this.seasonId = seasonId;
        this.client = client;
        this.trackX = trackX;
        this.trackY = trackY;
        this.champion = champion;
        this.endsAt = endsAt;
        this.turnCount = turnCount;
    }

    public int getTrackY() {
        return trackY;
    }

    public int getTrackX() {
        return trackX;
    }

    public String getId() {
        return id;
    }

    public String getTrack() {
        return track;
    }

    public List<Participant> getRanking() {
        return ranking;
    }

    /**
     * Participants without a time were parsed as -1, so this is true only when someone has a
     * positive best time.
     */
    public boolean hasBestTimes() {
        for (Participant participant : ranking) {
            if (participant.hasBestTime()) {
                return true;
            }
        }
        return false;
    }

    public long getEndsAt() {
        return endsAt;
    }

    public int getTurnCount() {
        return turnCount;
    }

    /**
     * A turn is active until its end time has passed.
     */
    public boolean isActive() {
        return endsAt > Clock.now().getTime();
    }

    public boolean isChampion(String playerName) {
        try {
            // Any exception while reading the champion's name gives false.
            return champion != null && champion.getPlayerName().equals(playerName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests the current turn, parses its "turn" object and merges it in. A JSON error reports
     * failure, and a null parse result is ignored by mergeFrom but still reports success.
     */
    public void refresh(final TurnCallback callback) {
        client.getRequest(ApiUrls.RoomUrls.currentTurnPath(seasonId), 0L, 200, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject jsonTurn = root.getJSONObject("turn");
                    Turn turn = Turn.parse(jsonTurn, seasonId, client);
                    Turn.this.mergeFrom(turn);

                    if (callback != null) callback.onSuccess();
                } catch (JSONException e) {
                    if (callback != null) callback.onFailure();
                }
            }

            // A success with no body reports success without changing the turn.
            @Override
            public void onCached() {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int statusCode, String responseBody, String responseError) {
                if (callback != null) callback.onFailure();
            }

            @Override
            public void onException(Throwable error) {
                if (callback != null) callback.onFailure();
            }
        }, null);
    }

    /**
     * Returns null whenever id, track or ends_at is missing, the timestamp fails to parse, or the
     * track has the wrong form, because every exception is caught.
     */
    public static Turn parse(JSONObject json, String seasonId, ApiClient client) {
        Turn turn2 = null;
        try {
            String id = json.getString("id");
            String track = json.getString("track");
            // optInt gives 0 when turn_count is missing.
            int turnCount = json.optInt("turn_count");
            JSONArray ranking = json.optJSONArray("ranking");
            List<Participant> participants = new ArrayList<Participant>();
            if (ranking != null) {
                for (int i = 0; i < ranking.length(); i++) {
                    Participant participant = Participant.parse(ranking.getJSONObject(i));
                    participants.add(participant);
                }
            }
            long endsAt = FestUtils.parseIsoTimestamp(json.getString("ends_at"));

            int trackX = -1;
            int trackY = -1;
            // For example, "3_12" gives trackX 3 and trackY 12. A track with no underscore or with
            // non-numeric parts throws, and parse returns null.
            if (track != null) {
                trackX = Integer.parseInt(track.split("_")[0]);
                trackY = Integer.parseInt(track.split("_")[1]);
            }

            RoomScore champion = RoomScore.fromJson(json.optJSONObject("current_champion"));

            turn2 = new Turn(client, id, track, seasonId, trackX, trackY, champion, endsAt, turnCount);
            // participants is always non-null here, so the ranking of a parsed turn is never null.
            turn2.ranking = Collections.unmodifiableList(participants);
        } catch (Exception e) {
            // does nothing
        }
        return turn2;
    }

    /**
     * With the same id, track is filled only when missing, endsAt is taken when this one is
     * negative or the other's is positive, ranking and champion are taken unless only this one has
     * them, and turnCount always follows the other. With a different id, those five fields are
     * replaced outright, along with trackX and trackY. client and seasonId are never changed here.
     */
    void mergeFrom(Turn other) {
        if (other != null) {
            if (id.equals(other.id)) {
                if (track == null) track = other.track;
                if (ranking == null || other.ranking != null) ranking = other.ranking;
                if (endsAt < 0 || other.endsAt > 0) endsAt = other.endsAt;
                if (champion == null || other.champion != null) champion = other.champion;
                turnCount = other.turnCount;
            } else {
                id = other.id;
                track = other.track;
                trackX = other.trackX;
                trackY = other.trackY;
                ranking = other.ranking;
                endsAt = other.endsAt;
                champion = other.champion;
                turnCount = other.turnCount;
            }
        }
    }

    /**
     * Receives the result of refresh with no data, because the parsed turn is merged into this
     * object.
     */
    public static interface TurnCallback {
        void onSuccess();
        void onFailure();
    }
}
