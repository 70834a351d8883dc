/*
 * Keeps the tournaments the server reports, keyed by id in listing order, with a status for each
 * id. It sends qualifying attempts and reward claims through FestData's client. A listing resets
 * both maps from the available list and then adds the subscribed list. Single updates and finished
 * attempts merge into the cached entries. As a race's JoinListener, it turns the extras built by
 * buildTournamentData into a record and reports each finished run. Map access is synchronized on
 * this object; the claim and result flags are plain fields set from the callbacks.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.fest.garage.TournamentResult;
import com.dorrevo.bikerace.multiplayer.RecordedPath;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's tournaments and their reward claims, as the tournaments server reports them.
 * Listeners are called on the request's pool thread.
 */
public class FestSession implements JoinListener {

    /**
     * One status is stored per tournament id. UNCLAIMED is never stored: getStatus derives it from
     * SUBSCRIBED once the tournament has ended.
     */
    public enum Value {
        AVAILABLE,
        SUBSCRIBED,
        UNCLAIMED
    }

    public interface TournamentListener {
        void onTournamentsChanged();

        void onTournamentLoadFailed();
    }

    public interface TournamentUpdateListener {
        void onTournamentUpdated(String tournamentId);

        void onTournamentUpdateFailed(String tournamentId);
    }

    public interface ClaimListener {
        void onRewardClaimed(RewardEntry primaryReward, RewardEntry secondaryReward, Bike.BikeType bikeType, boolean showDialog,
                             int slot, int level, boolean autoClaim, int required, int available, boolean allowVideo);

        void onClaimFailed();

        void onClaimNotAvailable();
    }

    public interface ResultsListener {
        void onResults(TournamentResult[] results);

        void onNotAvailable();
    }

    private final FestStorage storage;
    private final FestData data;
    private final FestCloudClient cloud;
    private final Eligibility eligibility;
    /**
     * Insertion order keeps the server's listing order for getTournaments. statuses is filled
     * alongside it under the same ids.
     */
    private final Map<String, Tournament> tournaments = new LinkedHashMap<String, Tournament>();
    private final Map<String, Value> statuses = new LinkedHashMap<String, Value>();
    private ClaimListener claimListener;
    private TournamentResult[] pendingResults;
    private int pendingCount;
    private boolean retryPending;
    private boolean boxSelectionPending;
    private boolean staminaAnimating;
    private boolean videoAdMissing;

    public FestSession(FestStorage storage, FestData data, FestCloudClient cloud, Eligibility eligibility) {
        this.storage = storage;
        this.data = data;
        this.cloud = cloud;
        this.eligibility = eligibility;
    }

    /**
     * The race extras name the tournament and the track as "tournamentId;trackId".
     */
    public static String buildTournamentData(String tournamentId, String trackId) {
        // With tournament "t7" and track "a3" this gives "t7;a3"; getRecord and startAttempt split
        // it back at the semicolon.
        return tournamentId + ";" + trackId;
    }

    /**
     * An id that is not cached gives null. With no track part, or a track name that is not found,
     * world and level are 0. The bike comes from the tournament's detail, which readTournament
     * sets only when the server sent a bike.
     */
    public FestTournamentRecord getRecord(String tournamentData) {
        String[] parts = tournamentData.split(";");
        Tournament tournament = getTournament(parts[0]);
        if (tournament == null) {
            return null;
        }
        TournamentEntry track = parts.length > 1 ? tournament.getGroupByName(parts[1]) : null;
        // The race rides the bike the tournament was joined with; the others' runs are not sent
        // by the server, so no ghosts ride along.
        return new FestTournamentRecord(tournament.getName(), null, tournament.getId(),
                track != null ? track.getWorldId() : 0, track != null ? track.getLevel() : 0, 0, null, null,
                tournament.getDetail().getDefinition().buildBike(), new Ghost[0]);
    }

    public synchronized Tournament getTournament(String tournamentId) {
        return tournaments.get(tournamentId);
    }

    /**
     * Returns a new array in listing order; changing it does not touch the map.
     */
    public synchronized Tournament[] getTournaments() {
        return tournaments.values().toArray(new Tournament[tournaments.size()]);
    }

    /**
     * AVAILABLE to join, SUBSCRIBED while raced, UNCLAIMED once ended with its reward to claim.
     */
    public synchronized Value getStatus(String tournamentId) {
        // Deriving UNCLAIMED on each call means no refresh is needed when the end time passes. An
        // unknown id returns null without reading the tournament.
        Value value = statuses.get(tournamentId);
        Tournament tournament = tournaments.get(tournamentId);
        return value == Value.SUBSCRIBED && tournament.hasEnded() ? Value.UNCLAIMED : value;
    }

    /**
     * Lists the tournaments the player may join and those joined and not claimed yet
     * (GET /players/{id}/tournaments/available and /subscribed).
     */
    public void requestTournaments(final TournamentListener listener) {
        // The subscribed list is requested only after the available one succeeds, and the caller
        // hears a single onTournamentsChanged after both. A failure of either list reports
        // onTournamentLoadFailed.
        if (!data.canRequest()) {
            listener.onTournamentLoadFailed();
            return;
        }
        requestList(FestPaths.TournamentPaths.availableTournamentsPath(data.getPlayerId()), Value.AVAILABLE, new TournamentListener() {
            @Override
            public void onTournamentsChanged() {
                // A tournament that appears in both lists ends up SUBSCRIBED, because this later
                // put overwrites its status.
                requestList(FestPaths.TournamentPaths.subscribedTournamentsPath(data.getPlayerId()), Value.SUBSCRIBED, listener);
            }

            @Override
            public void onTournamentLoadFailed() {
                listener.onTournamentLoadFailed();
            }
        });
    }

    private void requestList(String path, final Value value, final TournamentListener listener) {
        data.getClient().get(path, 0, 200, new FestData.Reply() {
            @Override
            void done(int status, String body) {
                // The status is not checked here; only whether the body parses as an array decides
                // which callback runs.
                try {
                    JSONArray array = new JSONArray(body);
                    synchronized (FestSession.this) {
                        // Only the first list of a listing clears the maps, so the subscribed list
                        // adds to what it left.
                        if (value == Value.AVAILABLE) {
                            tournaments.clear();
                            statuses.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            Tournament tournament = readTournament(array.getJSONObject(i));
                            tournaments.put(tournament.getId(), tournament);
                            statuses.put(tournament.getId(), value);
                        }
                    }
                    listener.onTournamentsChanged();
                } catch (Exception e) {
                    listener.onTournamentLoadFailed();
                }
            }
        }, path);
    }

    /**
     * A qualifying attempt begins on the track (POST /tournaments/{id}/started_qualifying_attempts/{member});
     * the listener is cancelled when it is not counted (the server refuses it, 409, once the track's
     * attempts are used).
     */
    public void startAttempt(String tournamentData, final CompletionListener listener) {
        // tournamentData must hold both parts, as buildTournamentData makes it. The track id goes
        // into the hand-built JSON body as it is. Any status other than success cancels the
        // listener.
        String[] parts = tournamentData.split(";");
        data.getClient().post(FestPaths.TournamentPaths.startedQualifyingAttemptsPath(parts[0], data.getPlayerId()),
                "{\"track_id\":\"" + parts[1] + "\"}", null, 201, new FestData.Reply() {
            @Override
            void done(int status, String body) {
                if (status == 200) {
                    listener.onComplete();
                } else {
                    listener.onCancel();
                }
            }
        }, parts[0]);
    }

    /**
     * The race's result of a qualifying attempt (POST /tournaments/{id}/finished_qualifying_attempts/{member}),
     * a negative score for a crash; the tournament is read again before the race shows it.
     */
    @Override
    public void onJoin(FestTournamentRecord playerEntry, RecordedPath replay, float score, final CompletionListener completion) {
        // The tournament must already be cached. The track id is found by matching world and level
        // against its tracks, with the last match winning. The score is appended as a float, so
        // 12.5 gives "time":12.5.
        String tournamentId = playerEntry.getId();
        String trackId = null;
        Tournament tournament = getTournament(tournamentId);
        for (TournamentEntry track : tournament.getGroups()) {
            if (track.getWorldId() == playerEntry.getWorld() && track.getLevel() == playerEntry.getLevel()) {
                trackId = track.getId();
            }
        }
        data.getClient().post(FestPaths.TournamentPaths.finishedQualifyingAttemptsPath(tournamentId, data.getPlayerId()),
                "{\"track_id\":\"" + trackId + "\",\"time\":" + score + "}", null, 201, new FestData.Reply() {
            @Override
            void done(int status, String body) {
                if (status != 200) {
                    completion.onCancel();
                    return;
                }
                try {
                    Tournament tournament = readTournament(new JSONObject(body));
                    synchronized (FestSession.this) {
                        tournaments.get(tournament.getId()).merge(tournament);
                    }
                    completion.onComplete();
                } catch (Exception e) {
                    completion.onCancel();
                }
            }
        }, tournamentId);
    }

    /**
     * Reads the tournament (GET /tournaments/{id}); force skips the client's cache.
     */
    public void requestTournamentUpdate(final String tournamentId, final TournamentUpdateListener listener, boolean force) {
        if (!data.canRequest()) {
            listener.onTournamentUpdateFailed(tournamentId);
            return;
        }
        // Marking the id stale first makes this read go to the server. The last argument of get is
        // the same id, which is the key clearTournament passes to markStale.
        if (force) {
            clearTournament(tournamentId);
        }
        data.getClient().get(FestPaths.TournamentPaths.tournamentPath(tournamentId), 30000, 200, new FestData.Reply() {
            @Override
            void done(int status, String body) {
                if (status != 200) {
                    listener.onTournamentUpdateFailed(tournamentId);
                    return;
                }
                try {
                    // A success without a body leaves the cache untouched but still reports the
                    // update.
                    if (body != null) {
                        Tournament tournament = readTournament(new JSONObject(body));
                        synchronized (FestSession.this) {
                            Tournament old = tournaments.get(tournamentId);
                            if (old != null) {
                                old.merge(tournament);
                            } else {
                                // A tournament first seen here is cached without a status, so
                                // getStatus returns null for it until the next listing.
                                tournaments.put(tournamentId, tournament);
                            }
                        }
                    }
                    listener.onTournamentUpdated(tournamentId);
                } catch (Exception e) {
                    listener.onTournamentUpdateFailed(tournamentId);
                }
            }
        }, tournamentId);
    }

    /**
     * Builds a Tournament from a server object. id, ends_at, ranking, divisions and prizes are
     * required and throw when absent, which fails the calling request; tracks is optional and
     * yields no entries when absent.
     */
    private Tournament readTournament(JSONObject json) throws Exception {
        JSONArray tracks = json.optJSONArray("tracks");
        TournamentEntry[] entries = new TournamentEntry[tracks != null ? tracks.length() : 0];
        for (int i = 0; i < entries.length; i++) {
            JSONObject track = tracks.getJSONObject(i);
            JSONArray rankings = track.getJSONArray("rankings");
            RankedPlayer[] ranked = new RankedPlayer[rankings.length()];
            for (int j = 0; j < ranked.length; j++) {
                JSONObject rank = rankings.getJSONObject(j);
                ranked[j] = new RankedPlayer(rank.getString("player_id"), rank.optInt("exp"), true, rank.getInt("position"),
                        (float) rank.getDouble("time"));
            }
            entries[i] = new TournamentEntry(track.getString("id"), track.optInt("world"), track.optInt("level"),
                    track.optString("shop_offer_id", null), track.optString("fb_request", null), ranked);
        }
        Tournament tournament = new Tournament(json.getString("id"), json.optString("name", null),
                FestUtils.parseIsoTimestamp(json.getString("ends_at")), json.optInt("capacity"), new TournamentRequirement[0], entries);
        tournament.setEntryCost(json.optBoolean("special"), json.optInt("stars"), json.optInt("gas_cost"));
        tournament.setOpen(json.optBoolean("open"));
        // The ranking: a player with a score has a result (RankEntry's "ghost" flag).
        JSONArray ranking = json.getJSONArray("ranking");
        RankEntry[] players = new RankEntry[ranking.length()];
        for (int i = 0; i < players.length; i++) {
            JSONObject rank = ranking.getJSONObject(i);
            // score > 0 marks a result, so a player with score 0 counts as having none. Only
            // position 1 gets the 1f value.
            int score = rank.getInt("score");
            players[i] = new RankEntry(rank.getString("player_id"), rank.getInt("position"), score > 0, score, 0,
                    score, true, rank.optInt("position") == 1 ? 1f : 0f, true);
        }
        tournament.setPlayers(players);
        JSONArray divisions = json.getJSONArray("divisions");
        PlayerInfo2[] infos = new PlayerInfo2[divisions.length()];
        for (int i = 0; i < infos.length; i++) {
            JSONObject division = divisions.getJSONObject(i);
            JSONArray trackEntries = division.getJSONArray("tracks");
            TrackEntry[] options = new TrackEntry[trackEntries.length()];
            for (int j = 0; j < options.length; j++) {
                JSONObject entry = trackEntries.getJSONObject(j);
                // Each division lists score, total and used counts per track; status defaults to 0
                // when absent.
                options[j] = new TrackEntry(entry.getString("track_id"), entry.getInt("score"), entry.getInt("total"),
                        entry.getInt("used"), entry.optInt("status"));
            }
            infos[i] = new PlayerInfo2(division.getString("id"), division.getString("name"), null, null, options);
        }
        tournament.setDivisions(infos);
        JSONArray prizes = json.getJSONArray("prizes");
        RewardEntry[] rewards = new RewardEntry[prizes.length()];
        for (int i = 0; i < rewards.length; i++) {
            rewards[i] = readReward(prizes.getJSONObject(i));
        }
        // Prizes are set before the detail, and the detail is set only when the server names a
        // bike.
        tournament.setPrizes(rewards, eligibility);
        if (json.has("bike")) {
            tournament.setDetail(data, json.getString("bike"));
        }
        return tournament;
    }

    /**
     * Makes the next update of the tournament read the server again.
     */
    public void clearTournament(String tournamentId) {
        data.getClient().markStale(tournamentId);
    }

    public void setClaimListener(ClaimListener listener) {
        this.claimListener = listener;
    }

    /**
     * Claims the reward of an ended tournament (POST /players/{id}/member_rewards); paid retries
     * spend gems, video retries follow a watched video.
     */
    public void claimReward(String tournamentId, final ClaimListener listener, boolean paidRetry, boolean videoRetry) {
        // The listener is stored before any check, so retryClaim reuses it even when this call
        // fails at once.
        claimListener = listener;
        if (!data.canRequest()) {
            listener.onClaimFailed();
            return;
        }
        String body;
        try {
            body = new JSONObject().put("tournament_id", tournamentId).put("paid_retry", paidRetry).put("video_retry", videoRetry).toString();
        } catch (Exception e) {
            listener.onClaimFailed();
            return;
        }
        // Set before posting and cleared on 404 or on a failed parse. After a successful claim it
        // stays set until finishBoxSelection or resetClaim.
        boxSelectionPending = true;
        data.getClient().post(FestPaths.TournamentPaths.memberRewardsPath(data.getPlayerId()), body, null, 201, new FestData.Reply() {
            @Override
            void done(int status, String response) {
                // Only 404 means there is no reward to claim; any other failure is left to the
                // parse below.
                if (status == 404) {
                    boxSelectionPending = false;
                    listener.onClaimNotAvailable();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // An absent primary or secondary reward arrives as null, and so does an absent
                    // bike. level_up fills the showDialog argument.
                    listener.onRewardClaimed(readReward(json.optJSONObject("primary")), readReward(json.optJSONObject("secondary")),
                            json.has("bike") ? Bike.BikeType.valueOf(json.getString("bike")) : null, json.optBoolean("level_up"),
                            json.optInt("slot"), json.optInt("level"), json.optBoolean("auto_claim"), json.optInt("required"),
                            json.optInt("available"), json.optBoolean("allow_video"));
                } catch (Exception e) {
                    boxSelectionPending = false;
                    listener.onClaimFailed();
                }
            }
        }, "player");
    }

    private static RewardEntry readReward(JSONObject json) throws Exception {
        if (json == null) {
            return null;
        }
        // type must name a RewardEntry.Type, or valueOf throws and fails the whole reply; quantity
        // defaults to 0.
        return new RewardEntry(RewardEntry.Type.valueOf(json.getString("type")), json.getString("item"), json.optInt("quantity"));
    }

    /**
     * Claims again for the listener set last.
     */
    public void retryClaim(String tournamentId, boolean paidRetry, boolean videoRetry) {
        // retryPending is cleared before the new claim, which sets boxSelectionPending again.
        retryPending = false;
        claimReward(tournamentId, claimListener, paidRetry, videoRetry);
    }

    public void setRetryPending(boolean retryPending) {
        this.retryPending = retryPending;
    }

    /**
     * Clears both claim flags at once, whereas finishBoxSelection clears only the box flag.
     */
    public void resetClaim() {
        boxSelectionPending = false;
        retryPending = false;
    }

    /**
     * Reads the ended tournaments not claimed yet (GET /players/{id}/tournaments/unclaimed_summary).
     */
    public void fetchResults(final ResultsListener listener) {
        // Without a server or an id this reports onNotAvailable; otherwise the status is ignored
        // and only whether the body parses decides the outcome.
        if (!data.canRequest()) {
            listener.onNotAvailable();
            return;
        }
        data.getClient().get(FestPaths.TournamentPaths.unclaimedSummaryPath(data.getPlayerId()), 0, 200, new FestData.Reply() {
            @Override
            void done(int status, String body) {
                try {
                    JSONArray array = new JSONArray(body);
                    TournamentResult[] results = new TournamentResult[array.length()];
                    for (int i = 0; i < results.length; i++) {
                        JSONObject json = array.getJSONObject(i);
                        JSONArray xp = json.getJSONArray("xp_by_rank");
                        float[] xpByRank = new float[xp.length()];
                        // xp_by_rank is read as floats, one per rank, in the server's order.
                        for (int j = 0; j < xpByRank.length; j++) {
                            xpByRank[j] = (float) xp.getDouble(j);
                        }
                        results[i] = new TournamentResult(json.getString("tournament_id"), json.getInt("rank"), xpByRank);
                    }
                    // The results and their count are stored before the listener runs. The count
                    // is kept separately, so setPendingCount can change it while the array stays
                    // as it was read.
                    pendingResults = results;
                    pendingCount = results.length;
                    listener.onResults(results);
                } catch (Exception e) {
                    listener.onNotAvailable();
                }
            }
        }, "unclaimed");
    }

    public TournamentResult[] getPendingResults() {
        return pendingResults;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public boolean isBoxSelectionPending() {
        return boxSelectionPending;
    }

    public void finishBoxSelection() {
        boxSelectionPending = false;
    }

    public void finishStaminaAnimation() {
        staminaAnimating = false;
    }

    public boolean isVideoAdMissing() {
        return videoAdMissing;
    }

    public void setVideoAdMissing(boolean videoAdMissing) {
        this.videoAdMissing = videoAdMissing;
    }
}
