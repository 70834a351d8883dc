package com.dorrevo.bikerace.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amazon.aws.tvmclient.AmazonClientManager;

import com.dorrevo.bikerace.AndroidPlayerIdProvider;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The multiplayer session. The player's id is the device's id, or a random one where the device
 * has none, made once and kept in the preferences. Signing in with an account and the game and
 * ghost tables belong to the multiplayer server's part.
 */
public class MultiplayerManager {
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
    }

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
     * The games waiting for the player. They come from the multiplayer server, which is not part
     * of this build, so none is waiting.
     */
    public int getNotificationCount() {
        return 0;
    }

    /**
     * The games changed since the list was last shown; none, as above.
     */
    public int getUnreadCount() {
        return 0;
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

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** Connected to the multiplayer server, which is not part of this build. */
    public boolean isOnline() {
        return false;
    }

    /** The player's games, which come from the multiplayer server: none. */
    public java.util.Collection<MultiplayerGame> getGames() {
        return new ArrayList<MultiplayerGame>();
    }

    /** The stored matches by id, one per pair of players. */
    private final java.util.Map<String, com.dorrevo.bikerace.c.MultiplayerMatch> matches = new java.util.HashMap<>();

    /** The stored match between the two players, or a new one, stored, when they have none. */
    public synchronized com.dorrevo.bikerace.c.MultiplayerMatch getMatch(String ownerId, String opponentId) {
        String id = com.dorrevo.bikerace.c.MultiplayerMatch.buildId(ownerId, opponentId);
        com.dorrevo.bikerace.c.MultiplayerMatch match = matches.get(id);
        if (match == null) {
            match = new com.dorrevo.bikerace.c.MultiplayerMatch(ownerId, null, opponentId, null, null, null, null);
            matches.put(id, match);
        }
        return match;
    }

    /** The players' game records, which the multiplayer server keeps: none is known. */
    public com.dorrevo.bikerace.c.GameRecord getRecord(String id) {
        return null;
    }

    public void recordPokeSent() {
        prefs.edit().putLong("last_poke", System.currentTimeMillis()).apply();
    }

    /** A game waiting on the opponent may be poked once per poke delay. */
    public boolean canPoke(Context context, MultiplayerGame game) {
        return game.isWaiting() && System.currentTimeMillis() - prefs.getLong("last_poke", 0L)
                >= com.dorrevo.bikerace.AppRemoteConfig.getInstance().getPokeDelay();
    }

    /** The Facebook friends, id to name. */
    public java.util.Map<String, String> getFriends() {
        return com.dorrevo.facebook.manager.AvatarCache.getInstance().getFriends();
    }

    /** Signing in registers the player with the groups server (once per device). */
    public void signIn(String facebookId, String accessToken, boolean forced) {
        com.dorrevo.bikerace.multiplayer.rooms.RoomManager.getInstance().getPlayer().createPlayer(null);
    }

    public void loginAnonymously() {
        com.dorrevo.bikerace.multiplayer.rooms.RoomManager.getInstance().getPlayer().createPlayer(null);
    }
}
