/*
 * Models one season of a multiplayer room, with its id, start and end times, champion, points
 * ranking, turn list and the local player's position. Instances come only from the static parse,
 * which also hands any current attempt in the JSON to the room as a side effect. refresh downloads
 * the room's current season and merges it into this same object, so callers that hold the
 * reference see the update. loadTurns downloads the previous turns once and replaces the turn
 * list, using the loadingTurns and turnsLoaded flags to skip repeat or overlapping requests.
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

public class Season {

    private String id;
    private RoomScore champion;
    private Turn lastTurn;
    private Room context;
    /**
     * Starts as an empty unmodifiable list, so getTurns and getTurn work before any turns are
     * parsed or loaded.
     */
    private List<Turn> turns = Collections.unmodifiableList(new ArrayList<Turn>());
    private ApiClient client;
    private long startsAt;
    private long endsAt;
    private List<RankingEntry> ranking = Collections.unmodifiableList(new ArrayList<RankingEntry>());
    /**
     * Set to -1 by parse when the JSON has no player_position, and mergeFrom treats negative
     * values as unknown.
     */
    private int playerPosition;
    private Turn currentTurn;

    /**
     * Both flags change only inside loadTurns callbacks and mergeFrom, and they decide whether
     * loadTurns sends a request at all.
     */
    private boolean loadingTurns = false;
    private boolean turnsLoaded = false;
    /**
     * These defaults match the fallbacks parse uses when season_count or number_of_turns is
     * missing.
     */
    private int seasonCount = 1;
    private int numberOfTurns = 7;

    /**
     * Turns and ranking are left out here because parse assigns them right after construction.
     */
    private Season(ApiClient client, String id, long startsAt, long endsAt, Turn lastTurn,
                   RoomScore champion, Room room, int playerPosition, int seasonCount, int numberOfTurns) {
        this.id = id;
        this.champion = champion;
        this.lastTurn = lastTurn;
        this.context = room;
        this.client = client;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
        this.playerPosition = playerPosition;
        this.seasonCount = seasonCount;
        this.numberOfTurns = numberOfTurns;
    }

    public String getId() {
        return id;
    }

    public int getPlayerPosition() {
        return playerPosition;
    }

    public int getSeasonCount() {
        return seasonCount;
    }

    public Turn getLastTurn() {
        return lastTurn;
    }

    public List<Turn> getTurns() {
        return turns;
    }

    /**
     * A linear search by id that returns null when nothing matches, so the answer depends on
     * whether loadTurns has already replaced the list.
     */
    public Turn getTurn(String turnId) {
        for (Turn turn: turns) {
            if (turn.getId().equals(turnId)) {
                return turn;
            }
        }
        return null;
    }

    public List<RankingEntry> getRanking() {
        return ranking;
    }

    public long getEndsAt() {
        return endsAt;
    }

    /**
     * parse stores a ranking entry with no points as -1, so this is true only when at least one
     * player has a real score, including zero.
     */
    public boolean hasScores() {
        for (RankingEntry entry: ranking) {
            if (entry.hasPoints()) {
                return true;
            }
        }
        return false;
    }

    public boolean isChampion(String playerName) {
        try {
            // The catch turns any failure while reading the champion's name into false.
            return champion != null && champion.getPlayerName().equals(playerName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests the room's current season, parses its "season" object and merges it into this
     * instance. A JSONException reports failure, but a null from Season.parse is ignored by
     * mergeFrom and still reports success.
     */
    public void refresh(final SeasonCallback callback) {
        client.getRequest(ApiUrls.RoomUrls.currentSeasonPath(context.getRoomId()), 0L, 200, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject jsonSeason = root.getJSONObject("season");
                    Season season = Season.parse(jsonSeason, context, client);
                    Season.this.mergeFrom(season);

                    if (callback != null) callback.onSuccess();
                } catch (JSONException e) {
                    if (callback != null) callback.onFailure();
                }
            }

            // A success with no body reports success and leaves the season unchanged.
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

    public boolean isTurnsLoaded() {
        return turnsLoaded;
    }

    public void loadTurns(final SeasonCallback callback) {
        // When the turns are already loaded or a request is in flight, the call returns without
        // ever invoking the callback.
        if (!turnsLoaded && !loadingTurns) {
            loadingTurns = true;
            client.getRequest(ApiUrls.RoomUrls.previousTurnsPath(context.getRoomId()), 0L, 200, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONArray jsonTurns = root.getJSONArray("turns");
                        if (jsonTurns != null) {
                            // The extra slot holds lastTurn, which is appended after the loop.
                            List<Turn> rtn = new ArrayList<>(jsonTurns.length() + 1);
                            // Walks the array backwards, so a response of [A, B, C] becomes [C, B,
                            // A, lastTurn].
                            for (int i = jsonTurns.length() - 1; i >= 0; i--) {
                                Turn turn = Turn.parse(jsonTurns.getJSONObject(i), context.getRoomId(), client);
                                rtn.add(turn);
                            }
                            // lastTurn is null when the season parsed with no turns, and is then
                            // left out.
                            if (lastTurn != null) rtn.add(lastTurn);
                            turns = rtn;
                        }
                        turnsLoaded = true;
                        if (callback != null) callback.onSuccess();
                    } catch (JSONException e) {
                        if (callback != null) callback.onFailure();
                    }
                    // The flag is cleared only after the callback runs, so a loadTurns call made
                    // from inside the callback is ignored.
                    loadingTurns = false;
                }

                @Override
                public void onCached() {
                    if (callback != null) callback.onSuccess();
                    // Leaving turnsLoaded false means a later call will request the turns again.
                    turnsLoaded = false;
                    loadingTurns = false;
                }

                @Override
                public void onError(int statusCode, String responseBody, String responseError) {
                    if (callback != null) callback.onFailure();
                    loadingTurns = false;
                }

                @Override
                public void onException(Throwable error) {
                    if (callback != null) callback.onFailure();
                    loadingTurns = false;
                }
            }, null);
        }
    }
    /**
     * Any exception, such as a missing id, makes this return null instead of throwing. When
     * current_attempt is present, the room's attempt is also replaced.
     */
    public static Season parse(JSONObject json, Room room, ApiClient client) {
        Season season = null;
        try {
            String id = json.getString("id");
            List<RankingEntry> entries = null;
            JSONArray rankingJson = json.optJSONArray("ranking");
            // Maps player ids to rank changes, and a player who is absent from the map gets a
            // delta of 0.
            JSONObject rankingDeltas = json.optJSONObject("ranking_deltas");
            if (rankingJson != null) {
                entries = new ArrayList<>(rankingJson.length());
                for (int i = 0; i < rankingJson.length(); i++) {
                    RankingEntry rankingEntry = RankingEntry.parse(rankingJson.getJSONObject(i));
                    // Entries that RankingEntry.parse could not build are skipped.
                    if (rankingEntry != null) {
                        if (rankingDeltas != null && rankingEntry.getPlayerId() != null) {
                            rankingEntry.setRankDelta(rankingDeltas.optInt(rankingEntry.getPlayerId(), 0));
                        }
                        entries.add(rankingEntry);
                    }
                }
            }

            List<Turn> turns = null;
            JSONArray turnsJson = json.optJSONArray("turns");
            if (turnsJson != null) {
                turns = new ArrayList<>(turnsJson.length());
                for (int i = 0; i < turnsJson.length(); i++) {
                    turns.add(Turn.parse(turnsJson.getJSONObject(i), room.getRoomId(), client));
                }
            }
            RoomScore champion = RoomScore.fromJson(json.optJSONObject("current_champion"));
            // -1 marks an unknown time, and mergeFrom only fills a time in when its own value is
            // negative.
            long startsAt = -1;
            String startsAtString = json.optString("starts_at");
            if (startsAtString != null) {
                startsAt = FestUtils.parseIsoTimestamp(startsAtString);
            }
            long endsAt = -1;
            if (!json.isNull("ends_at")) {
                endsAt = FestUtils.parseIsoTimestamp(json.getString("ends_at"));
            }

            int playerPosition = json.optInt("player_position", -1);
            Turn lastTurn = null;
            // The season's last turn is the final element of the turns array.
            if (turns != null && turns.size() > 0) {
                lastTurn = turns.get(turns.size() - 1);
            }
            JSONObject currentAttemptJson = json.optJSONObject("current_attempt");
            if (currentAttemptJson != null) {
                // The attempt is tied to the last turn's id, or to null when there are no turns.
                RoomAttempt currentAttempt = RoomAttempt.fromJson(currentAttemptJson, room, (lastTurn != null) ? lastTurn.getId() : null, client);
                room.setAttempt(currentAttempt);
            }
            int seasonCount = json.optInt("season_count", 1);
            int numberOfTurns = json.optInt("number_of_turns", 7);
            season = new Season(client, id, startsAt, endsAt, lastTurn, champion, room, playerPosition, seasonCount, numberOfTurns);
            // The parsed turns list is stored as is when present, while the ranking is wrapped
            // as unmodifiable.
            if (turns != null) season.turns = turns;
            if (entries != null) season.ranking = Collections.unmodifiableList(entries);
        } catch (Exception e) {
            // does nothing
        }
        return season;
    }

    /**
     * With the same id, values that are known are kept: champion, startsAt and endsAt are filled
     * in only while missing, and lastTurn, ranking, turns and playerPosition take the other's
     * value unless only this one has it. For example, playerPosition 3 merged with -1 stays 3, but
     * merged with 5 becomes 5.
     */
    void mergeFrom(Season other) {
        if (other != null) {
            if (id.equals(other.id)) {
                if (lastTurn == null || other.lastTurn != null) lastTurn = other.lastTurn;
                if (champion == null) champion = other.champion;
                if (startsAt < 0 && other.startsAt >= 0) startsAt = other.startsAt;
                if (endsAt < 0 && other.endsAt >= 0) endsAt = other.endsAt;
                if (ranking == null || !other.ranking.isEmpty()) ranking = other.ranking;
                if (turns == null || !other.turns.isEmpty()) turns = other.turns;
                if (playerPosition < 0 || other.playerPosition >= 0) playerPosition = other.playerPosition;
                // Seasons made by parse always have turnsLoaded false, so after a refresh the next
                // loadTurns fetches the turns again.
                turnsLoaded = other.turnsLoaded;
                numberOfTurns = other.numberOfTurns;
                seasonCount = other.seasonCount;
            } else {
                // A different id means a new season, so every parsed field is overwritten,
                // including -1 sentinels. The room, client and currentTurn stay as they were.
                id = other.id;
                lastTurn = other.lastTurn;
                champion = other.champion;
                startsAt = other.startsAt;
                endsAt = other.endsAt;
                ranking = other.ranking;
                turns = other.turns;
                numberOfTurns = other.numberOfTurns;
                turnsLoaded = other.turnsLoaded;
                playerPosition = other.playerPosition;
                seasonCount = other.seasonCount;
            }
        }
    }

    public int getNumberOfTurns() {
        return numberOfTurns;
    }

    /**
     * Set only from outside, because neither parse nor mergeFrom touches currentTurn.
     */
    public void setCurrentTurn(Turn currentTurn) {
        this.currentTurn = currentTurn;
    }

    public com.dorrevo.bikerace.multiplayer.rooms.Turn getCurrentTurn() {
        return currentTurn;
    }

    /**
     * Receives the result of refresh and loadTurns, with no data passed, because results are
     * merged into the Season itself.
     */
    public static interface SeasonCallback {
        void onSuccess();
        void onFailure();
    }
}
