/*
 * Holds the duel's state in one shared object and talks to the duel server through pomeloClient.
 * Every server call goes through request, which answers at once with code 500 when no connection
 * is up, so callers always get a reply. Replies update stats, leagues and gem packs in place and
 * are passed to the registered listeners, each loop running over a copy of its list. Matchmaking
 * keeps its own listener and a MatchState flag that decides whether a search can still be
 * canceled. Registration and the player id persist in SharedPreferences once init(Context) has
 * run.
 */
package com.dorrevo.bikerace.duel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.duel.ghost.GhostFrame;
import com.dorrevo.bikerace.duel.matchmaking.MatchFoundListener;
import com.dorrevo.bikerace.duel.matchmaking.MatchState;
import com.dorrevo.bikerace.duel.model.DuelChest;
import com.dorrevo.bikerace.duel.model.DuelLeague;
import com.dorrevo.bikerace.duel.model.DuelLevel;
import com.dorrevo.bikerace.duel.model.DuelMatch;
import com.dorrevo.bikerace.duel.model.DuelMatchDetails;
import com.dorrevo.bikerace.duel.model.DuelPlayer;
import com.dorrevo.bikerace.duel.model.DuelPlayerEntry;
import com.dorrevo.bikerace.duel.model.DuelResult;
import com.dorrevo.bikerace.duel.model.DuelStats;
import com.dorrevo.bikerace.duel.model.UpgradeTimer;
import com.dorrevo.bikerace.duel.DuelManager2.DuelManagerListener;
import com.dorrevo.bikerace.duel.DuelManager2.DuelUpdateListener;
import com.dorrevo.bikerace.duel.DuelManager2.DuelUpgradeCallback;
import com.dorrevo.bikerace.duel.DuelManager2.ReplayListener;
import com.dorrevo.bikerace.duel.network.DuelConnection;
import com.dorrevo.bikerace.duel.views.DuelActivity;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.facebook.Avatar;
import com.eldatec.libs.pomelo.client.MessageHandler;
import com.eldatec.libs.pomelo.client.PomeloClient;
import com.eldatec.libs.pomelo.protocol.PomeloMessage;

/**
 * The duel's shared state. init() makes the singleton and is called before each access.
 * client and connection stay null until a connection to the duel server is made.
 * The player's stats, the matchmaking and the server requests all live here; DuelManager2 is the
 * same object under the name its screens use, and holds the listener types and the ranking's lock.
 */
public class DuelManager {

    /**
     * Created on the first init() and never replaced after that.
     */
    private static DuelManager2 instance;

    public static DuelClient client;
    public static DuelClient connection;
    public static DuelResult lastResult;
    // Set by DuelActivity before PlayActivity starts a replay.
    public static DuelMatchDetails replayDetails;
    // The connection DuelActivity opened, until it is closed.
    public static DuelConnection current;

    /**
     * Final and refilled by update, so anyone holding this object sees each new load without
     * fetching it again.
     */
    public final DuelStats stats = new DuelStats();
    public DuelController controller = new DuelController();
    /**
     * When this is null, isConnected is false and every request fails at once with code 500.
     */
    public PomeloClient pomeloClient;

    /**
     * addListener keeps both lists free of duplicates.
     */
    private final List<DuelManagerListener> managerListeners = new ArrayList<DuelManagerListener>();
    private final List<DuelUpdateListener> updateListeners = new ArrayList<DuelUpdateListener>();
    private final ArrayList<DuelLeague> leagues = new ArrayList<DuelLeague>();
    // The rubies of each gem pack ("gempack1".."gempack5"), as the duel server sets them.
    private JSONObject gemPacks = new JSONObject();
    /**
     * The current search's listener; while it is null, findMatch replies and matchFound pushes are
     * dropped.
     */
    private MatchFoundListener matchListener;
    private final MatchState matchState = new MatchState();
    private DuelMatch currentMatch;
    private boolean registered;
    // The duel player this phone signs in as: its own user id, or the account recovered for it.
    private String playerId;
    /**
     * Static and null until init(Context) runs; until then save and load do nothing.
     */
    private static SharedPreferences prefs;
    private boolean interrupted;
    private boolean inBackground;
    private Avatar avatar;

    public static void init() {
        // Only the first call creates the instance; later calls return at once.
        if (instance == null)
            instance = new DuelManager2();
    }

    /**
     * Called once at the start: where the registration is kept.
     */
    public static void init(Context context) {
        init();
        // Each call replaces prefs, but the instance itself is kept.
        prefs = context.getSharedPreferences("com.dorrevo.bikerace.duel.player", Context.MODE_PRIVATE);
    }

    /**
     * Each static getter below returns this same object under another name.
     */
    public static DuelManager2 getInstance() {
        init();
        return instance;
    }

    public static DuelManager2 getMatchManager() {
        return getInstance();
    }

    public static DuelManager2 getMatchmaker() {
        return getInstance();
    }

    public static DuelManager2 getDuelManager() {
        return getInstance();
    }

    public static DuelManager2 getDuelController() {
        return getInstance();
    }

    public static DuelManager2 getDuelConfig() {
        return getInstance();
    }

    /**
     * The duel shows in the menu only when a duel server is set.
     */
    public boolean isEnabled() {
        return DuelActivity.SERVER_HOST != null;
    }

    /**
     * The menu's lock: the duel opens at remote config's duel_unlock_level. Static, as DuelManager2's
     * (the ranking's lock): each caller gets the lock of the class it names.
     */
    public static boolean isUnlocked() {
        return getInstance().isEnabled() && !GameProgress.getInstance().isDuelLocked();
    }

    /**
     * The phone keeps whether it registered and the player it signs in as.
     */
    public void save() {
        // apply writes in the background. A null playerId removes the key, and load reads that
        // back as null.
        if (prefs != null) prefs.edit().putBoolean("registered", registered).putString("player_id", playerId).apply();
    }

    public void load() {
        // Without prefs, the values in memory stay as they are.
        if (prefs == null) return;
        registered = prefs.getBoolean("registered", false);
        playerId = prefs.getString("player_id", null);
    }

    /**
     * Registered (or recovered) as playerId; null signs in as the phone's own user.
     */
    public void setRegistered(String playerId) {
        registered = true;
        this.playerId = playerId;
        save();
    }

    public boolean isConnected() {
        return pomeloClient != null && pomeloClient.isConnected();
    }

    /**
     * The session is up: requests can be sent.
     */
    public boolean isReady() {
        return isConnected();
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    /**
     * The screen went off: the connection is dropped until the duel resumes.
     */
    public void suspend() {
        disconnect();
    }

    public void disconnect() {
        // Does nothing when DuelActivity has no open connection.
        if (current != null) {
            current.disconnect();
        }
    }

    public void clearState() {
        // Clearing the found flag lets a later cancelMatchmaking cancel again.
        stats.clear();
        currentMatch = null;
        matchState.setMatchFound(false);
    }

    /**
     * Loads the player again, as after a new connection.
     */
    public void restart() {
        loadStats();
    }

    // The player's state.

    /**
     * The player's duel bike level, which sets the physics of a live duel.
     */
    public int getBikeLevel() {
        return stats.getLevelValue();
    }

    public int getLevel() {
        return stats.getLevelValue();
    }

    public DuelStats getPlayer() {
        return stats;
    }

    public String getPlayerId() {
        return stats.getPlayerId();
    }

    public int getCoins() {
        return stats.getCoins();
    }

    public int getRubies() {
        return stats.getRubies();
    }

    public int getMaxCoins() {
        return stats.getMaxCoinsValue();
    }

    public String getCountryCode() {
        return stats.getCountryCode();
    }

    public int getTrophyTarget() {
        return stats.getTrophyTarget();
    }

    public UpgradeTimer getUpgradeTimer() {
        return stats.getUpgradeTimer();
    }

    public int getPotAmount() {
        return stats.getPotAmount();
    }

    public int getPotCapacity() {
        return stats.getPotCapacity();
    }

    public int getPotFillCost() {
        return stats.getPotFillCost();
    }

    public FestData.GemPack getGemPack(String id) {
        // An id missing from gemPacks gives a pack of 0 rubies, because optInt returns 0; for
        // example "gempack3" missing gives 0.
        return new FestData.GemPack(gemPacks.optInt(id));
    }

    public ArrayList<DuelLeague> getLeagues() {
        return leagues;
    }

    public DuelLeague getCurrentLeague() {
        for (DuelLeague league : leagues) {
            // Matches against the league id in stats. When none matches, the first league stands
            // in, and the result is null only when no leagues are loaded.
            if (league.getId() == stats.getLeague()) {
                return league;
            }
        }
        return leagues.isEmpty() ? null : leagues.get(0);
    }

    public void addListener(DuelManagerListener listener) {
        // A second add is ignored, so each listener is called once per event.
        if (!managerListeners.contains(listener)) managerListeners.add(listener);
    }

    public void removeListener(DuelManagerListener listener) {
        managerListeners.remove(listener);
    }

    public void addListener(DuelUpdateListener listener) {
        if (!updateListeners.contains(listener)) updateListeners.add(listener);
    }

    public void removeListener(DuelUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Asks the server for the player; listeners hear onStatsUpdated or onUpdatePlayerFailed.
     */
    public void loadStats() {
        JSONObject message = new JSONObject();
        try {
            // Uses the recovered player when one is set, and otherwise the phone's own user id.
            message.put("uid", playerId != null ? playerId : MultiplayerManager.getInstance().getUserId());
        } catch (Exception e) {
            // put with a String key never fails.
        }
        // When offline, request calls this handler before returning, so failure listeners run
        // before loadStats returns.
        request("game.playerHandler.getPlayer", message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                JSONObject body = message.getBodyJson();
                // A missing code reads as 0 and counts as a failure like any non-200 code; a 200
                // without a player object also fails.
                if (body.optInt("code") != 200 || body.optJSONObject("player") == null) {
                    // Looping over a copy lets a listener remove itself while it is being called.
                    for (DuelUpdateListener l : new ArrayList<DuelUpdateListener>(updateListeners)) l.onUpdatePlayerFailed();
                    return;
                }
                // Any successful load marks the player registered and saves that, even when
                // setRegistered was never called.
                registered = true;
                save();
                stats.update(body.optJSONObject("player"));
                // Gem packs and leagues are replaced only when the reply carries them; an empty
                // league array clears the leagues.
                if (body.optJSONObject("gemPacks") != null) gemPacks = body.optJSONObject("gemPacks");
                JSONArray list = body.optJSONArray("leagues");
                if (list != null) {
                    leagues.clear();
                    for (int i = 0; i < list.length(); i++) leagues.add(new DuelLeague(list.optJSONObject(i)));
                }
                for (DuelUpdateListener l : new ArrayList<DuelUpdateListener>(updateListeners)) l.onStatsUpdated(stats);
            }
        });
        // Sent right after the player request, without waiting for its reply.
        loadRanking();
    }

    public void setName(String name) {
        JSONObject message = new JSONObject();
        try {
            message.put("name", name);
        } catch (Exception e) {
            // put with a String key never fails.
        }
        request("game.playerHandler.setName", message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                // On success the player is reloaded so listeners see the new name; a failure is
                // not reported to anyone.
                if (reply.getBodyJson().optInt("code") == 200) loadStats();
            }
        });
    }

    public void sync() {
        // Unlike refresh, this does nothing when offline instead of reporting failures.
        if (isConnected()) loadStats();
    }

    public void refresh() {
        loadStats();
    }

    private void loadRanking() {
        request("game.rankingHandler.getRanking", new JSONObject(), new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                JSONObject body = message.getBodyJson();
                // A failure here goes to the manager listeners through onLoadFailed, not to the
                // update listeners that hear about the player.
                if (body.optInt("code") != 200) {
                    for (DuelManagerListener l : new ArrayList<DuelManagerListener>(managerListeners)) l.onLoadFailed();
                    return;
                }
                ArrayList<DuelPlayerEntry> global = entries(body.optJSONArray("global"));
                ArrayList<DuelPlayerEntry> country = entries(body.optJSONArray("country"));
                ArrayList<DuelPlayerEntry> friends = entries(body.optJSONArray("friends"));
                for (DuelManagerListener l : new ArrayList<DuelManagerListener>(managerListeners)) l.onEntriesLoaded(global, country, friends);
            }
        });
    }

    private static ArrayList<DuelPlayerEntry> entries(JSONArray list) {
        ArrayList<DuelPlayerEntry> result = new ArrayList<DuelPlayerEntry>();
        // A null array gives an empty list, so a missing board section shows as empty.
        for (int i = 0; list != null && i < list.length(); i++) result.add(new DuelPlayerEntry(list.optJSONObject(i)));
        return result;
    }

    /**
     * Opens a chest of the given type; the stats that follow carry the coins won.
     */
    public void openChest(String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
        } catch (Exception e) {
            // put with a String key never fails.
        }
        request("game.playerHandler.openChest", message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                JSONObject body = reply.getBodyJson();
                // Each listener hears one of three outcomes: 200 means opened, 403 means not
                // allowed, and anything else means failed.
                for (DuelUpdateListener l : new ArrayList<DuelUpdateListener>(updateListeners)) {
                    // The chest passed here comes from the stats as they were before the reload
                    // below, which only starts after all listeners run.
                    if (body.optInt("code") == 200) l.onChestUpdated(stats.getCurrentChest());
                    else if (body.optInt("code") == 403) l.onCannotOpenChest();
                    else l.onUpdateChestFailed();
                }
                if (body.optInt("code") == 200) loadStats();
            }
        });
    }

    /**
     * Offline, the callback's onFailure runs before this method returns.
     */
    public void fillPot(DuelUpgradeCallback callback) {
        purchase("game.playerHandler.fillPot", new JSONObject(), callback);
    }

    public void startUpgrade(DuelUpgradeCallback callback, boolean withRubies) {
        JSONObject message = new JSONObject();
        try {
            message.put("withRubies", withRubies);
        } catch (Exception e) {
            // put with a String key never fails.
        }
        purchase("game.playerHandler.startUpgrade", message, callback);
    }

    public void speedUpUpgrade(DuelUpgradeCallback callback) {
        purchase("game.playerHandler.speedUpUpgrade", new JSONObject(), callback);
    }

    public void finishUpgrade(DuelUpgradeCallback callback) {
        purchase("game.playerHandler.finishUpgrade", new JSONObject(), callback);
    }

    /**
     * Shared by the pot and upgrade calls: a 200 reloads the stats and reports success, and any
     * other code reports failure. A null callback is allowed.
     */
    private void purchase(String route, JSONObject message, final DuelUpgradeCallback callback) {
        request(route, message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                boolean ok = reply.getBodyJson().optInt("code") == 200;
                // loadStats only sends its request, so the callback runs before the new stats
                // arrive.
                if (ok) loadStats();
                if (callback != null) {
                    if (ok) callback.onSuccess();
                    else callback.onFailure();
                }
            }
        });
    }

    /**
     * Sends a request, or answers at once with a failure (code 500) when there is no connection.
     */
    private void request(String route, JSONObject message, MessageHandler handler) {
        if (isConnected()) {
            pomeloClient.request(route, message, handler);
        } else {
            // A built reply with code 500, so each handler's non-200 branch also covers the
            // offline case.
            handler.onMessage(new PomeloMessage(0, route, "{\"code\":500}"));
        }
    }

    // Matchmaking.

    public void setMatchListener(MatchFoundListener listener) {
        matchListener = listener;
        // Passing null only clears the listener; nothing is sent to the server.
        if (listener == null) return;
        // Cleared before each search so cancelMatchmaking works until the next match is found.
        matchState.setMatchFound(false);
        // The level asked for, as a new multiplayer game picks one: a level of the first world the
        // player has finished (the first level for a player with none). The match is raced on it.
        List<Integer> levels = new ArrayList<Integer>();
        // For example, if levels 2 and 5 of world 1 have stars, levelVariant is 2 or 5 at random;
        // with no stars at all, it is 1.
        for (int level = 1; level <= WorldCatalog.getWorldLimit(1); level++) {
            if (GameProgress.getInstance().getStars(1, level) > 0) levels.add(level);
        }
        JSONObject message = new JSONObject();
        try {
            // levelId is always 1, so the search always asks for the first world.
            message.put("levelId", 1);
            message.put("levelVariant", levels.isEmpty() ? 1 : levels.get(new Random().nextInt(levels.size())));
        } catch (Exception e) {
            // put with a String key never fails.
        }
        request("game.gameHandler.findMatch", message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                JSONObject body = reply.getBodyJson();
                // Read once: if cancelMatchmaking has cleared the listener in the meantime, the
                // reply is dropped.
                MatchFoundListener l = matchListener;
                if (l == null) return;
                if (body.optInt("code") != 200) {
                    l.onMatchError(body.optString("message", "Failed to find a match"), body.optInt("code"));
                } else {
                    // A missing estimate reads as 0.
                    l.onEstimatedTime((float) body.optDouble("estimatedTime", 0));
                }
            }
        });
        // Without a client no push handler is added; in that case the findMatch request above has
        // already failed with 500.
        if (pomeloClient != null) {
            pomeloClient.addHandler("matchFound", new MessageHandler() {
                @Override
                public void onMessage(PomeloMessage push) {
                    JSONObject body = push.getBodyJson();
                    MatchFoundListener l = matchListener;
                    if (l == null) return;
                    // Unlike the findMatch reply, a push that carries no code counts as success.
                    if (body.optInt("code", 200) != 200) {
                        l.onMatchError(body.optString("message"), body.optInt("code"));
                        return;
                    }
                    DuelMatch match = new DuelMatch(body.optString("roomId"), player(body.optJSONObject("player")), player(body.optJSONObject("opponent")), new DuelLevel(body.optInt("levelId"), body.optInt("levelVariant")));
                    match.setPhysicsVersion(body.optInt("physicsVersion"));
                    JSONObject opponent = body.optJSONObject("opponent");
                    try {
                        // Any exception here, including one caused by a missing opponent object,
                        // is reported as an error with code 500 and leaves the match unfound. A
                        // missing time defaults to -1.
                        match.setOpponentRun(GhostFrame.parse(opponent.optJSONArray("frames")), (float) opponent.optDouble("time", -1));
                    } catch (Exception e) {
                        l.onMatchError(e.getMessage(), 500);
                        return;
                    }
                    // Marked as found before the listener runs, so a cancel made inside
                    // onMatchFound returns false.
                    matchState.setMatchFound(true);
                    l.onMatchFound(match);
                }
            });
        }
    }

    private DuelPlayer player(JSONObject json) {
        // A missing player object gives empty strings for the names and URLs and 0 for trophies
        // and score.
        if (json == null) json = new JSONObject();
        return new DuelPlayer(json.optString("name"), json.optString("avatarUrl"), json.optString("bannerUrl"), json.optInt("trophies"), json.optInt("score"), getCurrentLeague());
    }

    public MatchState getMatchState() {
        return matchState;
    }

    /**
     * False when the match was already found and can no longer be canceled.
     */
    public boolean cancelMatchmaking() {
        // The listener is cleared first, so even when this returns false, no more matchmaking
        // callbacks reach the caller.
        matchListener = null;
        // Once a match is found, the push handler stays registered and no cancel is sent.
        if (matchState.isMatchFound()) return false;
        if (pomeloClient != null) {
            pomeloClient.removeHandler("matchFound");
            // notify expects no reply, so nothing confirms the cancel.
            pomeloClient.notify("game.gameHandler.cancelMatch", new JSONObject());
        }
        return true;
    }

    public DuelMatch getCurrentMatch() {
        return currentMatch;
    }

    public void setCurrentMatch(DuelMatch match) {
        currentMatch = match;
    }

    public boolean isCurrentRoom(String roomId) {
        // False when there is no current match or roomId is null.
        return currentMatch != null && roomId != null && roomId.equals(currentMatch.getMatchId());
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * The player's last matches: {matches: [{matchId, opponentName, outcome}]}.
     */
    public void requestHistory(MessageHandler handler) {
        // The handler gets the raw reply, including the offline code 500.
        request("game.gameHandler.getHistory", new JSONObject(), handler);
    }

    public void requestReplay(final String matchId, final ReplayListener listener) {
        JSONObject message = new JSONObject();
        try {
            message.put("matchId", matchId);
        } catch (Exception e) {
            // put with a String key never fails.
        }
        request("game.gameHandler.getReplay", message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                JSONObject body = reply.getBodyJson();
                // 404 means the match has no replay; any other non-200 code, or a 200 without a
                // replay object, counts as a failure.
                if (body.optInt("code") == 404) {
                    listener.onReplayMissing(body.optString("message"));
                } else if (body.optInt("code") != 200 || body.optJSONObject("replay") == null) {
                    listener.onReplayFailed(body.optString("message"));
                } else {
                    JSONObject r = body.optJSONObject("replay");
                    DuelMatchDetails details;
                    try {
                        // An outcome name the enum does not know makes valueOf throw, which is
                        // caught and reported as failed; a missing outcome counts as LOST. Missing
                        // times read as NaN.
                        details = new DuelMatchDetails(matchId, player(r.optJSONObject("player")), player(r.optJSONObject("opponent")), r.optInt("levelId"), r.optInt("levelVariant"),
                                GhostFrame.parse(r.optJSONArray("playerFrames")), GhostFrame.parse(r.optJSONArray("opponentFrames")), (float) r.optDouble("playerBestTime"), (float) r.optDouble("opponentBestTime"),
                                (float) r.optDouble("playerRecord"), (float) r.optDouble("opponentRecord"), DuelResult.Outcome.valueOf(r.optString("outcome", "LOST")));
                    } catch (Exception e) {
                        listener.onReplayFailed(e.getMessage());
                        return;
                    }
                    // Missing physics versions read as 0, missing start times as NaN, and a
                    // missing opponent id as an empty string.
                    details.setPhysicsVersion(r.optInt("physicsVersion"));
                    details.setPlayerPhysicsVersion(r.optInt("playerPhysicsVersion"));
                    details.setPlayerStartTime(r.optDouble("playerStartTime"));
                    details.setOpponentStartTime(r.optDouble("opponentStartTime"));
                    details.setOpponentId(r.optString("opponentId"));
                    listener.onReplayLoaded(details);
                }
            }
        });
    }
}
