package com.dorrevo.bikerace.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amazon.aws.tvmclient.AmazonClientManager;
import com.amazon.aws.tvmclient.PropertyLoader;
import com.amazonaws.services.dynamodb.model.AttributeValue;
import com.amazonaws.services.dynamodb.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodb.model.DeleteItemRequest;
import com.amazonaws.services.dynamodb.model.GetItemRequest;
import com.amazonaws.services.dynamodb.model.Key;
import com.amazonaws.services.dynamodb.model.QueryRequest;
import com.amazonaws.services.dynamodb.model.UpdateItemRequest;

import com.dorrevo.bikerace.AndroidPlayerIdProvider;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer.PlayMode;
import com.dorrevo.bikerace.GameRenderer.RaceResult;
import com.dorrevo.bikerace.c.GameRecord;
import com.dorrevo.bikerace.c.MultiplayerMatch;
import com.dorrevo.bikerace.multiplayer.bots.BotManager;
import com.dorrevo.bikerace.push.PushType;
import com.dorrevo.bikerace.push.sender.PushSender;
import com.dorrevo.bikerace.sync.PendingUploadCache;
import com.dorrevo.bikerace.sync.RaceSerializer;
import com.dorrevo.bikerace.sync.RaceStore;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.fastmotorrace.xgame.R;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The multiplayer session. The player's id is the device's id, or a random one where the device
 * has none, made once and kept in the preferences. The player's games (stored matches) and the
 * players' records are kept in the DynamoDB tables PropertyLoader names, each match under both of
 * its players; new random opponents come from the SQS queues (MultiplayerQueue), and bots answer
 * their games through BotManager.
 */
public class MultiplayerManager implements MultiplayerListener, RaceStore {
    private static final String PREFS_NAME = "multiplayer";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SHARE_LINK = "share_link";
    private static final String KEY_RATED = "rated";

    /**
     * Told how a login asked through login(Activity) ended.
     */
    public interface LoginCallback {
        boolean onLoginResult(boolean success);
    }

    private static MultiplayerManager instance = null;

    private final String userId;
    private final SharedPreferences prefs;
    private final List<MultiplayerView> views = new ArrayList<MultiplayerView>();
    private Avatar facebookUser = null;
    private boolean running = false;
    private LoginCallback loginCallback = null;
    private boolean shouldRefresh = false;
    private String shareLink;
    private boolean rated;

    private final AmazonClientManager dynamoClientManager = new AmazonClientManager();

    /** The last multiplayer race's result, kept for the result screen. */
    public RaceConfig pendingResult;

    private MultiplayerManager(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            id = new AndroidPlayerIdProvider(context.getApplicationContext()).onCustomPlayerIdRequested();
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString(KEY_USER_ID, id).apply();
        }
        userId = id;
        this.prefs = prefs;
        shareLink = prefs.getString(KEY_SHARE_LINK, null);
        rated = prefs.getBoolean(KEY_RATED, false);
        this.context = context.getApplicationContext();
        PendingUploadCache.setContext(this.context);
        botManager = new BotManager(this.context, botCallback, AppRemoteConfig.getInstance());
        queue = new MultiplayerQueue(this.context, dynamoClientManager.sqs(), AppRemoteConfig.getInstance(),
                botManager.getDownloader());
        pokeNotifier = new FakePokeNotifier(this, this.context, AppRemoteConfig.getInstance());
    }

    private final Context context;
    private final BotManager botManager;
    private final MultiplayerQueue queue;
    private final FakePokeNotifier pokeNotifier;
    private boolean online = true;

    /**
     * Only the first call creates the instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MultiplayerManager(context);
        }
    }

    public static MultiplayerManager getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void save() {
        prefs.edit().putString(KEY_SHARE_LINK, shareLink).putBoolean(KEY_RATED, rated).apply();
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * Logged in means signed in with Facebook.
     */
    public boolean isLoggedIn() {
        return facebookUser != null;
    }

    public String getUserName() {
        return facebookUser != null ? facebookUser.getName() : null;
    }

    public String getFacebookId() {
        return facebookUser != null ? facebookUser.getId() : null;
    }

    /**
     * The Facebook user's picture, or null.
     */
    public Bitmap getUserDetails() {
        return facebookUser != null ? facebookUser.getBitmap() : null;
    }

    /**
     * True from login until its result has come back.
     */
    public boolean isRunning() {
        return running;
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * Starts a Facebook login. Its result comes back through setFacebookUser or setLoginFailed.
     */
    public void login(Activity activity) {
        running = true;
        AvatarCache.getInstance().login(activity);
    }

    public void setFacebookUser(Avatar user, boolean forced) {
        facebookUser = user;
        GameProgress.getInstance().setFacebookId(user.getId());
        // Every login is one the player asked for; the groups server learns the name anew.
        signIn(user.getId(), AvatarCache.getInstance().getAccessToken(), true);
        finishLogin(true);
    }

    public void setLoginFailed(boolean forced) {
        finishLogin(false);
    }

    private void finishLogin(boolean success) {
        running = false;
        LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.onLoginResult(success);
        }
    }

    /**
     * Forgets the Facebook user, logs out of Facebook and then tells the attached views.
     */
    public void logout() {
        facebookUser = null;
        AvatarCache.getInstance().logout();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MultiplayerView view : new ArrayList<MultiplayerView>(views)) {
                    view.setButtonsState(true, false);
                }
            }
        });
    }

    public synchronized void attachView(MultiplayerView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public synchronized void unregisterView(MultiplayerView view) {
        views.remove(view);
    }

    /** The menu screen on top, which the session's logins run in. */
    private Activity activity;

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The games waiting for the player: those whose turn is the player's.
     */
    public int getNotificationCount() {
        int count = 0;
        for (MultiplayerGame game : getGames()) {
            if (game.isPlayerTurn())
                count++;
        }
        return count;
    }

    /** The games changed since the list was last shown (counted by the last refresh). */
    private int unread = 0;

    public int getUnreadCount() {
        return unread;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    /** The player's multiplayer gems, level and stars, which some worlds require; none is earned yet. */
    private int gems = 0;
    private int level = 0;
    private int stars = 0;

    public int getGems() {
        return gems;
    }

    public int getLevel() {
        return level;
    }

    public int getStars() {
        return stars;
    }

    /** Drops the last race's result, so the next multiplayer screen starts clean. */
    public void reset() {
        pendingResult = null;
    }

    public AmazonClientManager getDynamoClientManager() {
        return dynamoClientManager;
    }

    /**
     * Uploads the player's best run of a level as the ghost other players race against.
     */
    public void submitBestTime(int world, int level, Bike.BikeType bikeType, float time, RecordedPath path) {
        new GhostStorage(dynamoClientManager.ddb()).sendGhost(userId, world, level, bikeType, time, path);
    }

    /**
     * What the bots' replies report back to the games' owner.
     */
    public interface Callback {
        void onGameFinished(MultiplayerGame game);

        void onGameUpdated(MultiplayerGame game);

        com.dorrevo.bikerace.c.GameRecord getRecord(String id);

        void setWins(String id, int wins);
    }

    /** The game the race screen is about to play, and whether a game request is running. */
    private MultiplayerGame multiplayerGame;
    private boolean busy;

    public void setMultiplayerGame(MultiplayerGame game) {
        multiplayerGame = game;
    }

    public MultiplayerGame getMultiplayerGame() {
        return multiplayerGame;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** The last refresh reached the game tables. */
    public boolean isOnline() {
        return online;
    }

    /** The player's games: the stored matches the player is in, each seen from the player's side. */
    public synchronized java.util.Collection<MultiplayerGame> getGames() {
        List<MultiplayerGame> games = new ArrayList<MultiplayerGame>();
        for (MultiplayerMatch match : matches.values()) {
            if (userId.equals(match.getCreatorId()) || userId.equals(match.getOpponentId()))
                games.add(new MultiplayerGame(match, userId));
        }
        return games;
    }

    /** The stored matches by id, one per pair of players. */
    private final Map<String, MultiplayerMatch> matches = new HashMap<>();

    /** The stored match between the two players, or a new one, stored, when they have none. */
    public synchronized MultiplayerMatch getMatch(String ownerId, String opponentId) {
        String id = MultiplayerMatch.buildId(ownerId, opponentId);
        MultiplayerMatch match = matches.get(id);
        if (match == null) {
            match = new MultiplayerMatch(ownerId, null, opponentId, null, null, null, null);
            matches.put(id, match);
        }
        return match;
    }

    private final String gamesTable = PropertyLoader.getInstance().getMultiplayerGamesTableName();
    private final String recordsTable = PropertyLoader.getInstance().getMultiplayerRecordsTableName();

    /**
     * Stores the match under each of its players, so that both find it. Until it is stored its id
     * stays among the pending uploads, which the next refresh sends again.
     */
    @Override
    public void saveRace(MultiplayerMatch race) {
        PendingUploadCache.addGameIds(Collections.singleton(race.getId()));
        try {
            String data;
            synchronized (this) {
                race.setUpdatedAtTimestamp(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                        .format(new Date()));
                data = android.util.Base64.encodeToString(RaceSerializer.serialize(race), android.util.Base64.NO_WRAP);
            }
            for (String player : new String[] { race.getCreatorId(), race.getOpponentId() }) {
                Map<String, AttributeValueUpdate> updates = new HashMap<String, AttributeValueUpdate>();
                updates.put("data", new AttributeValueUpdate().withValue(new AttributeValue().withS(data)));
                dynamoClientManager.ddb().updateItem(new UpdateItemRequest(gamesTable,
                        new Key(new AttributeValue().withS(player), new AttributeValue().withS(race.getId())), updates));
            }
            PendingUploadCache.removeGameId(race.getId());
            PendingUploadCache.clearPendingRace(race);
        } catch (Exception e) {
            PendingUploadCache.addOpponentId(userId.equals(race.getCreatorId()) ? race.getOpponentId() : race.getCreatorId());
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /** The race's place in the player's list (most recently updated first), or -1. */
    @Override
    public synchronized int getRaceRank(MultiplayerMatch race) {
        List<MultiplayerMatch> list = new ArrayList<MultiplayerMatch>(matches.values());
        Collections.sort(list, new Comparator<MultiplayerMatch>() {
            @Override
            public int compare(MultiplayerMatch a, MultiplayerMatch b) {
                return b.getUpdatedAtDate().compareTo(a.getUpdatedAtDate());
            }
        });
        return list.indexOf(race);
    }

    /**
     * Off the UI thread: sends the pending uploads, loads the player's games from the table
     * (a stored copy of the same turn only fills in what this one lacks) and the player's wins
     * from the records (GameProgress keeps them for the fest), lets the bots answer
     * theirs and tells the views.
     */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tellViews(true);
                try {
                    for (String id : new ArrayList<String>(PendingUploadCache.getGameIds())) {
                        MultiplayerMatch pending;
                        synchronized (MultiplayerManager.this) {
                            pending = matches.get(id);
                        }
                        if (pending != null)
                            saveRace(pending);
                    }
                    List<Map<String, AttributeValue>> items = dynamoClientManager.ddb()
                            .query(new QueryRequest(gamesTable, new AttributeValue().withS(userId))).getItems();
                    int changed = 0;
                    synchronized (MultiplayerManager.this) {
                        for (Map<String, AttributeValue> item : items) {
                            MultiplayerMatch stored = RaceSerializer.deserialize(
                                    android.util.Base64.decode(item.get("data").getS(), android.util.Base64.NO_WRAP));
                            MultiplayerMatch local = matches.get(stored.getId());
                            if (local != null && local.isPartialDataOfThisGameSession(stored)) {
                                local.updateWithPartialData(stored);
                            } else {
                                matches.put(stored.getId(), stored);
                                changed++;
                            }
                        }
                        unread = changed;
                    }
                    GameRecord own = getRecord(userId);
                    if (own != null)
                        GameProgress.getInstance().setWinCount(own.getWins());
                    online = true;
                } catch (Exception e) {
                    online = false;
                    ErrorReporter.getInstance().reportError(e);
                }
                botManager.queueResponses(new ArrayList<MultiplayerGame>(getGames()));
                pokeNotifier.sendRandomPoke();
                tellViews(false);
            }
        }).start();
    }

    /** Shows the games (or their absence) on every attached view, on the UI thread. */
    private void tellViews(final boolean refreshing) {
        final List<MultiplayerGame> games = new ArrayList<MultiplayerGame>(getGames());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MultiplayerView view : new ArrayList<MultiplayerView>(views)) {
                    view.setRefreshing(refreshing);
                    if (!refreshing) {
                        view.showGameList(games, games.size(), 0, false, true);
                        view.setEmptyVisible(games.isEmpty());
                        view.setButtonsState(true, online);
                    }
                }
            }
        });
    }

    private void showMessage(final int messageId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MultiplayerView view : new ArrayList<MultiplayerView>(views)) {
                    view.showMessage(context.getString(messageId));
                }
            }
        });
    }

    /** Told when a new game is made and ready to be raced. */
    public interface NewGameListener {
        void onGameCreated(MultiplayerGame game);
    }

    /**
     * Looks for a random opponent (a bot for a new player while remote config allows). A found
     * one gets a new game, where a player from the queue is "Guest" until his own ride names him;
     * otherwise the player waits in the queue to be found, or the daily limit is told.
     */
    public void newRandomGame(final NewGameListener listener) {
        GameProgress progress = GameProgress.getInstance();
        queue.findMatch(userId, progress.getLevel(), progress.getTotalStars(), false, new MultiplayerQueue.MatchCallback() {
            @Override
            public void onPlayerFound(String playerId, String auxData) {
                MultiplayerGame game = createGame(playerId, auxData != null ? auxData : "Guest", false);
                if (game != null)
                    listener.onGameCreated(game);
            }

            @Override
            public void onNoPlayerAvailable() {
                showMessage(R.string.Multiplayer_NoPlayerAvailable);
            }

            @Override
            public void onDailyLimitExceeded() {
                showMessage(R.string.Multiplayer_DailyLimit);
            }
        });
    }

    /** A new game with a friend, who is told by a push. */
    public MultiplayerGame newFriendGame(String friendId, String friendName) {
        MultiplayerGame game = createGame(friendId, friendName, true);
        if (game != null)
            PushSender.sendPush(userId, friendId, friendName, PushType.CHALLENGE, dynamoClientManager.sqs());
        return game;
    }

    /**
     * The pair's game: the stored one, or a new one on a level of the first world the player has
     * finished (the first level for a player with none), which the player rides first.
     */
    private MultiplayerGame createGame(String opponentId, String opponentName, boolean isPrivate) {
        MultiplayerMatch match;
        synchronized (this) {
            match = matches.get(MultiplayerMatch.buildId(userId, opponentId));
            if (match == null || match.getCreatorName() == null) {
                match = new MultiplayerMatch(userId, getPlayerName(), opponentId, opponentName, 1, pickLevel(), 1);
                match.setCreatedAt(new Date());
                match.setPrivateMatch(isPrivate);
                if (!match.isValidForCreation())
                    return null;
                matches.put(match.getId(), match);
            }
        }
        saveRace(match);
        return new MultiplayerGame(match, userId);
    }

    /** A level of the first world the player has finished (the first level for a player with none). */
    static int pickLevel() {
        List<Integer> levels = new ArrayList<Integer>();
        for (int level = 1; level <= WorldCatalog.getWorldLimit(1); level++) {
            if (GameProgress.getInstance().getStars(1, level) > 0)
                levels.add(level);
        }
        return levels.isEmpty() ? 1 : levels.get(new Random().nextInt(levels.size()));
    }

    /** The name other players see: the Facebook name, or "Guest". */
    public String getPlayerName() {
        return getUserName() != null ? getUserName() : "Guest";
    }

    /**
     * The player's ride of the game just raced (GameRenderer's pendingResult) goes into the game,
     * with his name on his side of it; a ride against the opponent's also counts the winner's win,
     * and the game goes on to its next turn. A bot then gets its reply scheduled.
     */
    public void submitResult() {
        final RaceConfig result = pendingResult;
        if (result == null || result.physics == PlayMode.WATCHING)
            return;
        pendingResult = null;
        final MultiplayerGame game = result.track;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String winner = null;
                synchronized (MultiplayerManager.this) {
                    game.submitRace(result.bikeType, result.speed, result.ghost, null, userId);
                    if (userId.equals(game.getMatch().getCreatorId()))
                        game.getMatch().setCreatorName(getPlayerName());
                    else
                        game.getMatch().setOpponentName(getPlayerName());
                    if (result.physics == PlayMode.PLAYING_AGAINST) {
                        if (result.material == RaceResult.WIN) {
                            game.addPlayerWin();
                            winner = userId;
                        } else if (result.material == RaceResult.LOSE) {
                            game.addOpponentWin();
                            winner = game.getOpponentId();
                        }
                    }
                    game.nextTurn(userId);
                }
                if (winner != null)
                    addWin(winner);
                saveRace(game.getMatch());
                botManager.scheduleDelayedResponse(game);
                tellViews(false);
            }
        }).start();
    }

    private void addWin(String id) {
        GameRecord record = getRecord(id);
        if (record != null)
            setWins(id, (record.getWins() == null ? 0 : record.getWins()) + 1);
    }

    /** Deletes the game: it leaves the list, and the games table under both of its players. */
    public void deleteGame(MultiplayerGame game) {
        MultiplayerMatch match = game.getMatch();
        synchronized (this) {
            matches.remove(match.getId());
        }
        try {
            for (String player : new String[] { match.getCreatorId(), match.getOpponentId() })
                dynamoClientManager.ddb().deleteItem(new DeleteItemRequest(gamesTable,
                        new Key(new AttributeValue().withS(player), new AttributeValue().withS(match.getId()))));
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
        tellViews(false);
    }

    /** The race played first was handed over: the list shows it on return. */
    @Override
    public void onGameSent() {
        setShouldRefresh(true);
    }

    /** The player's record (games won) from the records table: 0 wins when none is stored, null offline. */
    public GameRecord getRecord(String id) {
        try {
            Map<String, AttributeValue> item = dynamoClientManager.ddb().getItem(new GetItemRequest(recordsTable,
                    new Key(new AttributeValue().withS(id)))).getItem();
            GameRecord record = new GameRecord();
            record.setId(id);
            record.setWins(item != null && item.get("wins") != null ? Integer.valueOf(item.get("wins").getN()) : 0);
            return record;
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
            return null;
        }
    }

    public void setWins(String id, int wins) {
        Map<String, AttributeValueUpdate> updates = new HashMap<String, AttributeValueUpdate>();
        updates.put("wins", new AttributeValueUpdate().withValue(new AttributeValue().withN(String.valueOf(wins))));
        try {
            dynamoClientManager.ddb().updateItem(new UpdateItemRequest(recordsTable, new Key(new AttributeValue().withS(id)), updates));
            if (userId.equals(id))
                GameProgress.getInstance().setWinCount(wins);
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /** What the bots' replies change: their games are stored and shown, their wins counted. */
    private final Callback botCallback = new Callback() {
        @Override
        public void onGameFinished(MultiplayerGame game) {
            saveRace(game.getMatch());
        }

        @Override
        public void onGameUpdated(MultiplayerGame game) {
            saveRace(game.getMatch());
            tellViews(false);
        }

        @Override
        public GameRecord getRecord(String id) {
            return MultiplayerManager.this.getRecord(id);
        }

        @Override
        public void setWins(String id, int wins) {
            MultiplayerManager.this.setWins(id, wins);
        }
    };

    public void recordPokeSent() {
        prefs.edit().putLong("last_poke", System.currentTimeMillis()).apply();
    }

    /** A game waiting on the opponent may be poked once per poke delay. */
    public boolean canPoke(Context context, MultiplayerGame game) {
        return game.isWaiting() && System.currentTimeMillis() - prefs.getLong("last_poke", 0L)
                >= com.dorrevo.bikerace.AppRemoteConfig.getInstance().getPokeDelay();
    }

    /** Pokes the opponent of a game waiting on them, by a push. */
    public void poke(MultiplayerGame game) {
        PushSender.sendPush(userId, game.getOpponentId(), game.getOpponentName(), PushType.POKE, dynamoClientManager.sqs());
        recordPokeSent();
        tellViews(false);
    }

    /** The Facebook friends, id to name. */
    public java.util.Map<String, String> getFriends() {
        return com.dorrevo.facebook.manager.AvatarCache.getInstance().getFriends();
    }

    /** Signing in hands the Facebook name and token on to the groups player and registers him. */
    public void signIn(String facebookId, String accessToken, boolean forced) {
        com.dorrevo.bikerace.multiplayer.rooms.RoomManager.getInstance().signIn(getUserName(), accessToken, forced);
    }

    public void loginAnonymously() {
        com.dorrevo.bikerace.multiplayer.rooms.RoomManager.getInstance().getPlayer().createPlayer(null);
    }
}
