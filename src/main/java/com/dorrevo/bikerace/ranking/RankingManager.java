package com.dorrevo.bikerace.ranking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.fastmotorrace.xgame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The facade the game reads the best-time ranking through, by world and level numbers: it keeps
 * the current player's runs in RankingManager2's cache, uploads the pending ones to the ranking
 * table on flush and refresh, and reads the ranking of the players this one knows (himself, his
 * Facebook friends and his multiplayer opponents) from that table. The level arguments of the
 * getters and of addRecord and updateRecord are 0-based indices, as BestRankingProvider passes
 * them; updateLocal and loadRankings take the 1-based numbers.
 */
public class RankingManager {
    private static RankingManager instance = null;

    private final Context context;
    private final RankingManager2 ranking;
    private final RankingPushNotifier pushNotifier;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The names of the ranked players seen so far, by id. */
    private final Map<String, RankingInfo> rankings = new HashMap<String, RankingInfo>();

    private RankingManager(Context context) {
        this.context = context.getApplicationContext();
        ranking = new RankingManager2(this.context, MultiplayerManager.getInstance(), AppRemoteConfig.getInstance());
        pushNotifier = new RankingPushNotifier(this.context, MultiplayerManager.getInstance());
    }

    /**
     * Only the first call creates the instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RankingManager(context);
        }
    }

    public static RankingManager getInstance() {
        return instance;
    }

    public String getCurrentPlayer() {
        return MultiplayerManager.getInstance().getUserId();
    }

    /**
     * A ranked player as the ranking table names him.
     */
    public static class RankingInfo {
        public String name;
    }

    /**
     * Hears the ranked players, by id, each time the rankings are read from the ranking table.
     */
    public interface RankingListener {
        void onRankingsUpdated(java.util.Map<String, RankingInfo> rankings);
    }

    private final java.util.List<RankingListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<RankingListener>();

    public void addListener(RankingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RankingListener listener) {
        listeners.remove(listener);
    }

    public float getBestTime(int level, int subLevel) {
        return ranking.getBestTime(getLevelId(level + 1, subLevel + 1));
    }

    public float getBestTimeForBike(int level, int subLevel, Bike.BikeType bikeType) {
        return ranking.getBestTime(getLevelId(level + 1, subLevel + 1), bikeType);
    }

    public RecordedPath getRecordedPath(int level, int subLevel) {
        return ranking.getLocalGhost(getLevelId(level + 1, subLevel + 1));
    }

    public RecordedPath getRecordedPathForBike(int level, int subLevel, Bike.BikeType bikeType) {
        return ranking.getLocalGhost(getLevelId(level + 1, subLevel + 1), bikeType);
    }

    public Bike.BikeType getBikeType(int level, int subLevel) {
        return ranking.getBike(getLevelId(level + 1, subLevel + 1));
    }

    public Bike.BikeType getBikeTypeForBike(int level, int subLevel, Bike.BikeType bikeType) {
        return ranking.getBike(getLevelId(level + 1, subLevel + 1), bikeType);
    }

    /**
     * A run of the current player: it is kept where it is faster, overall and in the bike's
     * category, and waits there to be uploaded.
     */
    public void addRecord(int level, int subLevel, float time, RecordedPath path, Bike.BikeType bikeType) {
        ranking.storeGhost(getCurrentPlayer(), getLevelId(level + 1, subLevel + 1), path, time, bikeType);
    }

    public void updateRecord(String player, int level, int subLevel, Bike.BikeType bikeType, float time,
            RecordedPath path) {
        ranking.storeGhost(player, getLevelId(level + 1, subLevel + 1), path, time, bikeType);
    }

    /**
     * A player's run reported from a watched replay is kept out of the rankings from now on.
     */
    public void updateLocal(String player, int world, int level, Bike.BikeType bikeType, float time) {
        ranking.saveGhost(player, getLevelId(world, level), bikeType, time);
    }

    /**
     * Uploads the runs waiting to be uploaded, and tells the listeners the players ranked so far.
     */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync();
                notifyListeners();
            }
        }).start();
    }

    /**
     * Uploads the runs waiting to be uploaded.
     */
    public void flush() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        }).start();
    }

    /**
     * The result of the race just finished, for the "you passed your friend" push that the next
     * loadRankings sends when the new rankings show it.
     */
    public void trackLevel(int world, int level, float bestTime, float rankedTime, float playerTime) {
        pushNotifier.trackLevel(getCurrentPlayer(), world, level, bestTime, rankedTime, playerTime);
    }

    /**
     * Off the UI thread: uploads the pending runs, then reads the level's ranking overall and in
     * the bike's category, each fastest first with its players' names; the listener hears them on
     * the UI thread (null for a list that could not be read).
     */
    public void loadRankings(final int world, final int level, final Bike.BikeType bikeType,
            final RankingManager2.RankingRefreshListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<RankingEntry> overall = null;
                List<RankingEntry> category = null;
                try {
                    sync();
                    List<String> players = new ArrayList<String>(getPlayers().keySet());
                    String levelId = getLevelId(world, level);
                    Bike.BikeCategory bikeCategory = Bike.categoryByType.get(bikeType);
                    final List<List<RankingEntry>> lists = new ArrayList<List<RankingEntry>>();
                    lists.add(ranking.fetchRanking(players, levelId, true));
                    lists.add(ranking.fetchRankingForBike(players, levelId, bikeCategory, true));
                    // Lists read from the cache are read again from the table once they are stale.
                    ranking.refreshRankings(players, levelId, bikeCategory, new RankingManager2.RankingRefreshListener() {
                        @Override
                        public void onRefreshed(List<RankingEntry> overall, List<RankingEntry> category) {
                            lists.set(0, overall);
                            lists.set(1, category);
                        }
                    });
                    overall = name(lists.get(0));
                    category = name(lists.get(1));
                    List<RankingEntry> friends = new ArrayList<RankingEntry>();
                    for (RankingEntry entry : overall == null ? friends : overall) {
                        if (entry.isFriend() || entry.getPlayerId().equals(getCurrentPlayer()))
                            friends.add(entry);
                    }
                    pushNotifier.onRankingsUpdated(overall, friends);
                    pushNotifier.flushNotifications();
                    notifyListeners();
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                }
                final List<RankingEntry> overallList = overall;
                final List<RankingEntry> categoryList = category;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRefreshed(overallList, categoryList);
                    }
                });
            }
        }).start();
    }

    /**
     * The ranked run's path, from the cache or else from the ranking table (null when neither
     * holds it). Not on the UI thread.
     */
    public RecordedPath fetchGhost(int world, int level, RankingEntry entry) {
        return ranking.fetchGhost(entry.getPlayerId(), getLevelId(world, level), entry.getBike(), entry.getBestTime());
    }

    /**
     * The name of a ranked player, or null for one not ranked yet.
     */
    public synchronized String getPlayerName(String playerId) {
        RankingInfo info = rankings.get(playerId);
        return info == null ? null : info.name;
    }

    private void sync() {
        MultiplayerManager session = MultiplayerManager.getInstance();
        ranking.syncGhosts(getCurrentPlayer(), session.getFacebookId());
    }

    /**
     * The players whose runs are read: this one, his Facebook friends and his opponents, with
     * their names.
     */
    private Map<String, String> getPlayers() {
        MultiplayerManager session = MultiplayerManager.getInstance();
        Map<String, String> players = new HashMap<String, String>();
        for (MultiplayerGame game : session.getGames()) {
            players.put(game.getOpponentId(), game.getOpponentName());
        }
        players.putAll(session.getFriends());
        String me = session.getUserName() != null ? session.getUserName() : context.getString(R.string.Ranking_You);
        players.put(getCurrentPlayer(), me);
        if (session.getFacebookId() != null) {
            players.put(session.getFacebookId(), me);
        }
        return players;
    }

    private List<RankingEntry> name(List<RankingEntry> entries) {
        if (entries == null) {
            return null;
        }
        Map<String, String> players = getPlayers();
        Map<String, String> friends = MultiplayerManager.getInstance().getFriends();
        for (RankingEntry entry : entries) {
            entry.setPlayerName(players.get(entry.getPlayerId()));
            entry.setFriend(friends.containsKey(entry.getPlayerId()));
            synchronized (this) {
                RankingInfo info = new RankingInfo();
                info.name = entry.getPlayerName();
                rankings.put(entry.getPlayerId(), info);
            }
        }
        Collections.sort(entries, new Comparator<RankingEntry>() {
            @Override
            public int compare(RankingEntry a, RankingEntry b) {
                return Float.compare(a.getBestTime(), b.getBestTime());
            }
        });
        return entries;
    }

    private void notifyListeners() {
        Map<String, RankingInfo> copy;
        synchronized (this) {
            copy = new HashMap<String, RankingInfo>(rankings);
        }
        for (RankingListener listener : listeners) {
            listener.onRankingsUpdated(copy);
        }
    }

    /**
     * The ranking table's id of a level: "world_level", or the key of a user-made level.
     */
    private static String getLevelId(int world, int level) {
        return DynamoRankingRepository.buildBestTimeId(world, level);
    }
}
