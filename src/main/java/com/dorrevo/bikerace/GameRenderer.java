/*
 * Runs the bike race on the GL render thread. GLSurfaceView callbacks build the graphics engine,
 * and each frame first drains a queue of pending actions, then, once GL is ready, advances
 * physics, handles crashes, finishes and out-of-bounds checks, triggers level objects and hands
 * camera and drawing to the active mode. Each public start method picks a GameType, installs one
 * of six GameMode implementations and queues a LevelLoadAction. On the next frame that action
 * loads the world and level, lets the mode build its bikes through setupLevel and resets physics.
 * The modes share the renderer's fields (bike, level, worldIndex and levelIndex, gameState and the
 * physics object) and report results to the UI through GameMessenger and the handler. Touch input
 * only sets riderInput, which the next running frame applies to the bike.
 */
package com.dorrevo.bikerace;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.amazon.aws.tvmclient.PropertyLoader;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.duel.DuelClient;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.model.DuelMatch;
import com.dorrevo.bikerace.duel.model.DuelMatchDetails;
import com.dorrevo.bikerace.duel.ghost.DuelFrame;
import com.dorrevo.bikerace.duel.ghost.DuelListener;
import com.dorrevo.bikerace.duel.model.DuelResult;
import com.dorrevo.bikerace.duel.ghost.GhostBot;
import com.dorrevo.bikerace.duel.ghost.GhostFrame;
import com.dorrevo.bikerace.duel.ghost.GhostRecorder;
import com.dorrevo.bikerace.events.RankingEventTimer;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.FestManager;
import com.dorrevo.bikerace.fest.Ghost;
import com.dorrevo.bikerace.fest.FestTournamentRecord;
import com.dorrevo.bikerace.fest.CompletionListener;
import com.dorrevo.bikerace.fest.JoinListener;
import com.dorrevo.bikerace.flags.FeatureFlags;
import com.dorrevo.bikerace.giftcards.GiftCardManager;
import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.TrackSegments;
import com.dorrevo.bikerace.track.World;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.multiplayer.ReplayCursor;
import com.dorrevo.bikerace.multiplayer.RaceConfig;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerListener;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.TrajectorySample;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.TrajectoryRecorder;
import com.dorrevo.bikerace.multiplayer.rooms.RoomInfo;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.multiplayer.rooms.Participant;
import com.dorrevo.bikerace.objects.LevelObject;
import com.dorrevo.bikerace.objects.ObjectManager;
import com.dorrevo.bikerace.physics.Physics;
import com.dorrevo.bikerace.physics.PhysicsSnapshot;
import com.dorrevo.bikerace.ranking.RankingEntry;
import com.dorrevo.bikerace.ranking.RankingManager;
import com.dorrevo.bikerace.ranking.DynamoRankingRepository;
import com.dorrevo.bikerace.ranking.RankingManager2;
import com.dorrevo.bikerace.social.LevelCommentator;
import com.dorrevo.bikerace.social.ShareManager;
import com.dorrevo.bikerace.tracking.LevelTracker;
import com.dorrevo.bikerace.testdrive.TestDriveManager;
import com.dorrevo.bikerace.util.CollationKeyFactory;
import com.dorrevo.bikerace.util.TimeUtils;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.engine.storage.PrefsCommitter;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.a.Vector3;
import com.dorrevo.engine.b.Camera;
import com.dorrevo.engine.b.Color;
import com.dorrevo.engine.b.GLGraphicsRenderer;
import com.dorrevo.engine.b.Renderer;
import com.dorrevo.engine.c.ParticleGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * Implements the GLSurfaceView renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame run
 * on the GL thread, while the start, pause and touch methods are called from outside it; the
 * action queue carries level loads and pauses across to the GL thread.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
    /**
     * Static, so it is shared by every renderer instance. DuelMode compares it with the current
     * tenth of a second so that at most one ghost frame is recorded per tenth; -1 means no tenth
     * has been recorded yet.
     */
    private static int lastTenthSecond = -1;
    /**
     * Physics for the player's bike. getPhysics creates it lazily, a live DuelMode replaces it
     * with one built for the duel bike level, and resetGame clears it so the next session builds a
     * fresh one.
     */
    private Physics bikeTracker;
    /**
     * Shared duel start time in the units of TimeUtils.realtimeMillis; startDuel sets it, and
     * DuelMode.start compares it with the clock to choose between RUNNING and WAITING_START.
     */
    private long startTime;
    private Context appContext = null;
    private Handler handler = null;
    /**
     * Set only after onSurfaceCreated has built the engine, and cleared by releaseResources and
     * resetGame. While it is false, onDrawFrame still runs queued actions but skips updateFrame,
     * and LevelLoadAction changes only the level indexes.
     */
    private boolean glReady = false;
    private AppRemoteConfig remoteConfig = null;
    /**
     * Actions queued from UI code and from the modes, run in order at the start of each frame on
     * the GL thread. The concurrent queue lets other threads add to it while the GL thread
     * iterates.
     */
    private ConcurrentLinkedQueue<GameAction> pendingActions = new ConcurrentLinkedQueue<>();
    /**
     * Tutorial progress read from shared preferences; -1 until SinglePlayerMode.showIntro first
     * loads it, and advanceTutorial increments and stores it.
     */
    private int tutorialStep = -1;
    private GameMode gameMode = null;
    /**
     * Drives the frame loop: updateFrame runs the physics and mode step only in RUNNING, advance
     * runs in every state but HELP, and onTouch accepts input only in RUNNING or WAITING_START.
     */
    private GameState gameState = GameState.WAITING_START;
    private GameType gameType = GameType.SINGLE_PLAYER;
    private Bike bike = null;
    private Level level = null;
    /**
     * Level index whose geometry was last handed to the physics object. Starting at -1, with the
     * world at -2, no real index matches it, so the first LevelLoadAction always sets geometry.
     */
    private int lastLevelIndex = -1;
    private int lastWorldIndex = -2;
    /**
     * Levels of the current world, taken from worldLevelCache when the world changes;
     * LevelLoadAction reads the current level and the dimension resource from it.
     */
    private World worldLevels = null;
    /**
     * Built worlds kept by zero-based world index, so returning to a world reuses its levels;
     * world 999 is rebuilt on every world change.
     */
    private SparseArray<World> worldLevelCache = null;
    /**
     * Eased toward 1 while a wheel touches the ground and toward 0 while both are in the air;
     * updatePhysics shows the rate.
     */
    private float speedScale = 1.0F;
    /**
     * Zero-based world index of the loaded level; -1 before any load. getWorldNumber adds 1 for
     * the world number shown and stored elsewhere.
     */
    private int worldIndex = -1;
    /**
     * World index before the last load. -2 matches no index, so resetting it to -2 forces
     * LevelLoadAction to rebuild the world on its next run.
     */
    private int prevWorldIndex = -2;
    /**
     * Zero-based level index within the world, -1 before any load; getLevelNumber adds 1.
     */
    private int levelIndex = -1;
    /**
     * Level index before the last load; -2 forces the next LevelLoadAction to fetch the level
     * again from worldLevels.
     */
    private int prevLevelIndex = -2;
    /**
     * Physics time of the latest board hit, set by updatePhysics. After the crash is reported it
     * becomes Float.MAX_VALUE, so the time difference in updateFrame stays negative and the report
     * is not repeated.
     */
    private float crashTime = 0.0F;
    /**
     * Trick and speed tracker for the current run; LevelLoadAction resets it and updateFrame feeds
     * it every running frame.
     */
    private RideTracker rideTracker = null;
    private GLGraphicsRenderer renderer = null;
    private ScreenRenderer screenRenderer = null;
    /**
     * True for large displays with enough texture size; chooses which dimension resources
     * getDimenId returns when a level's textures load.
     */
    private boolean largeScreen = false;
    private LevelLoader levelLoader = null;
    /**
     * Device tilt read each running frame; only x is used, clamped to -0.5..0.5 and passed as the
     * lean input to the physics simulation and to recorded duel frames.
     */
    private Vector3 steering = new Vector3();
    /**
     * Latest touch point; its x decides braking against accelerating in updateSteering.
     */
    private Vector2 touchPoint = new Vector2();
    /**
     * Touch point before the latest update, used to re-steer when the driving finger lifts and
     * control goes back to an earlier finger.
     */
    private Vector2 lastTouchPoint = new Vector2();
    /**
     * Rider input chosen by touch; updateFrame applies it to the bike only while the bike is not
     * crashed.
     */
    private Bike.BikeState riderInput = Bike.BikeState.IDLE;
    /**
     * Pointer id of the finger that currently drives input, or -1 when no finger does.
     */
    private int pointerId = -1;
    /**
     * Finger that drove input before a second finger went down; restored as the driver when that
     * second finger lifts.
     */
    private int previousPointerId = -1;
    private GameProgress gameProgress = null;
    private AudioManager audio = null;
    private ErrorReporter analytics = null;
    private ShareManager shareManager = null;
    /**
     * Reused vector for the goal and bounds tests, so those per-frame checks allocate nothing.
     */
    private Vector2 scratchPoint = new Vector2();
    /**
     * Reused rectangle holding the level bounds during isBikeOutOfBounds.
     */
    private RectF levelBounds = new RectF();
    /**
     * Segments tested for board hits in updatePhysics: either the level segments overlapping the
     * bike, or the level's whole geometry when culling is off.
     */
    private TrackSegments levelRects = new TrackSegments();
    /**
     * Reused rectangle for the bike's bounds when culling is on.
     */
    private RectF levelBoundsCopy = new RectF();
    /**
     * Set when a pause has been asked for and cleared by finishPause; resumeGame uses it to tell a
     * pause that should now end from one that still needs its menu.
     */
    private boolean pauseRequested = false;
    private final int MAX_ENERGY_TICKS;
    /**
     * Bikes built in TournamentMode.setupGhosts from bikeTypes; paired index by index with
     * replayCursors to replay the player's own tournament entry.
     */
    private Bike[] bikes;
    /**
     * Bike types for the player's own tournament entry; setBikeSlot replaces it with a single
     * entry.
     */
    private Bike.BikeType[] bikeTypes;
    /**
     * Replay cursors paired with bikes; TournamentMode.step moves each bike only when both arrays
     * have the same length.
     */
    private ReplayCursor[] replayCursors;
    private MultiplayerManager multiplayerManager;
    /**
     * Id compared with the ids passed to onLevelEvent and onPauseView; only matching calls count a
     * try or release resources. resetGame replaces it.
     */
    private int bikeLevelIndex;

    /**
     * Checks the required collaborators before building loaders and trackers. Failures inside the
     * try block are reported instead of thrown, so an instance can exist with later fields still
     * null; handler and multiplayerManager are stored without a null check.
     */
    public GameRenderer(Context context, Handler handler, GameProgress progress, AudioManager audioManager,
            ErrorReporter analyticsTracker, MultiplayerManager multiplayerManager, int bikeLevelIndex)
    {
        MAX_ENERGY_TICKS = 10;
        bikes = null;
        bikeTypes = null;
        replayCursors = null;
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null!");
        if (progress == null)
            throw new IllegalArgumentException("Data cannot be null!");
        if (audioManager == null)
            throw new IllegalArgumentException("Audio cannot be null!");
        if (analyticsTracker == null)
            throw new IllegalArgumentException("Analytics cannot be null!");
        try
        {
            // Keeps the application context instead of the given one, so the renderer does not
            // hold on to the calling screen.
            appContext = context.getApplicationContext();
            levelLoader = new LevelLoader(context);
            this.handler = handler;
            gameProgress = progress;
            worldLevelCache = new SparseArray<>();
            audio = audioManager;
            analytics = analyticsTracker;
            shareManager = new ShareManager(context);
            rideTracker = new RideTracker(context);
            remoteConfig = AppRemoteConfig.getInstance();
            this.multiplayerManager = multiplayerManager;
            this.bikeLevelIndex = bikeLevelIndex;
        }
        catch (Exception exception)
        {
            // Stack traces print only in debug builds; the error is reported in every build.
            if (GameConfig.isDebug())
                exception.printStackTrace();
            analyticsTracker.reportError(getClass().getName(), "constructor", exception);
        }
    }

    /**
     * Builds the physics object on first use with the current bike and version 0. LevelLoadAction
     * later calls setBike, so the physics always works on the bike built by the mode's setupLevel.
     */
    public Physics getPhysics()
    {
        if (bikeTracker == null)
            bikeTracker = new Physics(bike, 0);
        return bikeTracker;
    }

    /**
     * Converts the zero-based levelIndex to a 1-based number; before any level is set it reports a
     * message and returns 0.
     */
    private int getLevelNumber()
    {
        if (levelIndex < 0)
            analytics.reportMessage(getClass().getName(), "Level was not previosly set!");
        return levelIndex + 1;
    }

    /**
     * 1-based level id from the active mode, or -1 when no mode is installed.
     */
    public int getLevel()
    {
        if (gameMode != null)
            return gameMode.getLevelId();
        return -1;
    }

    /**
     * Only MultiplayerMode gives a real value here (its game key); DuelMode and RoomMode return
     * null, and the single player, ranking and tournament modes throw.
     */
    public String getPlayerName()
    {
        return gameMode.getPlayerName();
    }

    /**
     * Only MultiplayerMode returns its play mode; DuelMode and RoomMode return null, and the
     * single player, ranking and tournament modes throw.
     */
    public PlayMode getRaceState()
    {
        return gameMode.getRaceState();
    }

    /**
     * Try count from the active mode, or -1 with no mode; modes without tries report 0.
     */
    public int getTryNumber()
    {
        if (gameMode != null)
            return gameMode.getTryNumber();
        return -1;
    }

    /**
     * Converts the zero-based worldIndex to a 1-based number; before any world is set it reports a
     * message and returns 0.
     */
    private int getWorldNumber()
    {
        if (worldIndex < 0)
            analytics.reportMessage(getClass().getName(), "World was not previously set!");
        return worldIndex + 1;
    }

    /**
     * 1-based world id from the active mode, or -1 when no mode is installed.
     */
    public int getWorld()
    {
        if (gameMode != null)
            return gameMode.getWorldId();
        return -1;
    }

    /**
     * Single player syncs the rider's ranking for the current bike; ranking and room modes do
     * nothing, while duel, tournament and multiplayer modes throw.
     */
    public void restartMode()
    {
        if (gameMode != null)
            gameMode.saveBikeChoice();
    }

    /**
     * Starts a multiplayer race on the first try, not valid and with sharing off.
     */
    public void startMultiplayer(int world, int level, MultiplayerGame multiplayerData, MultiplayerListener listener,
            String playerName)
    {
        startMultiplayer(world, level, multiplayerData, listener, playerName, 0, false, false);
    }

    /**
     * Checks the arguments, installs a MultiplayerMode and queues the level load. ObjectManager is
     * reset right away, while the level's objects are set only when the queued LevelLoadAction
     * runs on a later frame.
     */
    public void startMultiplayer(int world, int level, MultiplayerGame multiplayerData, MultiplayerListener listener,
            String playerName, int tryNumber, boolean isValid, boolean shareEnabled)
    {
        if (multiplayerData == null)
            throw new IllegalArgumentException("Multiplayer Data cannot be null!");
        if (listener == null)
            throw new IllegalArgumentException("Multiplayer Listener cannot be null!");
        if (playerName == null)
            throw new IllegalArgumentException("UserName cannot be null!");
        gameType = GameType.MULTI_PLAYER;
        // The player name is stored with its last name abbreviated by CollationKeyFactory.
        gameMode = new MultiplayerMode(multiplayerData, listener, tryNumber, CollationKeyFactory.abbreviateLastName(playerName), isValid,
                shareEnabled);
        notifyLevelChange();
        startLevel(world, level);
        ObjectManager.getInstance().reset();
    }

    /**
     * Installs a live duel and holds the race in WAITING_START until the shared start time. new
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one, and the polling runs on that thread.
     */
    public void startDuel(boolean isPlayerIntro, DuelMatch match, final long duelStartTime)
    {
        gameType = GameType.DUEL;
        gameMode = new DuelMode(match.getPhysicsVersion(), isPlayerIntro, match);
        notifyLevelChange();
        // The match level's levelId and phase serve as the world and level numbers, matching
        // DuelMode.getWorldId and getLevelId.
        startLevel(match.getLevel().levelId, match.getLevel().phase);
        final Handler waiter = new Handler();
        // Stored before the poll starts, so DuelMode.start sees the same start time when
        // startRunning is called.
        startTime = duelStartTime;
        // Polls until the shared start time is reached
        waiter.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Once the start time is reached, the race runs even if the player has not touched
                // yet; every earlier check posts itself again 100 ms later.
                if (hasReachedStart(duelStartTime))
                {
                    gameState = GameState.RUNNING;
                    DebugLog.logDebug("PHYSICS", "CAN START RUNNING");
                    return;
                }
                waiter.postDelayed(this, 100L);
            }
        }, 100L);
        DebugLog.logDebug("PHYSICS", "CAN START RUNNING AT " + duelStartTime);
    }

    /**
     * Replays a finished duel; unlike startDuel there is no start time to wait for, and the replay
     * constructor sets the mode to local playback.
     */
    public void startDuelReplay(DuelMatchDetails match)
    {
        gameType = GameType.DUEL_REPLAY;
        gameMode = new DuelMode(match.getPhysicsVersion(), match);
        notifyLevelChange();
        startLevel(match.getLevel().levelId, match.getLevel().phase);
    }

    public boolean hasReachedStart(long startTime)
    {
        // startTime must use the same clock and units as TimeUtils.realtimeMillis().
        return TimeUtils.realtimeMillis() >= startTime;
    }

    /**
     * The caller's gameType selects race, practice or replay behaviour in TournamentMode; the
     * tournament record supplies the 1-based world and level.
     */
    public void startTournament(FestTournamentRecord tournData, int tryNumber, GameType gameType,
            JoinListener callback)
    {
        this.gameType = gameType;
        gameMode = new TournamentMode(callback, tryNumber, tournData);
        notifyLevelChange();
        startLevel(tournData.getWorld(), tournData.getLevel());
    }

    /**
     * Room races and room replays share RoomMode; the caller's gameType chooses between them.
     */
    public void startRoom(RoomInfo room, RoomManager roomList, GameType gameType, Context context)
    {
        this.gameType = gameType;
        gameMode = new RoomMode(room, roomList, context);
        notifyLevelChange();
        startLevel(room.getWorld(), room.getLevel());
    }

    /**
     * Plain single player run, without a ranking opponent, ghost replay or auto start.
     */
    public void startSinglePlayer(int world, int level)
    {
        startSinglePlayer(world, level, null, null);
    }

    public void startSinglePlayer(int world, int level, RankingEntry opponent, RecordedPath opponentTrajectory)
    {
        startSinglePlayer(world, level, opponent, opponentTrajectory, false, false);
    }

    /**
     * The opponent and its trajectory make the level a ranking challenge;
     * SinglePlayerMode.setupLevel drops them again if the ranking event has already ended.
     */
    public void startSinglePlayer(int world, int level, RankingEntry opponent, RecordedPath opponentTrajectory,
            boolean ghostReplay, boolean autoStart)
    {
        gameType = GameType.SINGLE_PLAYER;
        gameMode = new SinglePlayerMode(opponent, opponentTrajectory, ghostReplay, autoStart);
        notifyLevelChange();
        startLevel(world, level);
    }

    /**
     * world and level are 1-based; RankingMode receives zero-based values for its best time
     * lookup, while startLevel converts them again for LevelLoadAction.
     */
    public void startRankingReplay(int world, int level, RankingEntry rankingData, RecordedPath rankingTrajectory)
    {
        gameType = GameType.SINGLE_PLAYER_RANKING;
        gameMode = new RankingMode(rankingData, rankingTrajectory, world - 1, level - 1, false);
        notifyLevelChange();
        startLevel(world, level);
        ErrorReporter.getInstance().onRankingReplayStarted(world, level, rankingData.getBike());
    }

    /**
     * Same as startRankingReplay, but watching makes RankingMode.showIntro report the entry and
     * jump straight to the summary instead of playing the replay.
     */
    public void startRankingWatch(int world, int level, RankingEntry rankingData, RecordedPath rankingTrajectory)
    {
        gameType = GameType.SINGLE_PLAYER_RANKING;
        gameMode = new RankingMode(rankingData, rankingTrajectory, world - 1, level - 1, true);
        notifyLevelChange();
        startLevel(world, level);
    }

    /**
     * Turns touches into rider input: touches in the left half of the screen brake and touches in
     * the right half accelerate. Input counts only with a bike in RUNNING or WAITING_START; a
     * touch while PAUSED clears the input, and other states ignore touches.
     */
    public void onTouch(MotionEvent event)
    {
        if (bike != null && (gameState == GameState.RUNNING || gameState == GameState.WAITING_START))
        {
            // Masked action: 0 down, 1 up, 2 move, 5 pointer down, 6 pointer up
            switch (event.getAction() & 0xff)
            {
                // A first finger down becomes the driving pointer and then steers through the code
                // below the switch.
                case 0:
                    pointerId = event.getPointerId(0);
                    break;
                // The last finger lifted: input goes idle and no steering update follows.
                case 1:
                    riderInput = Bike.BikeState.IDLE;
                    pointerId = -1;
                    return;
                // Moves steer from the driving pointer through the code below the switch.
                case 2:
                    break;
                // A further finger down takes over driving. Example: action 0x0105 masks to 5, and
                // (0x0105 & 0xff00) >> 8 gives pointer index 1.
                case 5:
                {
                    int index = (event.getAction() & 0xff00) >> 8;
                    // Remembers the earlier driver so control can return to it when this finger
                    // lifts.
                    previousPointerId = pointerId;
                    pointerId = event.getPointerId(index);
                    if (pointerId >= 0)
                        updateSteering(event.getX(index), event.getY(index));
                    return;
                }
                // Only lifting the driving finger matters: control returns to the earlier finger,
                // and steering is recomputed from lastTouchPoint, the point before the latest
                // update. Lifting any other finger changes nothing.
                case 6:
                    if (event.getPointerId((event.getAction() & 0xff00) >> 8) == pointerId)
                    {
                        pointerId = previousPointerId;
                        updateSteering(lastTouchPoint.x, lastTouchPoint.y);
                        previousPointerId = -1;
                    }
                    return;
                // Other masked actions only make sure some pointer is chosen as driver and do not
                // change the input.
                default:
                    if (pointerId < 0)
                        pointerId = event.getPointerId(0);
                    return;
            }
            // After a down or move, falls back to the first pointer if none is driving yet.
            if (pointerId < 0)
                pointerId = event.getPointerId(0);
            // findPointerIndex returns -1 when the driving pointer is not in this event, and
            // steering is then left as it was.
            int pointerIndex = event.findPointerIndex(pointerId);
            if (pointerIndex >= 0)
                updateSteering(event.getX(pointerIndex), event.getY(pointerIndex));
        }
        else if (gameState == GameState.PAUSED)
        {
            riderInput = Bike.BikeState.IDLE;
            pointerId = -1;
        }
    }

    public GameType getGameType()
    {
        return gameType;
    }

    /**
     * Flushes pending rankings before asking the mode for the next level. The result is true only
     * when SinglePlayerMode has queued a following level; duel and multiplayer modes return false
     * or throw in debug builds, and TournamentMode throws.
     */
    public boolean finishRanking(boolean miniSummary)
    {
        RankingManager.getInstance().flush();
        return gameMode.nextLevel();
    }

    /**
     * Called by the GL thread for every frame. Actions run whenever a mode is installed, even
     * before GL is ready; the frame update waits for glReady.
     */
    @Override
    public void onDrawFrame(GL10 gl)
    {
        try
        {
            if (gameMode != null)
            {
                processActions();
                if (glReady)
                    updateFrame();
            }
        }
        catch (Exception exception)
        {
            analytics.reportError(getClass().getName(), "onDrawFrame", exception);
            GameMessenger.showError(handler);
        }
        catch (Error error)
        {
            analytics.reportError(getClass().getName(), "onDrawFrame", error);
            throw error;
        }
    }

    /**
     * Called when the surface size changes. The stored screen size is what updateSteering divides
     * by to split the screen into halves.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        try
        {
            if (renderer != null)
            {
                renderer.setScreenSize(new Vector2(width, height));
                renderer.setViewport(new Rect(0, 0, width, height));
            }
        }
        catch (Exception exception)
        {
            if (GameConfig.isDebug())
                exception.printStackTrace();
            analytics.reportError(getClass().getName(), "onSurfaceChanged", exception);
        }
    }

    /**
     * Called when a GL context is created, also after the previous one was lost. The engine and
     * screen renderer are rebuilt, and both previous indexes go back to -2 so the next
     * LevelLoadAction reloads the world and level into the new context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig)
    {
        try
        {
            createEngine();
            screenRenderer = new ScreenRenderer(appContext, renderer);
            glReady = true;
            prevWorldIndex = -2;
            prevLevelIndex = -2;
            // Raises this GL thread's priority to the display's.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
        }
        catch (Exception exception)
        {
            if (GameConfig.isDebug())
                exception.printStackTrace();
            analytics.reportError(getClass().getName(), "onSurfaceCreated", exception);
            GameMessenger.showError(handler);
            // If the engine could not be built, the renderer drops its GL objects and mode, so
            // later frames skip the update.
            releaseResources();
        }
        catch (Error error)
        {
            if (GameConfig.isDebug())
                error.printStackTrace();
            analytics.reportError(getClass().getName(), "onSurfaceCreated", error);
            GameMessenger.showError(handler);
            releaseResources();
            throw error;
        }
    }

    /**
     * Marks a pause as requested and lets the mode carry it out; most modes stop physics and queue
     * a PauseAction, RankingMode ends its replay, and DuelMode does nothing.
     */
    public void pauseGame()
    {
        if (gameState != GameState.PAUSED && gameMode != null)
        {
            pauseRequested = true;
            gameMode.pause();
        }
    }

    /**
     * Toggles the pause: a running game is paused; a paused game with a pending request finishes
     * the pause; a paused game without one shows the pause menu and marks the request, so the next
     * call resumes.
     */
    public void resumeGame()
    {
        switch (gameState)
        {
            case RUNNING:
                pauseGame();
                break;
            case PAUSED:
                if (pauseRequested)
                {
                    finishPause();
                    break;
                }
                if (gameMode != null)
                {
                    pauseRequested = true;
                    GameMessenger.showPauseMenu(handler, gameType, getWorld(), getLevel(), gameMode.getBikeType());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The level loader is started before the GL view resumes, so input is ready for the first
     * frames.
     */
    public void onResumeView(GLSurfaceView glSurface)
    {
        if (glSurface == null)
            throw new IllegalArgumentException("GL Surface cannot be null!");
        levelLoader.start();
        glSurface.onResume();
    }

    /**
     * Counts a try only for the level id this renderer was made or reset for, and only with a mode
     * installed.
     */
    public void onLevelEvent(int levelId)
    {
        if (gameMode != null && levelId == bikeLevelIndex)
            gameMode.addTry();
    }

    /**
     * Only a matching level id releases resources. The release is queued onto the GL thread so GL
     * objects are freed on the thread that owns them, and exceptions there are ignored.
     */
    public void onPauseView(GLSurfaceView glSurface, int levelId)
    {
        if (glSurface == null)
            throw new IllegalArgumentException("GL Surface cannot be null!");
        if (levelId == bikeLevelIndex)
        {
            glSurface.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        releaseResources();
                    }
                    catch (Exception exception)
                    {
                    }
                }
            });
        }
    }

    /**
     * Frees GL objects and the audio, unregisters a live duel from the connection and drops the
     * mode, handler and context. glReady is cleared first, so frames after this skip the update;
     * resetGame and a new start method are needed before the game can run again.
     */
    private void releaseResources()
    {
        glReady = false;
        if (screenRenderer != null)
        {
            screenRenderer.release();
            screenRenderer = null;
        }
        if (renderer != null)
        {
            renderer.release();
            renderer = null;
        }
        // Without this step, the duel connection would keep calling a mode that no longer runs.
        if (gameMode instanceof DuelListener && DuelManager.connection != null)
            DuelManager.connection.removeListener((DuelListener) gameMode);
        gameMode = null;
        handler = null;
        appContext = null;
        audio.release();
    }

    /**
     * Expects 1-based numbers; only the lower bound of the level is checked here, and
     * LevelLoadAction checks the upper bound against the world's level count.
     */
    private void validateLevel(int worldNumber, int levelNumber)
    {
        if (!WorldCatalog.isValidWorld(worldNumber))
            throw new IllegalArgumentException("Invalid world value: " + worldNumber);
        if (levelNumber <= 0)
            throw new IllegalArgumentException("Invalid level value: " + levelNumber);
    }

    /**
     * Restores the level's objects and flushes rankings, then queues a ContinueAction that calls
     * the mode's retry on a later frame. As queueAction drops duplicates of a class, several calls
     * before that frame lead to one retry.
     */
    public void endLevel(boolean success)
    {
        ObjectManager.getInstance().setObjects(level.getObjects());
        RankingManager.getInstance().flush();
        queueAction(new ContinueAction());
    }

    /**
     * Prepares the renderer for a new session. Queued actions are cleared so that stale loads
     * cannot run, both previous indexes are set to -2 to force a full reload, and glReady stays
     * false until onSurfaceCreated runs again. gameMode is kept; a start method is expected to
     * replace it.
     */
    public void resetGame(Context context, Handler handler, int levelId)
    {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null!");
        clearActions();
        appContext = context;
        this.handler = handler;
        gameState = GameState.WAITING_START;
        bikeLevelIndex = levelId;
        bike = null;
        bikeTracker = null;
        speedScale = 1.0F;
        worldIndex = -1;
        levelIndex = -1;
        prevWorldIndex = -2;
        prevLevelIndex = -2;
        crashTime = 0.0F;
        riderInput = Bike.BikeState.IDLE;
        glReady = false;
        bikes = null;
        bikeTypes = null;
        replayCursors = null;
    }

    /**
     * Forwards to the mode's skip, which in most modes ends the run through onFinish;
     * SinglePlayerMode throws.
     */
    public void stepForward()
    {
        gameMode.skip();
    }

    /**
     * Forwards directly to the mode's onFinish.
     */
    public void stepBack()
    {
        gameMode.onFinish();
    }

    /**
     * gameState is set before the mode starts, so DuelMode.start can put it back to WAITING_START
     * while the shared start time has not come.
     */
    public void startRunning()
    {
        try
        {
            gameState = GameState.RUNNING;
            gameMode.start();
        }
        catch (Exception exception)
        {
            ErrorReporter.getInstance().reportError(exception);
            GameMessenger.showError(handler);
        }
    }

    /**
     * Clears the request before the mode resumes and restarts the level loader; errors are
     * reported and shown instead of thrown.
     */
    public void finishPause()
    {
        try
        {
            pauseRequested = false;
            gameMode.resume();
            levelLoader.start();
        }
        catch (Exception exception)
        {
            ErrorReporter.getInstance().reportError(exception);
            GameMessenger.showError(handler);
        }
    }

    /**
     * The overlay helpers below do nothing while the screen renderer is absent, before the surface
     * exists or after a release.
     */
    public void refreshOverlay()
    {
        if (screenRenderer != null)
            screenRenderer.refresh();
    }

    public void setPaused(boolean paused)
    {
        if (screenRenderer != null)
            screenRenderer.setPaused(paused);
    }

    /**
     * Reports not paused when there is no screen renderer.
     */
    public boolean isPaused()
    {
        if (screenRenderer != null)
            return screenRenderer.isPaused();
        return false;
    }

    // Queues an action unless one of the same class is already pending
    private void queueAction(GameAction action)
    {
        if (action == null)
            return;
        Iterator<GameAction> iterator = pendingActions.iterator();
        Class<?> actionClass = action.getClass();
        boolean isQueued = false;
        while (iterator.hasNext())
        {
            // The loop goes over the whole queue; any pending action of the same class marks the
            // new one as a duplicate. A second LevelLoadAction with another target is therefore
            // dropped while the first still waits.
            if (iterator.next().getClass().equals(actionClass))
                isQueued = true;
        }
        if (!isQueued)
            pendingActions.add(action);
    }

    /**
     * Runs each pending action in order and removes it only after it has run. While an action
     * runs, its own class still counts as pending, so it cannot queue a copy of itself.
     */
    private void processActions()
    {
        Iterator<GameAction> iterator = pendingActions.iterator();
        while (iterator.hasNext())
        {
            iterator.next().run();
            iterator.remove();
        }
    }

    private void clearActions()
    {
        pendingActions.clear();
    }

    /**
     * The goal is reached only when the bike body is strictly right of and above the finish point.
     * Example: finish (100, 5) with the body at (100.1, 6) gives true; at (99, 6) or (101, 5) it
     * gives false.
     */
    private boolean isBikeAtGoal()
    {
        Vector2 position = scratchPoint;
        position.set(bike.getBodyPosition());
        Vector2 finish = level.getFinish();
        return position.x > finish.x && position.y > finish.y;
    }

    /**
     * Leaves a margin of 1 unit past the left and right bounds and 0.5 below the bottom, and has
     * no upper limit. Example: with left at 0, a body at x -1.2 is out while x -0.8 is still in.
     */
    private boolean isBikeOutOfBounds()
    {
        Vector2 position = scratchPoint;
        position.set(bike.getBodyPosition());
        levelBounds.set(level.getGeometry().getBounds());
        return position.x < levelBounds.left - 1.0F || position.x > levelBounds.right + 1.0F
                || position.y < levelBounds.bottom - 0.5F;
    }

    /**
     * True once physics time has passed 120 s, for example at 120.05 s; the modes stop recording
     * trajectory samples from then on.
     */
    private boolean isFrameRateTooHigh()
    {
        float time = getPhysics().getTime();
        return time > 120.0F || (int) (10.0F * time) > 1200;
    }

    /**
     * Builds the renderer with a black clear colour and a fresh camera. largeScreen needs both a
     * maximum texture size over 1024 and a display side over 1024: 2048 with a 1280x800 display
     * gives true, and 1024 with any display gives false.
     */
    private void createEngine()
    {
        renderer = new GLGraphicsRenderer();
        renderer.init();
        renderer.setClearColor(new Color(0.0F, 0.0F, 0.0F));
        Camera camera = new Camera();
        camera.init();
        renderer.setCamera(camera);
        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        largeScreen = renderer.getMaxTextureSize() > 1024 && (display.getWidth() > 1024 || display.getHeight() > 1024);
    }

    /**
     * Converts the 1-based numbers to zero-based indexes; autoPause false asks LevelLoadAction for
     * a full level setup.
     */
    private void startLevel(int world, int level)
    {
        validateLevel(world, level);
        queueAction(new LevelLoadAction(world - 1, level - 1, false));
    }

    /**
     * Reads the tilt and clamps x to -0.5..0.5; a reading of 0.8 becomes 0.5 and -0.7 becomes
     * -0.5.
     */
    private void steerBike()
    {
        levelLoader.readTilt(steering);
        if (steering.x > 0.5F)
            steering.x = 0.5F;
        else if (steering.x < -0.5F)
            steering.x = -0.5F;
    }

    /**
     * One frame of the game. The physics clock is updated first, then a running game steers,
     * handles crashes and finishes, and triggers objects; advance runs in every state but HELP, so
     * the camera and scene keep drawing while waiting or paused.
     */
    private void updateFrame()
    {
        if (gameState == GameState.HELP)
            return;
        getPhysics().update();
        // Frame delta used for the mode's step and advance and for the camera rates.
        float dt = getPhysics().getFrameDelta() / 1.0F;
        if (gameState == GameState.RUNNING)
        {
            steerBike();
            if (bike.isCrashed())
            {
                // onCrash runs only once 0.5 s of physics time has passed since crashTime. crashTime
                // is then pushed out, so it runs once per crash.
                if (getPhysics().getTime() - crashTime > 0.5F)
                {
                    gameMode.onCrash();
                    reportDeath();
                    crashTime = Float.MAX_VALUE;
                }
            }
            else
            {
                // Only a bike that has not crashed takes the rider's input, so a crashed bike
                // keeps the CRASHED state that updatePhysics gave it.
                bike.setState(riderInput);
            }
            // Ride stats are updated before the mode steps, so they are based on the state left by
            // the previous step.
            rideTracker.update(getPhysics().frontGrounded, getPhysics().rearGrounded, getPhysics().getTime(), bike);
            // Steps the mode, which for a playing run calls updatePhysics and may mark the bike as
            // crashed.
            gameMode.step(dt);
            // The finish check comes before the bounds check, so a bike that reached the goal is
            // never also reported as out of bounds.
            if (gameMode.isFinished())
            {
                gameMode.onFinish();
            }
            else if (!bike.isCrashed() && isBikeOutOfBounds())
            {
                // Leaving the bounds is reported at once, unlike a board hit, which waits 0.5 s;
                // crashTime is pushed out in the same way so the delayed path does not report it
                // again.
                gameMode.onCrash();
                reportDeath();
                crashTime = Float.MAX_VALUE;
            }
            // Level objects are checked against the bike body only while running; ObjectManager
            // decides per game type whether each one triggers.
            if (bike != null && level != null && level.getObjects() != null)
            {
                ObjectManager objectManager = ObjectManager.getInstance();
                for (LevelObject levelObject : level.getObjects())
                {
                    if (objectManager.shouldTrigger(bike.body.position, levelObject, gameType))
                        levelObject.trigger(gameType);
                }
            }
        }
        // Runs after any finish or crash handling, so the drawn frame already shows the new state.
        gameMode.advance(dt);
    }

    /**
     * Snapshot of the bike for a live duel ghost frame: a copy of the physics body, the accelerate
     * and brake flags from the bike state, and the clamped tilt.
     */
    private DuelFrame buildDuelState()
    {
        DuelFrame state = new DuelFrame();
        state.body = bike.copyPhysicsBody();
        state.accelerating = Bike.BikeState.ACCELERATING == bike.getState();
        state.braking = Bike.BikeState.BRAKING == bike.getState();
        state.tilt = steering.x;
        state.flipped = bike.physicsBody.getCount() == 2;
        return state;
    }

    /**
     * Picks the segments to test, steps the physics with the current input and lean, then checks
     * the new body against each segment. The first hit plays the crash sound, marks the bike as
     * crashed and stores the physics time, which updateFrame reports 0.5 s later.
     */
    private void updatePhysics(float dt)
    {
        float physicsDelta = getPhysics().getStepDelta();
        // With culling on, only segments overlapping the bike's bounds are tested; otherwise the
        // level's whole geometry is used.
        if (GameConfig.isCullingEnabled())
        {
            bike.getBounds(levelBoundsCopy);
            level.getGeometry().collectIntersecting(levelBoundsCopy, levelRects);
        }
        else
        {
            levelRects = level.getGeometry();
        }
        int blocks = levelRects.getSegmentCount();
        bike.physicsBody = bikeTracker.simulate(bike.physicsBody, bike.getState() == Bike.BikeState.ACCELERATING,
                bike.getState() == Bike.BikeState.BRAKING, steering.x);
        for (int i = 0; i < blocks; i++)
        {
            if (bike.hitsBoard(levelRects.getSegment(i)))
            {
                audio.playCrash();
                bike.setState(Bike.BikeState.CRASHED);
                crashTime = getPhysics().getTime();
                break;
            }
        }
        float target = !getPhysics().rearGrounded && !getPhysics().frontGrounded ? 0.0F : 1.0F;
        // Eases speedScale toward the target at a rate of 3 per second. Example: speedScale 1,
        // target 0 (in the air), physicsDelta 0.01 gives 1 + (0 - 1) * 3 * 0.01 = 0.97.
        speedScale += (target - speedScale) * 3.0F * physicsDelta;
    }

    /**
     * Stores the new point, keeping the previous one in lastTouchPoint, and picks the input by
     * screen half. Example: width 1080 with x 540 gives 0.5, which brakes, and x 600 accelerates.
     * Without a renderer, or while paused, input goes idle.
     */
    private void updateSteering(float x, float y)
    {
        lastTouchPoint.set(touchPoint);
        touchPoint.set(x, y);
        if (renderer != null && gameState != GameState.PAUSED)
        {
            if (touchPoint.x / renderer.getScreenSize().x <= 0.5F)
                riderInput = Bike.BikeState.BRAKING;
            else
                riderInput = Bike.BikeState.ACCELERATING;
        }
        else
        {
            riderInput = Bike.BikeState.IDLE;
        }
    }

    /**
     * Moves the camera toward the target bike using its centre and velocity. followRate is 6 while
     * running when dt is under 1/6 s; otherwise 1/dt, so followRate * dt is 1. Example: dt 0.25
     * while running gives 4, and dt 0.5 while not running gives 2. A null target throws only in
     * debug builds and is ignored otherwise.
     */
    private void stepBikeSimulation(float dt, Bike target)
    {
        if (target == null)
        {
            if (GameConfig.isDebug())
                throw new IllegalArgumentException("Bike cannot be null!");
            return;
        }
        float followRate;
        float zoomRate;
        if (gameState == GameState.RUNNING)
        {
            followRate = dt < 0.16666667F ? 6.0F : 1.0F / dt;
            zoomRate = 2.0F;
        }
        else
        {
            followRate = dt < 0.25F ? 4.0F : 1.0F / dt;
            zoomRate = 4.0F;
        }
        int world = getWorld();
        int levelNumber = getLevel();
        float cameraBias;
        // Camera bias per 1-based world and level: a few levels of worlds 3 and 10 get their own
        // values, and all others use 0.9.
        if (world == 3 && levelNumber == 3)
            cameraBias = 0.09F;
        else if (world == 10 && (levelNumber == 1 || levelNumber == 2))
            cameraBias = 0.29F;
        else if (world == 10 && levelNumber == 4)
            cameraBias = 0.49F;
        else if (world == 10 && levelNumber == 5)
            cameraBias = 0.59F;
        else if (world == 10 && levelNumber == 6)
            cameraBias = 0.49F;
        else if (world == 10 && levelNumber == 7)
            cameraBias = 0.29F;
        else if (world == 10 && levelNumber == 8)
            cameraBias = 0.09F;
        else
            cameraBias = 0.9F;
        screenRenderer.updateCamera(target.getCenter(), target.getVelocity(), cameraBias, dt, followRate, zoomRate);
    }

    /**
     * Loads the sounds for the new session whenever a start method installs a mode.
     */
    private void notifyLevelChange()
    {
        if (audio != null)
            audio.load(appContext);
    }

    /**
     * Counts a death for the achievements. worldIndex is zero-based, so 998 is world 999, the
     * world that the single player code treats specially elsewhere; a speed above 90.25 at the
     * crash also counts towards the high speed achievement.
     */
    private void reportDeath()
    {
        AchievementManager achievements = AchievementManager.getInstance(appContext);
        achievements.increment("AchievDieXTimes");
        if (worldIndex == 998)
            achievements.increment("AchievUserCreatedLevel");
        if (rideTracker != null && rideTracker.getSpeed() > 90.25F)
            achievements.increment("AchievHighSpeed");
    }

    /**
     * Commits the objects collected in the level and stores the easter egg count as achievement
     * progress. Tournaments skip this, and the commit's flag is true only for plain single player.
     */
    private void loadTutorialProgress(GameType type)
    {
        if (type != GameType.TOURNAMENT)
        {
            ObjectManager objectManager = ObjectManager.getInstance();
            objectManager.commit(level.getObjects(), type == GameType.SINGLE_PLAYER);
            AchievementManager.getInstance(appContext)
                    .setProgress("AchievEasterEggs", objectManager.count(LevelObject.Kind.EASTER_EGG));
        }
    }

    /**
     * Builds a bike that is not a ghost.
     */
    private Bike createBike(Bike.BikeType bikeType, Vector2 initialPos)
    {
        return createBike(bikeType, initialPos, false);
    }

    /**
     * Festival bikes are built from FestManager's definitions, except for ghosts, which use
     * Bike.createFest. A missing definition gives a regular bike, and a definition that builds
     * nothing also resets the player's selected bike to regular.
     */
    private Bike createBike(Bike.BikeType bikeType, Vector2 initialPos, boolean isGhost)
    {
        Bike newBike;
        if (bikeType.isFestival())
        {
            if (isGhost)
                return Bike.createFest(bikeType, initialPos);
            Map<Bike.BikeType, FestBikeLevel.FestDefinition> garage = FestManager.getInstance().getBikeDefinitions();
            if (garage.get(bikeType) != null)
            {
                newBike = garage.get(bikeType).buildBike();
                if (newBike != null)
                {
                    // Bikes from a festival definition are not placed by the build, so they are
                    // moved to the start here.
                    newBike.reset(initialPos);
                }
                else
                {
                    gameProgress.setSelectedBike(Bike.BikeType.REGULAR);
                    newBike = Bike.create(Bike.BikeType.REGULAR, initialPos);
                }
            }
            else
            {
                newBike = Bike.create(Bike.BikeType.REGULAR, initialPos);
            }
        }
        else
        {
            newBike = Bike.create(bikeType, initialPos);
        }
        return newBike;
    }

    /**
     * True on world 1 level 1 while tutorialStep is 0, and on any level when attempt is 4; once
     * tutorialStep passes 3 it is always false. Example: world 2 level 5 with attempt 4 and
     * tutorialStep 1 gives true, and the same with tutorialStep 4 gives false. SinglePlayerMode
     * passes its retry counter as attempt.
     */
    private boolean isTutorialStep(int worldNumber, int levelNumber, int attempt)
    {
        boolean result = worldNumber == 1 && levelNumber == 1 && tutorialStep == 0;
        if (!result && attempt == 4)
            result = true;
        return tutorialStep > 3 ? false : result;
    }

    /**
     * Reads stored tutorial progress, 0 when none is stored.
     */
    private void loadTutorialProgress()
    {
        tutorialStep = appContext.getSharedPreferences("com.dorrevo.bikerace.perf", 0).getInt("tutorial", 0);
    }

    /**
     * Advances and stores the tutorial step; PrefsCommitter.commit runs after apply for the same
     * preferences.
     */
    public void advanceTutorial()
    {
        tutorialStep++;
        SharedPreferences prefs = appContext.getSharedPreferences("com.dorrevo.bikerace.perf", 0);
        prefs.edit().putInt("tutorial", tutorialStep).apply();
        PrefsCommitter.commit(prefs);
    }

    /**
     * Per-run trick and speed stats, updated every running frame and reset by LevelLoadAction.
     * Counters keyed by game can also be stored in preferences, and without a context every save
     * does nothing and every load returns -1 or 0.
     */
    private static class RideTracker
    {
        /**
         * Rotation accumulated from the bike angle without wrapping, kept within one turn of zero
         * by the checks in update.
         */
        private float steerAngle;
        private int lapCount;
        private int flipCount;
        /**
         * Starts true on reset and becomes false the first time update sees the rear wheel
         * grounded after 1 s; getWheelies reports 1 while it is still true.
         */
        private boolean onGround;
        private float speed;
        private SharedPreferences prefs = null;

        public RideTracker(Context context)
        {
            if (context != null)
                prefs = context.getSharedPreferences("com.dorrevo.bikerace.instr", 0);
            reset();
        }

        /**
         * Called once per running frame with the wheel contacts, the physics time and the bike.
         */
        public void update(boolean frontGrounded, boolean rearGrounded, float time, Bike bike)
        {
            if (rearGrounded && time > 1.0F)
                onGround = false;
            float steerDelta = bike.getAngleRadians() - steerAngle;
            // Wraps the rotation change into the range -π to π before adding it, so steerAngle
            // follows the bike smoothly instead of jumping when getAngleRadians wraps. Example:
            // steerAngle 6.0 and rotation 0.1 give a delta of -5.9. round(-5.9 / 2π) is -1, so
            // 0.383 is added and steerAngle becomes 6.383, which passes 2π below.
            steerAngle += steerDelta - Math.round(steerDelta / 6.2831855F) * 6.2831855F;
            // A full turn past 2π in the positive direction counts in flipCount, one past -2π
            // counts in lapCount, and a full turn is taken off each time, so each complete
            // rotation is counted once.
            if (steerAngle > 6.2831855F)
            {
                flipCount++;
                steerAngle -= 6.2831855F;
            }
            else if (steerAngle < -6.2831855F)
            {
                lapCount++;
                steerAngle += 6.2831855F;
            }
            // Speed is the length of the bike's velocity, read by reportDeath and the high speed
            // achievement.
            speed = bike.getVelocity().length();
        }

        public void reset()
        {
            steerAngle = 0.0F;
            lapCount = 0;
            flipCount = 0;
            onGround = true;
            speed = 0.0F;
        }

        public int getBackFlips()
        {
            return flipCount;
        }

        public int getFrontFlips()
        {
            return lapCount;
        }

        public int getWheelies()
        {
            return onGround ? 1 : 0;
        }

        public float getSpeed()
        {
            return speed;
        }

        /**
         * Stores an integer counter under the given key; it does nothing without preferences.
         */
        public void saveCounter(String counterName, int value)
        {
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(counterName, value);
                editor.apply();
                PrefsCommitter.commit(prefs);
            }
        }

        /**
         * Returns -1 when the key is missing or there are no preferences.
         */
        public int loadCounter(String counterName)
        {
            if (prefs != null)
                return prefs.getInt(counterName, -1);
            return -1;
        }

        /**
         * Stores the current flipCount under "MBF_" plus the given name, so a later watch of the
         * same game can read it back.
         */
        public void saveMbfCounter(String levelName)
        {
            if (prefs != null)
            {
                prefs.edit().putInt("MBF_" + levelName, flipCount).apply();
                PrefsCommitter.commit(prefs);
            }
        }

        // Reads the stored counter and clears it
        public int takeMbfCounter(String levelName)
        {
            int lastFlipCount;
            if (prefs != null)
            {
                lastFlipCount = prefs.getInt("MBF_" + levelName, 0);
                prefs.edit().putInt("MBF_" + levelName, 0).apply();
                PrefsCommitter.commit(prefs);
            }
            else
            {
                lastFlipCount = 0;
            }
            return lastFlipCount;
        }
    }

    /**
     * Live duel against a ghost streamed through DuelClient. When built from a DuelMatchDetails, it
     * replays both recorded runs instead.
     */
    private class DuelMode implements GameMode, DuelListener
    {
        /**
         * Cleared whenever the duel ends or crashes.
         */
        private Runnable pendingStart;
        /**
         * Drives the opponent ghost bike in bikeSlots[0], from streamed frames in a live duel or
         * from recorded events in a replay.
         */
        private GhostBot opponentBot;
        /**
         * Drives the player's own bike during a replay only.
         */
        private GhostBot playerBot;
        /**
         * True when replaying a finished duel from DuelMatchDetails, false for a live duel.
         */
        private boolean localRace = false;
        /**
         * Replay length in physics time; isFinished ends a duel replay once it is reached.
         */
        private float timeLimit = 0.0F;
        /**
         * Set by onFinish and onCrash; stops physics updates in a live duel and makes sure the
         * finish message is sent once.
         */
        private boolean finished = false;
        private boolean crashed = false;
        /**
         * Scheduled end time from onTimeout, -1 until the first timeout notice.
         */
        private double timeoutSeconds = -1.0;
        /**
         * Level id sent in the finish message of a live duel.
         */
        private String levelId = "";
        private int bikeLevel = 0;
        private int duelLevel;
        /**
         * Shared with the opponent GhostBot; reset with the physics in setupLevel.
         */
        private PhysicsSnapshot stateSnapshot;
        /**
         * One slot holding the opponent ghost bike.
         */
        private Bike[] bikeSlots;
        private DuelMatchDetails details;
        private DuelMatch duelData;
        /**
         * Records the player's frames in a live duel for the finish message; null in replays.
         */
        private GhostRecorder ghostSender;
        private DuelClient duelEngine;
        /**
         * Runs the timeout callbacks; endMatch clears it and sets it to null, so later timeout
         * notices are ignored.
         */
        private Handler timerHandler;

        /**
         * Replay constructor: no listener is registered, and the replay length is the slower of
         * the two best times plus 1 s, capped at 120 s. Example: player 30.2 and opponent 31.5
         * give 32.5.
         */
        public DuelMode(int physicsVersion, DuelMatchDetails replay)
        {
            localRace = true;
            duelLevel = physicsVersion;
            stateSnapshot = new PhysicsSnapshot(Physics.getTimeStep(physicsVersion));
            bikeSlots = new Bike[1];
            details = replay;
            // The replay is also stored as duelData, so DuelMatchDetails is a DuelMatch and getWorldId
            // and getLevelId work in both kinds of duel.
            duelData = details;
            ghostSender = null;
            DuelManager.init();
            duelEngine = DuelManager.client;
            finished = false;
            crashed = false;
            timerHandler = new Handler();
            timeLimit = replay.getPlayerBestTime();
            if (replay.getOpponentBestTime() > timeLimit)
                timeLimit = replay.getOpponentBestTime();
            timeLimit = Math.min(timeLimit + 1.0F, 120.0F);
        }

        /**
         * Live constructor: builds the frame recorder for the match and registers this mode with
         * the duel connection so onResult, onTimeout and onDisconnect reach it; onResult and
         * releaseResources remove it again.
         */
        public DuelMode(int physicsVersion, boolean isPlayerIntro, DuelMatch match)
        {
            localRace = false;
            duelLevel = physicsVersion;
            float fixedStep = Physics.getTimeStep(physicsVersion);
            stateSnapshot = new PhysicsSnapshot(fixedStep);
            bikeSlots = new Bike[1];
            duelData = match;
            DuelManager.init();
            DuelClient client = DuelManager.client;
            ghostSender = new GhostRecorder(client, match);
            DuelManager.init();
            duelEngine = DuelManager.client;
            DuelManager.init();
            DuelManager.connection.addListener(this);
            finished = false;
            crashed = false;
            timerHandler = new Handler();
            levelId = duelData.getLevel().getId();
            DuelManager.init();
            // Bike level sent in the finish message; setupPlayer reads the same value for the duel
            // physics.
            bikeLevel = DuelManager.getInstance().getBikeLevel();
        }

        /**
         * Ends the match from any path: stops audio, calls retry (which marks the run as crashed
         * and, in a live duel not yet finished, sends the finish message), cancels pending
         * timeouts and pauses the game.
         */
        public void endMatch()
        {
            audio.stopAll();
            retry();
            pendingStart = null;
            if (timerHandler != null)
                timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
            gameState = GameState.PAUSED;
        }

        /**
         * A duel replay ends after the replay length; any other duel ends at the goal.
         */
        @Override
        public boolean isFinished()
        {
            if (gameType == GameType.DUEL_REPLAY)
                return getPhysics().getTime() >= timeLimit;
            return isBikeAtGoal();
        }

        /**
         * The camera follows the opponent ghost once the player has crashed, reached the goal or
         * finished, and during a replay the player lost; otherwise it follows the player. The
         * level and both bikes are then drawn.
         */
        @Override
        public void advance(float dt)
        {
            Bike current = bike;
            Bike target = bike.isCrashed() || isBikeAtGoal() || finished
                    || localRace && details.getOutcome() == DuelResult.Outcome.LOST ? bikeSlots[0] : current;
            stepBikeSimulation(dt, target);
            screenRenderer.drawDuel(level, bike, bikeSlots);
        }

        /**
         * A replay shows its stored result and ends the match; a live duel sends its finish
         * message only on the first finish, as the flag is set after the check.
         */
        @Override
        public void onFinish()
        {
            audio.stopAll();
            pendingStart = null;
            if (localRace)
            {
                GameMessenger.showDuelReplayResult(handler, details.getLevel().getId(), details.getPlayerName(),
                        details.getOpponentName(), details.getOpponentId(), details.getPlayerStartTime(),
                        details.getPlayerScore(), details.getOpponentScore(), details.getRewardCoins(),
                        details.getOpponentStartTime());
                endMatch();
            }
            else if (!finished)
            {
                sendFinishRace();
            }
            finished = true;
        }

        /**
         * Sends the live result to the duel server. finalTime stays -1 when the bike crashed and
         * is the physics time otherwise; elapsed is the physics time, or -1 without physics. The
         * recorded frames go with it, or an empty value with an error report when there is no
         * recorder.
         */
        private void sendFinishRace()
        {
            Physics physics = bikeTracker;
            float finalTime = -1.0F;
            float elapsed;
            if (physics != null)
                elapsed = bikeTracker.getTime();
            else
                elapsed = -1.0F;
            if (bike != null && bike.getState() != Bike.BikeState.CRASHED && !crashed)
                finalTime = elapsed;
            JSONObject msgContent = new JSONObject();
            try
            {
                msgContent.put("levelId", levelId);
                msgContent.put("finalTime", finalTime);
                msgContent.put("elapsedTime", elapsed);
                msgContent.put("bikeLevel", bikeLevel);
                if (ghostSender != null)
                {
                    msgContent.put("frames", ghostSender.getFrames());
                }
                else
                {
                    msgContent.put("frames", "");
                    ErrorReporter.getInstance().reportError(getClass().getName(), "DuelEndMatch->sendFinishRaceMessage",
                            new Exception("ghostSender is NULL"));
                }
                DuelManager.init();
                DuelManager.connection.send("b", "game.gameHandler.finishRace", msgContent, null);
            }
            catch (Exception exception)
            {
                ErrorReporter.getInstance().reportError(getClass().getName(), "DuelEndMatch->sendFinishRaceMessage",
                        exception);
            }
        }

        /**
         * The first crash or end marks the bike and mode as crashed and, in a live duel, sends the
         * finish message; audio stops and finished is set on every call.
         */
        @Override
        public void onCrash()
        {
            if (!finished)
            {
                if (bike != null)
                    bike.setState(Bike.BikeState.CRASHED);
                crashed = true;
                pendingStart = null;
                if (!localRace)
                    sendFinishRace();
            }
            audio.stopAll();
            finished = true;
        }

        /**
         * The player is built first because a live duel's setupPlayer replaces bikeTracker, so the
         * reset below resets the new physics object; the ghost snapshot is reset with it. A
         * reload-only call changes nothing.
         */
        @Override
        public void setupLevel(boolean reloadOnly)
        {
            if (!reloadOnly)
            {
                setupPlayer(level);
                setupGhost(level);
                getPhysics().reset();
                stateSnapshot.reset();
            }
        }

        @Override
        public void showIntro()
        {
            // Shown only before the race starts; a replay adds its own intro on top of the start
            // message.
            if (gameState == GameState.WAITING_START)
            {
                GameMessenger.showStartMessage(handler, "", -1.0F, gameType == GameType.SINGLE_PLAYER, false, null,
                        false, false);
                if (localRace)
                    GameMessenger.showDuelReplayIntro(handler);
            }
        }

        @Override
        public boolean nextLevel()
        {
            // Duels have no next level: debug builds throw and other builds return false.
            if (GameConfig.isDebug())
                throw new RuntimeException("Invalid opertion for multi player mode");
            return false;
        }

        /**
         * A retry ends the duel run as a crash.
         */
        @Override
        public void retry()
        {
            onCrash();
        }

        /**
         * Replay: the physics clock advances in replay steps and the player bike follows its
         * recorded frames until it crashes, reaches the goal or runs out of frames. Live: physics
         * runs until finished and ghost frames are recorded. In both, the opponent ghost follows
         * its frames.
         */
        @Override
        public void step(float dt)
        {
            if (localRace)
            {
                getPhysics().stepReplay();
                if (!bike.isCrashed() && !playerBot.isDone(getPhysics().getTime()) && !isBikeAtGoal() && !finished)
                {
                    ParticleGroup state = playerBot.getState(Math.max(0.0, getPhysics().getElapsed()));
                    bike.attachPhysicsBody(state);
                }
            }
            else
            {
                // Elapsed time in tenths of a second; 1.27 s gives 12.
                int tenths = (int) (getPhysics().getElapsed() * 10.0);
                if (!finished)
                {
                    audio.updateEngine(bike, getPhysics().frontGrounded, dt);
                    updatePhysics(dt);
                }
                // Records one ghost frame per tenth of a second
                if (!bike.isCrashed() && (tenths == 0 || tenths != GameRenderer.lastTenthSecond))
                {
                    DuelFrame frame = buildDuelState();
                    ghostSender.addFrame(frame, bike.getType(), 0, getPhysics().getElapsed());
                }
                GameRenderer.lastTenthSecond = tenths;
            }
            ParticleGroup opponentState = opponentBot.getState(Math.max(0.0, getPhysics().getElapsed()));
            if (opponentState != null)
            {
                bikeSlots[0].attachPhysicsBody(opponentState);
                // The opponent counts as finished when its state has no first particle, or when
                // that particle is right of and above the finish point, as in isBikeAtGoal.
                opponentBot.reachedFinish = opponentState.getFirstParticle() == null
                        || opponentState.getFirstParticle().position.x > level.getFinish().x
                        && opponentState.getFirstParticle().position.y > level.getFinish().y;
            }
        }

        /**
         * Skipping ends the duel run as a finish.
         */
        @Override
        public void skip()
        {
            onFinish();
        }

        /**
         * A live duel keeps waiting until the shared start time; startDuel's poll switches to
         * RUNNING once it comes. Replays run at once.
         */
        @Override
        public void start()
        {
            if (!hasReachedStart(startTime) && !localRace)
                gameState = GameState.WAITING_START;
            else
                gameState = GameState.RUNNING;
        }

        /**
         * Shows the resume prompt after a pause, or the plain start prompt while still waiting.
         */
        @Override
        public void resume()
        {
            if (gameState != GameState.WAITING_START)
                GameMessenger.showStartMessage(handler, " Touch to resume ", -1.0F,
                        gameType == GameType.SINGLE_PLAYER);
            else
                GameMessenger.showStartMessage(handler, null, -1.0F, gameType == GameType.SINGLE_PLAYER);
        }

        /**
         * Builds the opponent ghost at the level start. A replay drives it from the opponent's
         * recorded events with a red duel bike; a live duel drives it from the duel client's
         * stream.
         */
        private void setupGhost(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            Bike.BikeType[] types = getGhostBikeTypes();
            if (types != null)
            {
                bikeSlots[0] = createBike(types[0], currentLevel.getStart(), true);
                bikeSlots[0].reset(currentLevel.getStart());
                if (localRace)
                {
                    List<GhostFrame> ghostFrames = ensureFrames(details.getOpponentEvents(), bikeSlots[0], false);
                    opponentBot = new GhostBot(ghostFrames, Bike.BikeType.DUEL_RED, details.getPhysicsVersion(),
                            stateSnapshot, details.getOpponentStartTime(), details.getOpponentBestTime(),
                            currentLevel.getGeometry());
                }
                else
                {
                    DuelManager.init();
                    DuelClient client = DuelManager.client;
                    opponentBot = new GhostBot(client, stateSnapshot, duelLevel, currentLevel.getGeometry());
                }
            }
        }

        // Falls back to a single starting frame when no frames were received
        public List<GhostFrame> ensureFrames(List<GhostFrame> ghostFrames, Bike startBike, boolean isPlayer)
        {
            // The single frame uses the bike's body at time 0 with no input, a blue duel bike for
            // the player and red for the opponent.
            if (ghostFrames == null)
            {
                GhostFrame firstFrame = new GhostFrame().build(
                        new DuelFrame(startBike.physicsBody, false, false, false, 0.0F),
                        isPlayer ? Bike.BikeType.DUEL_BLUE : Bike.BikeType.DUEL_RED, 1, 0.0, 0.0);
                List<GhostFrame> frames = new ArrayList<>();
                frames.add(firstFrame);
                ghostFrames = frames;
            }
            return ghostFrames;
        }

        /**
         * Builds the player bike at the level start. A replay gets its own snapshot and bot with
         * the player's physics version; a live duel replaces bikeTracker with physics at the duel
         * bike level, so getPhysics returns it from now on.
         */
        private void setupPlayer(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            Bike.BikeType bikeType = getBikeType();
            bike = createBike(bikeType, currentLevel.getStart(), false);
            bike.reset(currentLevel.getStart());
            speedScale = 1.0F;
            if (localRace)
            {
                PhysicsSnapshot playerSnapshot = new PhysicsSnapshot(
                        Physics.getTimeStep(details.getPlayerPhysicsVersion()));
                playerSnapshot.reset();
                playerBot = new GhostBot(ensureFrames(details.getPlayerEvents(), bike, true), Bike.BikeType.DUEL_BLUE,
                        details.getPlayerPhysicsVersion(), playerSnapshot, details.getPlayerStartTime(),
                        details.getPlayerBestTime(), currentLevel.getGeometry());
            }
            else
            {
                int physicsLevel = DuelManager.getInstance().getBikeLevel();
                DebugLog.logDebug("PHYSICS", "bike level: " + physicsLevel);
                bikeTracker = new Physics(bike, physicsLevel);
            }
        }

        /**
         * The player always rides the blue duel bike.
         */
        @Override
        public Bike.BikeType getBikeType()
        {
            return Bike.BikeType.DUEL_BLUE;
        }

        /**
         * The opponent always rides the red duel bike.
         */
        @Override
        public Bike.BikeType[] getGhostBikeTypes()
        {
            return new Bike.BikeType[]{Bike.BikeType.DUEL_RED};
        }

        /**
         * Always throws; restartMode must not be called during a duel.
         */
        @Override
        public void saveBikeChoice()
        {
            throw new RuntimeException("Invalid opertion for multi player mode");
        }

        /**
         * The match level's levelId is the world number, and its phase the level number, as
         * startDuel passed them.
         */
        @Override
        public int getWorldId()
        {
            return duelData.getLevel().levelId;
        }

        @Override
        public int getLevelId()
        {
            return duelData.getLevel().phase;
        }

        /**
         * A lost connection ends the match.
         */
        @Override
        public void onDisconnect()
        {
            endMatch();
        }

        /**
         * Stores the final result for other code to read, ends the match and unregisters this mode
         * from the connection.
         */
        @Override
        public void onResult(DuelResult result)
        {
            endMatch();
            DuelManager.init();
            DuelManager.lastResult = result;
            DuelManager.init();
            DuelManager.connection.removeListener(this);
        }

        @Override
        public void onTimeout(double endTime)
        {
            double now = TimeUtils.realtimeMillis();
            // endTime is in seconds, while TimeUtils.realtimeMillis() is divided by 1000, so now is in
            // milliseconds. Example: endTime 1000.0 and now 995000 leave 5.0 s and set a 5000 ms
            // timer.
            double remaining = endTime - now / 1000.0;
            // timerHandler is null after endMatch, so timeout notices that come after the match
            // ended are ignored.
            if (timerHandler != null)
            {
                // The first timeout notice schedules endMatch; a later one with an earlier endTime
                // moves it. timeoutSeconds holds the scheduled endTime, -1 until the first.
                if (timeoutSeconds < 0.0)
                {
                    double delayMs = 1000.0 * remaining;
                    DebugLog.logDebug("TIMEOUT", "GAME WILL END IN " + delayMs + "ms");
                    timeoutSeconds = endTime;
                    timerHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            endMatch();
                        }
                    }, (long) delayMs);
                }
                else
                {
                    double previous = timeoutSeconds;
                    // A notice with the same or a later end time leaves the scheduled end as it
                    // is.
                    if (endTime < previous)
                    {
                        DebugLog.logDebug("TIMEOUT", "GAME WILL NOW END IN " + remaining * 1000.0 + "ms");
                        timeoutSeconds = endTime;
                        timerHandler.removeCallbacksAndMessages(null);
                        timerHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                endMatch();
                            }
                        }, (long) (remaining * 1000.0));
                    }
                }
            }
        }

        @Override
        public String getPlayerName()
        {
            return null;
        }

        @Override
        public PlayMode getRaceState()
        {
            return null;
        }

        @Override
        public int getTryNumber()
        {
            return 0;
        }

        @Override
        public void onLevelChanged()
        {
        }

        @Override
        public void pause()
        {
        }

        @Override
        public void addTry()
        {
        }
    }

    /**
     * Runs a tournament race, practice or replay against the recorded runs of other entrants. Race
     * tries are limited to the bike variant plus one; the longest crashed run is kept, and the
     * player's result goes to the JoinListener on a background thread.
     */
    private class TournamentMode implements GameMode
    {
        /**
         * Bike the camera follows in a replay, chosen in setupGhosts.
         */
        private Bike bikeRef;
        /**
         * Ghost bikes of the other entrants, paired index by index with cursors.
         */
        private Bike[] bikeSlots = null;
        private ReplayCursor[] cursors = null;
        /**
         * Records the current run; every access is synchronized on it.
         */
        private TrajectoryRecorder trajectory = new TrajectoryRecorder();
        private int tryNumber;
        /**
         * Longest physics time of a crashed run this session, -1 when none.
         */
        private float bestTimeSoFar;
        /**
         * Path of the longest crashed run, submitted when tries run out.
         */
        private RecordedPath recordedPath;
        /**
         * Set once a path has been stored for the current run, so retry does not store it again.
         */
        private boolean recordedFlag;
        /**
         * True while the replay camera should follow the player's own entry instead of another
         * entrant.
         */
        private boolean usedFirst;
        /**
         * Index of the entrant whose time decided the replay length.
         */
        private int bikeIndex;
        /**
         * Replay length: the chosen time plus 1 s, capped at 120 s.
         */
        private float endTime;
        private JoinListener callback;
        private FestTournamentRecord record;
        /**
         * Bike types of the other entrants, also given out as the ghost bike types.
         */
        private Bike.BikeType[] bikeTypeSlots;

        /**
         * Splits the entries into the current player and the others, chooses the replay length,
         * places the player's own entry in the renderer's own bike slot and builds a ghost cursor
         * for each other entrant.
         */
        public TournamentMode(JoinListener callback, int tryNumber, FestTournamentRecord race)
        {
            this.tryNumber = 0;
            bestTimeSoFar = -1.0F;
            recordedPath = null;
            recordedFlag = false;
            boolean noPositiveTime = true;
            usedFirst = true;
            bikeIndex = 0;
            endTime = 0.0F;
            if (callback == null)
                throw new IllegalArgumentException("Callback cannot be null!");
            if (tryNumber < 0)
                throw new IllegalArgumentException("TryNumber cannot be negative!");
            if (race == null)
                throw new IllegalArgumentException("Tourdat cannot be null!");
            this.callback = callback;
            this.tryNumber = tryNumber;
            record = race;
            List<Ghost> otherPlayers = new ArrayList<>();
            Ghost[] players = race.getItems();
            Ghost currentPlayer = null;
            for (int i = 0; i < players.length; i++)
            {
                Ghost player = players[i];
                if (player.isCurrentPlayer())
                    currentPlayer = player;
                else
                    otherPlayers.add(player);
            }
            usedFirst = true;
            // The player's own positive time becomes the starting replay length.
            if (currentPlayer != null && currentPlayer.getTime() > 0.0F)
            {
                endTime = currentPlayer.getTime();
                noPositiveTime = false;
            }
            else
            {
                endTime = 0.0F;
            }
            // Replay length follows the best finished time, or the longest crash time if nobody finished
            for (int i = 0; i < otherPlayers.size(); i++)
            {
                // Example: player 40 s, others 35 and -50 gives 35, as a crash is ignored once any
                // positive time exists; with no player time and others -20 and -30 it gives 30
                // from the second entrant. Either way endTime then gets 1 s added.
                Ghost player = otherPlayers.get(i);
                if (player != null)
                {
                    float playerTime = player.getTime();
                    if (playerTime < 0.0F && noPositiveTime)
                    {
                        float absoluteTime = Math.abs(playerTime);
                        if (absoluteTime > endTime)
                        {
                            endTime = absoluteTime;
                            bikeIndex = i;
                            usedFirst = false;
                        }
                    }
                    else if (playerTime > 0.0F && (noPositiveTime || playerTime < endTime))
                    {
                        endTime = playerTime;
                        bikeIndex = i;
                        usedFirst = false;
                        noPositiveTime = false;
                    }
                }
            }
            endTime = Math.min(endTime + 1.0F, 120.0F);
            // The player's own earlier entry, if there is one, goes into the renderer's bikeTypes
            // and replayCursors.
            setTournamentEntry(currentPlayer);
            bikeTypeSlots = new Bike.BikeType[otherPlayers.size()];
            for (int i = 0; i < bikeTypeSlots.length; i++)
                bikeTypeSlots[i] = otherPlayers.get(i).getBikeType();
            cursors = new ReplayCursor[otherPlayers.size()];
            for (int i = 0; i < cursors.length; i++)
                cursors[i] = new ReplayCursor(new RecordedPath(otherPlayers.get(i).getSamples()),
                        otherPlayers.get(i).getTime());
        }

        /**
         * Replays end at the chosen length; races and practice end at the goal.
         */
        @Override
        public boolean isFinished()
        {
            if (gameType == GameType.TOURNAMENT_REPLAY)
                return getPhysics().getTime() >= endTime;
            return isBikeAtGoal();
        }

        /**
         * The number of tries is the bike variant plus one. Example: variant 2 with tryNumber 1
         * shows 3 - 1 = 2 tries left. Races and practice follow the player, replays follow
         * bikeRef.
         */
        @Override
        public void advance(float dt)
        {
            int activeTries = bike.getVariant() + 1;
            switch (gameType)
            {
                case TOURNAMENT:
                    stepBikeSimulation(dt, bike);
                    screenRenderer.drawTournament(level, bike, bikes, bikeSlots, Math.max(0, activeTries - tryNumber),
                            activeTries);
                    break;
                case TOURNAMENT_PRACTICE:
                    stepBikeSimulation(dt, bike);
                    screenRenderer.drawTournamentPractice(level, bike, bikes, bikeSlots);
                    break;
                case TOURNAMENT_REPLAY:
                    stepBikeSimulation(dt, bikeRef);
                    screenRenderer.drawTournamentReplay(level, bikes, bikeSlots);
                    break;
                default:
                    break;
            }
        }

        /**
         * Pauses the game and ends per type: a race adds a last sample and submits the finished
         * path with its time, practice only shows its result, and a replay shows its end screen.
         * Analytics then record the finish as race or practice.
         */
        @Override
        public void onFinish()
        {
            gameState = GameState.PAUSED;
            audio.stopAll();
            float playerTime = getPhysics().getTime();
            switch (gameType)
            {
                case TOURNAMENT:
                    GameMessenger.showTournamentResult(handler, record.getId(), record.getName(),
                            getPhysics().getTime(), true, false);
                    // The trajectory lock is held while the path is finished and submitted, as the
                    // other recording calls use the same lock.
                    synchronized (trajectory)
                    {
                        trajectory.record(bike, getPhysics().getTime());
                        if ((record.getWorld() != getWorld() || record.getLevel() != getLevel())
                                && GameConfig.isDebug())
                            System.err.println("Wrong World/Level for multiplayer");
                        submitResult(trajectory.finishRecording(bike, playerTime), playerTime);
                    }
                    break;
                case TOURNAMENT_PRACTICE:
                    GameMessenger.showTournamentResult(handler, record.getId(), record.getName(),
                            getPhysics().getTime(), false, true);
                    break;
                case TOURNAMENT_REPLAY:
                    GameMessenger.showTournamentReplayEnd(handler);
                    break;
                default:
                    break;
            }
            ErrorReporter.getInstance().onTournamentFinished(record.getWorld(), record.getLevel(),
                    record.getVehicle().getType(),
                    gameType == GameType.TOURNAMENT ? ErrorReporter.PlayMode.RACE : ErrorReporter.PlayMode.PRACTICE,
                    getPhysics().getTime());
        }

        /**
         * Keeps the longest crashed run. While tries remain, endLevel queues a retry. Otherwise a
         * race submits the negated best time with its path. Example: variant 0 gives one try, and
         * tryNumber 0 makes 0 + 1 < 1 false, so the result is submitted at once.
         */
        @Override
        public void onCrash()
        {
            audio.stopAll();
            gameState = GameState.PAUSED;
            if (getPhysics().getTime() > bestTimeSoFar && getPhysics().getTime() > 0.0F)
            {
                bestTimeSoFar = getPhysics().getTime();
                synchronized (trajectory)
                {
                    recordedPath = trajectory.finishRecording(bike, getPhysics().getTime());
                    recordedFlag = true;
                }
            }
            int activeTries = bike.getVariant() + 1;
            if (tryNumber + 1 < activeTries)
            {
                endLevel(false);
            }
            else
            {
                // A crash result is the negated best time; with no stored run the -1 stays -1.
                float playerTime = -Math.abs(bestTimeSoFar);
                switch (gameType)
                {
                    case TOURNAMENT:
                        GameMessenger.showTournamentResult(handler, record.getId(), record.getName(),
                                getPhysics().getTime(), true, false);
                        // With no stored run, an empty path at time 0 is finished so that
                        // something is submitted.
                        if (recordedPath == null)
                        {
                            synchronized (trajectory)
                            {
                                recordedPath = trajectory.finishRecording(bike, 0.0F);
                                recordedFlag = true;
                            }
                        }
                        submitResult(recordedPath, playerTime);
                        break;
                    case TOURNAMENT_PRACTICE:
                        GameMessenger.showTournamentResult(handler, record.getId(), record.getName(),
                                getPhysics().getTime(), false, true);
                        break;
                    case TOURNAMENT_REPLAY:
                        GameMessenger.showTournamentResult(handler, record.getId(), record.getName(),
                                getPhysics().getTime(), false, false);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Not supported by tournaments.
         */
        @Override
        public String getPlayerName()
        {
            throw new UnsupportedOperationException("Invalid operation for tournament mode");
        }

        @Override
        public PlayMode getRaceState()
        {
            throw new UnsupportedOperationException("Invalid operation for tournament mode");
        }

        @Override
        public int getTryNumber()
        {
            return tryNumber;
        }

        /**
         * The stored best run is cleared only on the first try; the player is built before the
         * ghosts. A reload-only call changes nothing.
         */
        @Override
        public void setupLevel(boolean reloadOnly)
        {
            if (!reloadOnly)
            {
                if (tryNumber == 0)
                {
                    bestTimeSoFar = -1.0F;
                    recordedPath = null;
                    recordedFlag = false;
                }
                getPhysics().reset();
                gameState = GameState.WAITING_START;
                setupPlayer(level);
                setupGhosts(level);
            }
        }

        /**
         * Before the start the touch prompt is shown; otherwise the pause menu.
         */
        @Override
        public void showIntro()
        {
            if (gameState == GameState.WAITING_START)
                GameMessenger.showStartMessage(handler,
                        appContext.getResources().getString(com.fastmotorrace.xgame.R.string.PlayTouchToStartMessage),
                        -1.0F, gameType == GameType.SINGLE_PLAYER);
            else
                GameMessenger.showPauseMenu(handler, gameType, getWorld(), getLevel(), gameMode.getBikeType());
        }

        /**
         * Tournaments have no next level.
         */
        @Override
        public boolean nextLevel()
        {
            throw new RuntimeException("Invalid opertion for multi player mode");
        }

        /**
         * In a race, stores the run if it beats the best crashed time, or stores an empty path at
         * time 0 when nothing is stored yet, then uses up a try. With tries left the level
         * reloads; otherwise onCrash submits the final result. Practice and replay just reload.
         */
        @Override
        public void retry()
        {
            if (gameType == GameType.TOURNAMENT)
            {
                if (!recordedFlag)
                {
                    if (getPhysics().getTime() > bestTimeSoFar && getPhysics().getTime() > 0.0F)
                    {
                        bestTimeSoFar = getPhysics().getTime();
                        synchronized (trajectory)
                        {
                            recordedPath = trajectory.finishRecording(bike, getPhysics().getTime());
                            recordedFlag = true;
                        }
                    }
                    else if (getPhysics().getTime() == 0.0F && recordedPath == null)
                    {
                        bestTimeSoFar = -1.0F;
                        synchronized (trajectory)
                        {
                            recordedPath = trajectory.finishRecording(bike, 0.0F);
                            recordedFlag = true;
                        }
                    }
                }
                tryNumber++;
                int activeTries = bike.getVariant() + 1;
                if (tryNumber < activeTries)
                    queueAction(new LevelLoadAction(worldIndex, levelIndex, false));
                else
                    onCrash();
            }
            else
            {
                queueAction(new LevelLoadAction(worldIndex, levelIndex, false));
            }
        }

        /**
         * Races and practice step physics, engine sound and recording; replays only advance the
         * clock. The player's own entry and the other entrants' ghosts are then moved to the
         * current physics time.
         */
        @Override
        public void step(float dt)
        {
            switch (gameType)
            {
                case TOURNAMENT:
                case TOURNAMENT_PRACTICE:
                    updatePhysics(dt);
                    audio.updateEngine(bike, getPhysics().frontGrounded, dt);
                    if (trajectory != null && !isFrameRateTooHigh())
                    {
                        synchronized (trajectory)
                        {
                            trajectory.record(bike, getPhysics().getTime());
                        }
                    }
                    break;
                case TOURNAMENT_REPLAY:
                    getPhysics().stepReplay();
                    audio.updateReplay();
                    break;
                default:
                    break;
            }
            if (replayCursors != null && bikes != null && replayCursors.length == bikes.length)
            {
                for (int i = 0; i < bikes.length; i++)
                {
                    if (replayCursors[i] != null && bikes[i] != null)
                        replayCursors[i].applyAt(getPhysics().getTime(), bikes[i]);
                }
            }
            if (cursors != null && bikeSlots != null && cursors.length == bikeSlots.length)
            {
                for (int i = 0; i < bikeSlots.length; i++)
                {
                    if (cursors[i] != null && bikeSlots[i] != null)
                        cursors[i].applyAt(getPhysics().getTime(), bikeSlots[i]);
                }
            }
        }

        /**
         * Skipping ends the run as a finish.
         */
        @Override
        public void skip()
        {
            onFinish();
        }

        /**
         * A replay only shows its controls. A race with no tries left goes straight to the final
         * crash result; otherwise controls show and physics resumes.
         */
        @Override
        public void start()
        {
            if (gameType == GameType.TOURNAMENT_REPLAY)
            {
                GameMessenger.showTournamentReplayControls(handler);
            }
            else
            {
                int activeTries = bike.getVariant() + 1;
                if (tryNumber >= activeTries)
                {
                    onCrash();
                }
                else
                {
                    GameMessenger.showRaceControls(handler, false, false);
                    getPhysics().resume();
                }
            }
        }

        /**
         * Does nothing when already paused; physics stops only while running, and the pause menu
         * is queued.
         */
        @Override
        public void pause()
        {
            if (gameState != GameState.PAUSED)
            {
                if (gameState == GameState.RUNNING)
                    getPhysics().pause();
                queueAction(new PauseAction());
            }
        }

        /**
         * A started race resumes through start before being marked RUNNING; before the start only
         * the prompt is shown.
         */
        @Override
        public void resume()
        {
            if (gameState != GameState.WAITING_START)
            {
                start();
                gameState = GameState.RUNNING;
            }
            else
            {
                GameMessenger.showStartMessage(handler, null, -1.0F, gameType == GameType.SINGLE_PLAYER);
            }
        }

        @Override
        public void addTry()
        {
            tryNumber++;
        }

        /**
         * The player's own slot is replaced with this run, so later replays show it. For real
         * races the callback runs on its own thread, and when it completes or is cancelled the
         * result is shown again if the game is still paused, the cancelled case with an extra
         * flag.
         */
        private void submitResult(final RecordedPath path, final float playerTime)
        {
            setBikeSlot(bike.getType(), path, playerTime);
            if (callback != null && gameType == GameType.TOURNAMENT)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onJoin(record, path, playerTime, new CompletionListener()
                        {
                            @Override
                            public void onComplete()
                            {
                                if (gameState == GameState.PAUSED)
                                    GameMessenger.showTournamentResult(handler, record.getId(), record.getName(),
                                            getPhysics().getTime(), false, false);
                            }

                            @Override
                            public void onCancel()
                            {
                                if (gameState == GameState.PAUSED)
                                    GameMessenger.showTournamentResult(handler, record.getId(), record.getName(),
                                            getPhysics().getTime(), false, false, true);
                            }
                        });
                    }
                }).start();
            }
        }

        /**
         * Builds the player's own entry bikes from bikeTypes and the other entrants as ghosts from
         * bikeTypeSlots, using empty arrays when none are set. For a replay, the camera follows
         * the own entry when it decided the length, otherwise the deciding entrant, or the first
         * entrant if that index is out of range.
         */
        private void setupGhosts(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            if (bikeTypes != null)
            {
                bikes = new Bike[bikeTypes.length];
                for (int i = 0; i < bikeTypes.length; i++)
                    bikes[i] = createBike(bikeTypes[i], currentLevel.getStart());
            }
            else
            {
                bikes = new Bike[0];
            }
            if (bikeTypeSlots != null)
            {
                bikeSlots = new Bike[bikeTypeSlots.length];
                for (int i = 0; i < bikeTypeSlots.length; i++)
                    bikeSlots[i] = createBike(bikeTypeSlots[i], currentLevel.getStart(), true);
            }
            else
            {
                bikeSlots = new Bike[0];
            }
            if (gameType == GameType.TOURNAMENT_REPLAY)
            {
                if (usedFirst && replayCursors != null && bikes.length > 0)
                    bikeRef = bikes[0];
                else if (bikeIndex < bikeSlots.length)
                    bikeRef = bikeSlots[bikeIndex];
                else
                    bikeRef = bikeSlots[0];
            }
        }

        /**
         * Uses the record's vehicle object itself as the player bike and resets it to the level
         * start.
         */
        private void setupPlayer(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            bike = record.getVehicle();
            bike.reset(currentLevel.getStart());
            speedScale = 1.0F;
        }

        @Override
        public Bike.BikeType getBikeType()
        {
            return record.getVehicle().getType();
        }

        @Override
        public Bike.BikeType[] getGhostBikeTypes()
        {
            return bikeTypeSlots;
        }

        private void setTournamentEntry(Ghost player)
        {
            if (player != null)
                setBikeSlot(player.getBikeType(), new RecordedPath(player.getSamples()), player.getTime().floatValue());
        }

        /**
         * Replaces the renderer's own-entry data with one bike type and a cursor over the given
         * path and time.
         */
        private void setBikeSlot(Bike.BikeType bikeType, RecordedPath path, float time)
        {
            bikeTypes = new Bike.BikeType[1];
            bikeTypes[0] = bikeType;
            replayCursors = new ReplayCursor[1];
            replayCursors[0] = new ReplayCursor(path, time);
        }

        @Override
        public void saveBikeChoice()
        {
            throw new UnsupportedOperationException("Invalid operation for tournament mode");
        }

        @Override
        public int getWorldId()
        {
            // World number from the renderer's zero-based worldIndex.
            return getWorldNumber();
        }

        @Override
        public int getLevelId()
        {
            // Level number from the renderer's zero-based levelIndex.
            return getLevelNumber();
        }

        @Override
        public void onLevelChanged()
        {
        }
    }

    /**
     * Replays one ranking entry's recorded path on a ghost bike that is also set as the player
     * bike, so the goal and bounds checks apply to it. In watch mode it reports the entry and goes
     * straight to the summary.
     */
    private class RankingMode implements GameMode
    {
        /**
         * One slot holding the replayed bike.
         */
        private Bike[] bikeSlots = new Bike[1];
        private ReplayCursor cursor = null;
        private RecordedPath path = null;
        private RankingEntry entry = null;
        /**
         * Local best time for this level, shown with the ranking result.
         */
        private float bestTime = -1.0F;
        private boolean watching = false;
        /**
         * Field initializers run when the mode is built, so appContext must already be set.
         */
        private BestRankingProvider bestProvider = new BestRankingProvider(appContext.getApplicationContext());

        /**
         * world and levelNumber are zero-based here; the cursor replays the path up to the entry's
         * best time.
         */
        private RankingMode(RankingEntry entry, RecordedPath path, int world, int levelNumber, boolean watching)
        {
            this.entry = entry;
            this.path = path;
            cursor = new ReplayCursor(path, entry.getBestTime());
            bestTime = RankingManager.getInstance().getBestTime(world, levelNumber);
            this.watching = watching;
        }

        /**
         * The replay ends once physics time reaches the entry's best time.
         */
        @Override
        public boolean isFinished()
        {
            return getPhysics().getTime() >= entry.getBestTime();
        }

        @Override
        public void advance(float dt)
        {
            if (level != null && bikeSlots[0] != null)
            {
                stepBikeSimulation(dt, bikeSlots[0]);
                screenRenderer.drawRanking(level, bikeSlots[0]);
            }
        }

        /**
         * Pauses and shows the entry's result next to the local best, then records the finished
         * replay in analytics.
         */
        @Override
        public void onFinish()
        {
            gameState = GameState.PAUSED;
            audio.stopAll();
            GameMessenger.showRankingResult(handler, entry.getPlayerId(), entry.getPlayerName(),
                    entry.getBestTime().floatValue(), entry.getBike(), bestTime, entry.isFriend());
            ErrorReporter.getInstance().onRankingReplayFinished(getWorld(), getLevel(), entry.getBike());
        }

        @Override
        public String getPlayerName()
        {
            throw new RuntimeException("Invalid operation for single player mode");
        }

        @Override
        public PlayMode getRaceState()
        {
            throw new RuntimeException("Invalid operation for single player mode");
        }

        /**
         * Resets physics and builds the entry's bike as a ghost that also becomes the player bike;
         * reloadOnly makes no difference here.
         */
        @Override
        public void setupLevel(boolean reloadOnly)
        {
            getPhysics().reset();
            gameState = GameState.WAITING_START;
            bikeSlots[0] = createBike(entry.getBike(), level.getStart(), true);
            bike = bikeSlots[0];
        }

        /**
         * Watch mode checks whether the path's last samples reach the finish and, when they do
         * not, reports the entry remotely and locally. It clears this player's own record when the
         * entry is theirs, ends the replay at once and shows the summary. Otherwise the watching
         * message shows before the start and the pause menu after.
         */
        @Override
        public void showIntro()
        {
            if (watching)
            {
                boolean reachedFinish = reachesFinish(path);
                reportRemote(entry.getPlayerId(), getWorld(), getLevel(), entry.getBike(), reachedFinish);
                reportLocal(entry.getPlayerId(), getWorld(), getLevel(), entry.getBike(),
                        entry.getBestTime().floatValue(), reachedFinish);
                String userId = multiplayerManager.getUserId();
                String deviceId = gameProgress.getPlayerId();
                // The local record of that bike is cleared only when the entry belongs to this player,
                // matched by user id or device id.
                if (entry.getPlayerId().equals(userId) || entry.getPlayerId().equals(deviceId))
                    bestProvider.clearTime(getWorld(), getLevel(), entry.getBike());
                skip();
                ErrorReporter.getInstance().onRankingWatched(getWorld(), getLevel(), entry.getBike(), entry.getPlayerId(),
                        entry.getBestTime().floatValue(), entry.getBestTimeId(), reachedFinish);
                GameMessenger.showRankingSummary(handler, entry.getPlayerName(), entry.getBestTime().floatValue(),
                        entry.getBike(), bestTime, reachedFinish);
            }
            else if (gameState == GameState.WAITING_START)
            {
                GameMessenger.showMessage(handler, appContext.getResources().getString(
                        com.fastmotorrace.xgame.R.string.Play_RankingWatching,
                        CollationKeyFactory.abbreviateLastName(entry.getPlayerName())));
            }
            else
            {
                GameMessenger.showPauseMenu(handler, gameType, getWorld(), getLevel(), gameMode.getBikeType());
            }
        }

        /**
         * Restarts the replay from the beginning by resetting physics and the cursor, then
         * reloading the same level.
         */
        @Override
        public void retry()
        {
            getPhysics().reset();
            cursor = new ReplayCursor(path, entry.getBestTime());
            queueAction(new LevelLoadAction(worldIndex, levelIndex, false));
        }

        /**
         * Advances the replay clock and moves the bike to the recorded pose at that time.
         */
        @Override
        public void step(float dt)
        {
            getPhysics().stepReplay();
            cursor.applyAt(getPhysics().getTime(), bikeSlots[0]);
            audio.updateReplay();
        }

        @Override
        public void skip()
        {
            onFinish();
        }

        @Override
        public void start()
        {
            GameMessenger.showRankingControls(handler);
        }

        /**
         * Pausing a ranking replay ends it.
         */
        @Override
        public void pause()
        {
            skip();
        }

        @Override
        public void resume()
        {
            if (gameState != GameState.WAITING_START)
            {
                start();
                gameState = GameState.RUNNING;
            }
            else
            {
                GameMessenger.showStartMessage(handler, null, 0.0F, gameType == GameType.SINGLE_PLAYER);
            }
        }

        @Override
        public Bike.BikeType getBikeType()
        {
            return bikeSlots[0].type;
        }

        @Override
        public int getWorldId()
        {
            return getWorldNumber();
        }

        @Override
        public int getLevelId()
        {
            return getLevelNumber();
        }

        // True if any of the last four samples lies inside the finish area
        private boolean reachesFinish(RecordedPath trajectory)
        {
            // Fewer than four samples give false; with 10 samples, indexes 6 to 9 are tested.
            int numSamples = trajectory.getNumSamples();
            boolean reached = false;
            if (numSamples >= 4)
            {
                ArrayList<TrajectorySample> samples = trajectory.getSamples();
                for (int i = samples.size() - 4; i < samples.size(); i++)
                {
                    if (isSampleAtGoal(samples.get(i)))
                        reached = true;
                }
            }
            return reached;
        }

        /**
         * A sample counts only when it lies inside the level bounds and past the finish point.
         */
        private boolean isSampleAtGoal(TrajectorySample sample)
        {
            // Samples are stored multiplied by ReplayCursor.scale. updateRider moves the shared bike
            // to each tested sample, and the bike stays at the last one.
            float x = sample.positionX / ReplayCursor.scale;
            float y = sample.positionY / ReplayCursor.scale;
            bike.updateRider(x, y, 0.0F, 0.0F);
            return !isBikeOutOfBounds() && isBikeAtGoal();
        }

        /**
         * Runs only for entries whose path does not reach the finish. On a background thread the
         * report goes to the ranking repository, gated by remote config; a failing config read
         * counts as disabled, and any error is reported instead of thrown.
         */
        private void reportRemote(final String playerId, final int world, final int levelNumber,
                final Bike.BikeType bikeType, boolean reachedFinish)
        {
            if (!reachedFinish)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            RankingManager2.RankingEnabledCheck reportGate = new RankingManager2.RankingEnabledCheck()
                            {
                                @Override
                                public boolean isEnabled()
                                {
                                    boolean enabled;
                                    try
                                    {
                                        enabled = remoteConfig.isRankingReportEnabled();
                                    }
                                    catch (Exception exception)
                                    {
                                        ErrorReporter.getInstance().reportError(exception);
                                        enabled = false;
                                    }
                                    return enabled;
                                }
                            };
                            PropertyLoader loader = PropertyLoader.getInstance();
                            new DynamoRankingRepository(loader.getRankingReportTableName(),
                                    MultiplayerManager.getInstance().getDynamoClientManager().ddb(), reportGate)
                                    .uploadReport(playerId, world, levelNumber, bikeType);
                        }
                        catch (Exception exception)
                        {
                            analytics.reportError(getClass().getName(), "Game.updateRemoteItem", exception);
                        }
                    }
                }).start();
            }
        }

        /**
         * Also only for entries that do not reach the finish: updates the local ranking data for
         * the entry on a background thread, reporting any error.
         */
        private void reportLocal(final String playerId, final int world, final int levelNumber,
                final Bike.BikeType bikeType, final float time, boolean reachedFinish)
        {
            if (!reachedFinish)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            RankingManager.getInstance().updateLocal(playerId, world, levelNumber, bikeType, time);
                        }
                        catch (Exception exception)
                        {
                            analytics.reportError(getClass().getName(), "Game.updateLocalItem", exception);
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onCrash()
        {
        }

        @Override
        public int getTryNumber()
        {
            return 0;
        }

        @Override
        public void onLevelChanged()
        {
        }

        @Override
        public boolean nextLevel()
        {
            return false;
        }

        @Override
        public void addTry()
        {
        }

        @Override
        public Bike.BikeType[] getGhostBikeTypes()
        {
            return null;
        }

        @Override
        public void saveBikeChoice()
        {
        }
    }

    /**
     * Runs a room race against the recorded runs of the room's entrants, or replays them. A race
     * retries while the room attempt still has time and submits a finished run to the room list.
     */
    private class RoomMode implements GameMode
    {
        /**
         * Frame time since the last countdown refresh; reset after each refresh.
         */
        private float speedAccumulator;
        /**
         * Entrant bike types, sorted by time in setupGhosts and given out as ghost types.
         */
        private Bike.BikeType[] roomBikeTypes;
        private BestRankingProvider bestProvider = new BestRankingProvider(appContext.getApplicationContext());
        private TrajectoryRecorder trajectory = new TrajectoryRecorder();
        private Bike[] roomBikes = null;
        private ReplayCursor[] roomCursors = null;
        /**
         * Replay length: the slowest entrant's time plus 1 s, capped at 120 s.
         */
        private float endTime = 0.0F;
        private RoomInfo room;
        private RoomManager roomList;
        private Context context;
        /**
         * Whether TestDriveManager was active when the mode was built; retry shows the trial end
         * message once it no longer is.
         */
        private boolean flag;

        public RoomMode(RoomInfo room, RoomManager roomList, Context context)
        {
            this.room = room;
            this.roomList = roomList;
            this.context = context;
            flag = TestDriveManager.getInstance().isActive();
        }

        /**
         * Replays end at the replay length; races end at the goal.
         */
        @Override
        public boolean isFinished()
        {
            if (gameType == GameType.MULTIPLAYER_ROOM_REPLAY)
                return getPhysics().getTime() >= endTime;
            return isBikeAtGoal();
        }

        /**
         * A race follows the player and refreshes the countdown after about each second of frame
         * time. A replay follows the first, fastest, entrant and draws no player bike.
         */
        @Override
        public void advance(float dt)
        {
            switch (gameType)
            {
                case MULTIPLAYER_ROOM:
                    stepBikeSimulation(dt, bike);
                    screenRenderer.drawRoom(level, bike, roomBikes);
                    speedAccumulator += dt;
                    if (speedAccumulator >= 1.0F)
                    {
                        GameMessenger.updateCountdown(handler, room.getRoom().getAttempt().getRemainingTime());
                        speedAccumulator = 0.0F;
                    }
                    break;
                case MULTIPLAYER_ROOM_REPLAY:
                    stepBikeSimulation(dt, roomBikes[0]);
                    screenRenderer.drawRoomReplay(level, null, roomBikes);
                    break;
                default:
                    break;
            }
        }

        /**
         * A race adds a last sample, finishes the path, stores the local best, pauses, submits the
         * run to the room list and shows the result. A replay only pauses and shows the result.
         */
        @Override
        public void onFinish()
        {
            switch (gameType)
            {
                case MULTIPLAYER_ROOM:
                    synchronized (trajectory)
                    {
                        trajectory.record(bike, getPhysics().getTime());
                        RecordedPath playerPath = trajectory.finishRecording(bike, getPhysics().getTime());
                        bestProvider.recordTime(worldIndex, levelIndex, playerPath, getPhysics().getTime(), bike.type);
                        gameState = GameState.PAUSED;
                        audio.stopAll();
                        setRoomPath(playerPath, getPhysics().getTime());
                        GameMessenger.showRoomResult(handler, room.getRoom().getRoomId(), getPhysics().getTime());
                    }
                    break;
                case MULTIPLAYER_ROOM_REPLAY:
                    gameState = GameState.PAUSED;
                    audio.stopAll();
                    GameMessenger.showRoomResult(handler, room.getRoom().getRoomId(), getPhysics().getTime());
                    break;
                default:
                    break;
            }
        }

        /**
         * While the attempt has time left, a crash queues a retry; otherwise the recording is
         * closed, a fresh recorder replaces it and the result shows with -1 as the time.
         */
        @Override
        public void onCrash()
        {
            if (hasRoomTime())
            {
                endLevel(false);
            }
            else
            {
                if (trajectory != null)
                {
                    trajectory.finishRecording(bike, getPhysics().getTime());
                    trajectory = new TrajectoryRecorder();
                }
                gameState = GameState.PAUSED;
                audio.stopAll();
                GameMessenger.showRoomResult(handler, room.getRoom().getRoomId(), -1.0F);
            }
        }

        @Override
        public int getWorldId()
        {
            return room.getWorld();
        }

        @Override
        public int getLevelId()
        {
            return room.getLevel();
        }

        /**
         * Resets physics, builds the player and then the entrants, and starts a fresh recording
         * with the first sample at the start pose.
         */
        @Override
        public void setupLevel(boolean reloadOnly)
        {
            getPhysics().reset();
            gameState = GameState.WAITING_START;
            setupPlayer(level);
            setupGhosts(level);
            synchronized (trajectory)
            {
                trajectory = new TrajectoryRecorder();
                trajectory.record(bike, getPhysics().getTime());
            }
        }

        @Override
        public void showIntro()
        {
            switch (gameType)
            {
                case MULTIPLAYER_ROOM:
                    GameMessenger.updateCountdown(handler, room.getRoom().getAttempt().getRemainingTime());
                    GameMessenger.showStartMessage(handler, title(), -1.0F, true, true, "Touch to start");
                    break;
                case MULTIPLAYER_ROOM_REPLAY:
                    GameMessenger.showReplayMessage(handler, "Watching replay", false);
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds the start title from the room name and season day; any failure falls back to the
         * plain touch prompt.
         */
        private String title()
        {
            try
            {
                return String.format("%s Race - Season Day %d", room.getRoom().getRoomName(),
                        Integer.valueOf(room.getSeasonDay()));
            }
            catch (Exception exception)
            {
                return "Touch to start";
            }
        }

        /**
         * In a live room without time left, the retry becomes the final crash result. Otherwise
         * the trial end message shows once if TestDriveManager stopped being active, and the level
         * reloads.
         */
        @Override
        public void retry()
        {
            if (!hasRoomTime() && gameType != GameType.MULTIPLAYER_ROOM_REPLAY)
            {
                onCrash();
            }
            else
            {
                if (flag && !TestDriveManager.getInstance().isActive())
                {
                    flag = false;
                    GameMessenger.showTrialEnded(handler);
                }
                queueAction(new LevelLoadAction(worldIndex, levelIndex, false));
            }
        }

        /**
         * A race steps physics and engine sound and, while running, records samples and moves the
         * entrants; a replay only advances the clock.
         */
        @Override
        public void step(float dt)
        {
            switch (gameType)
            {
                case MULTIPLAYER_ROOM:
                    updatePhysics(dt);
                    audio.updateEngine(bike, getPhysics().frontGrounded, dt);
                    if (gameState == GameState.RUNNING)
                    {
                        if (trajectory != null && !isFrameRateTooHigh())
                        {
                            synchronized (trajectory)
                            {
                                trajectory.record(bike, getPhysics().getTime());
                            }
                        }
                        if (roomCursors != null && roomBikes != null && roomCursors.length == roomBikes.length)
                        {
                            for (int i = 0; i < roomBikes.length; i++)
                            {
                                if (roomCursors[i] != null && roomBikes[i] != null)
                                    roomCursors[i].applyAt(getPhysics().getTime(), roomBikes[i]);
                            }
                        }
                    }
                    break;
                case MULTIPLAYER_ROOM_REPLAY:
                    getPhysics().stepReplay();
                    audio.updateReplay();
                    break;
                default:
                    break;
            }
            // For replays this is where the entrants are moved to the current physics time.
            if (gameState == GameState.RUNNING && roomCursors != null && roomBikes != null
                    && roomCursors.length == roomBikes.length)
            {
                for (int i = 0; i < roomBikes.length; i++)
                {
                    if (roomCursors[i] != null && roomBikes[i] != null)
                        roomCursors[i].applyAt(getPhysics().getTime(), roomBikes[i]);
                }
            }
        }

        @Override
        public void skip()
        {
            onFinish();
        }

        /**
         * A replay shows replay controls; a race shows race controls and resumes physics.
         */
        @Override
        public void start()
        {
            if (gameType == GameType.MULTIPLAYER_ROOM_REPLAY)
            {
                GameMessenger.showRaceControls(handler, true, false, false);
            }
            else
            {
                GameMessenger.showRaceControls(handler, false, true, true);
                getPhysics().resume();
            }
        }

        @Override
        public void resume()
        {
            if (gameState != GameState.WAITING_START)
                GameMessenger.showStartMessage(handler, " Touch to resume ", -1.0F, true, true, null);
            else
                GameMessenger.showStartMessage(handler, null, 0.0F, true, true, null);
        }

        /**
         * A race stops physics while running and queues the pause menu; pausing a replay ends it.
         */
        @Override
        public void pause()
        {
            switch (gameType)
            {
                case MULTIPLAYER_ROOM:
                    if (gameState == GameState.RUNNING)
                        getPhysics().pause();
                    queueAction(new PauseAction());
                    break;
                case MULTIPLAYER_ROOM_REPLAY:
                    onFinish();
                    break;
                default:
                    break;
            }
        }

        /**
         * TestDriveManager's bike is used while it was active when the mode was built; otherwise
         * the room's bike.
         */
        @Override
        public Bike.BikeType getBikeType()
        {
            if (flag)
                return TestDriveManager.getInstance().getTestDriveBike();
            return room.getBikeType();
        }

        @Override
        public Bike.BikeType[] getGhostBikeTypes()
        {
            return roomBikeTypes;
        }

        private void setupPlayer(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            Bike.BikeType bikeType = getBikeType();
            bike = createBike(bikeType, currentLevel.getStart());
            speedScale = 1.0F;
        }

        /**
         * Gives each entrant a label from its position in the participant list: the player gets 0,
         * positions 1 to 5 keep their number, 10, 15 and 20 get 6, 7 and 8, and all others get -1.
         * Entries are then sorted by ascending time, so index 0 is the fastest, and each gets a
         * cursor and a ghost bike. Example: times 30 and 42 give a replay length of 43.
         */
        private void setupGhosts(Level currentLevel)
        {
            Ghost[] entries = room.getEntries();
            List<Participant> roster = room.getParticipants();
            Map<Object, Integer> turns = new HashMap<>();
            Iterator<Participant> iterator = roster.iterator();
            int position = 1;
            // Own entry gets label 0; others keep their rank up to 5, then fixed labels for 10, 15 and 20
            while (iterator.hasNext())
            {
                int label = 0;
                Participant player = iterator.next();
                if (!player.getPlayer().getId().equals(room.getUserId()))
                    label = position <= 5 ? position : position == 10 ? 6 : position == 15 ? 7 : position == 20 ? 8 : -1;
                turns.put(player.getPlayer().getId(), label);
                position++;
            }
            Arrays.sort(entries, new Comparator<Ghost>()
            {
                @Override
                public int compare(Ghost first, Ghost second)
                {
                    return compareByTime(first, second);
                }

                public int compareByTime(Ghost first, Ghost second)
                {
                    return first.getTime().compareTo(second.getTime());
                }
            });
            roomBikeTypes = new Bike.BikeType[entries.length];
            roomCursors = new ReplayCursor[entries.length];
            roomBikes = new Bike[entries.length];
            for (int i = 0; i < entries.length; i++)
            {
                roomBikeTypes[i] = entries[i].getBikeType();
                roomCursors[i] = new ReplayCursor(new RecordedPath(entries[i].getSamples()), entries[i].getTime());
                roomBikes[i] = createBike(roomBikeTypes[i], currentLevel.getStart(), true);
                int label = turns.get(entries[i].getPlayerId());
                roomBikes[i].setStage(label);
            }
            if (entries.length > 0)
            {
                if (gameType == GameType.MULTIPLAYER_ROOM_REPLAY)
                    roomBikes[0].setSprite(new Color(1.0F, 1.0F, 1.0F, 1.0F));
                endTime = entries[entries.length - 1].getTime();
                endTime = Math.min(endTime + 1.0F, 120.0F);
            }
            else
            {
                endTime = 0.0F;
            }
        }

        /**
         * Submits the finished path and time for this room.
         */
        private void setRoomPath(RecordedPath path, float time)
        {
            roomList.submit(room, path, time, null, handler, context);
        }

        /**
         * True while the room attempt still has remaining time above 0.
         */
        private boolean hasRoomTime()
        {
            return room.getRoom().getAttempt().getRemainingTime() > 0L;
        }

        @Override
        public String getPlayerName()
        {
            return null;
        }

        @Override
        public PlayMode getRaceState()
        {
            return null;
        }

        @Override
        public int getTryNumber()
        {
            return 0;
        }

        @Override
        public void onLevelChanged()
        {
        }

        @Override
        public boolean nextLevel()
        {
            return false;
        }

        @Override
        public void addTry()
        {
        }

        @Override
        public void saveBikeChoice()
        {
        }
    }

    /**
     * Plain single player level with up to two best-time ghosts, or a ranking challenge against
     * one opponent ghost with a countdown. Finishing stores stars, bests and achievements, shows
     * at most one follow-up popup and unlocks the next level.
     */
    private class SinglePlayerMode implements GameMode
    {
        /**
         * Frame time since the last countdown refresh in auto start mode.
         */
        private float countdownAccumulator;
        /**
         * Attempt counter for this level: starts at 1, grows with each retry and goes back to 1 on
         * the next level; retry uses it for the skip hint and showIntro for the tutorial.
         */
        private int bikeLevel = 1;
        private TryStats tryStats = TryStats.getInstance(appContext.getApplicationContext());
        private BestRankingProvider bestProvider = new BestRankingProvider(appContext.getApplicationContext());
        private TrajectoryRecorder trajectory = new TrajectoryRecorder();
        /**
         * Slot 0 replays the opponent or the overall best; slot 1 replays the best run of the
         * selected bike's category.
         */
        private ReplayCursor[] ghostCursors = new ReplayCursor[2];
        private Bike[] ghostBikes = new Bike[2];
        /**
         * Overall best time for the level from local storage; used for the first ghost and the
         * start message.
         */
        private float bestTime = -1.0F;
        private float bestTimeForBike = -1.0F;
        /**
         * Local best time, passed to the level complete screen.
         */
        private float previousBestTime = -1.0F;
        /**
         * Ranking time, passed to the level complete screen.
         */
        private float lastTime = -1.0F;
        private RecordedPath bestTrajectory = null;
        private RecordedPath bestTrajectoryForBike = null;
        /**
         * Bike of the overall best run, used for the first ghost.
         */
        private Bike.BikeType bestBikeType = Bike.BikeType.REGULAR;
        /**
         * Bike of the best run for the selected bike, used for the second ghost.
         */
        private Bike.BikeType bestBikeTypeForCategory = Bike.BikeType.REGULAR;
        private RankingEntry opponent = null;
        private RecordedPath opponentTrajectory = null;
        /**
         * Passed to the renderer to draw the ghost as a replay.
         */
        private boolean ghostReplay = false;
        /**
         * Ranking challenge mode: shows the opponent's time, a countdown and different controls
         * and pause options.
         */
        private boolean autoStart = false;
        /**
         * Whether TestDriveManager was active when the mode was built; retry shows the trial end
         * message once it no longer is.
         */
        private boolean flag;
        /**
         * Set by a crash and cleared by a finish; the next retry shows the crash hint once.
         */
        private boolean isValid;

        public SinglePlayerMode(RankingEntry opponent, RecordedPath opponentTrajectory, boolean ghostReplay,
                boolean autoStart)
        {
            this.opponent = opponent;
            this.opponentTrajectory = opponentTrajectory;
            this.ghostReplay = ghostReplay;
            this.autoStart = autoStart;
            flag = TestDriveManager.getInstance().isActive();
            isValid = false;
        }

        @Override
        public boolean isFinished()
        {
            return isBikeAtGoal();
        }

        /**
         * Follows the player with the camera and draws the ghosts; in auto start mode the event
         * countdown is refreshed after about each second of frame time.
         */
        @Override
        public void advance(float dt)
        {
            if (level != null && bike != null && ghostBikes != null)
            {
                stepBikeSimulation(dt, bike);
                screenRenderer.drawSinglePlayer(level, bike, ghostBikes, ghostReplay);
                if (autoStart)
                {
                    countdownAccumulator += dt;
                    if (countdownAccumulator >= 1.0F)
                    {
                        long remaining = RankingEventTimer.getInstance().getRemainingTime();
                        GameMessenger.updateCountdown(handler, remaining);
                        countdownAccumulator = 0.0F;
                    }
                }
            }
        }

        /**
         * Pauses, stores stars for the finish time, closes the recording, stores the local best
         * and submits the time, then shows the level complete screen. Achievements update on a
         * background thread, one follow-up popup may show, and the level's objects, unlocks,
         * sound, commentary and analytics are handled last.
         */
        @Override
        public void onFinish()
        {
            gameState = GameState.PAUSED;
            isValid = false;
            audio.stopAll();
            // Lock flags read around updateUnlocks are compared below to find features unlocked by
            // this finish.
            boolean multiplayerLockedBefore = gameProgress.isMultiplayerLocked();
            FestManager festManager = FestManager.getInstance();
            boolean festLockedBefore = festManager.isLocked();
            gameProgress.updateUnlocks();
            boolean tournamentLockedBefore = gameProgress.isTournamentLocked();
            final int starCount = level.getStars(getPhysics().getTime());
            gameProgress.setStars(getWorld(), getLevel(), starCount);
            if (trajectory != null)
            {
                synchronized (trajectory)
                {
                    RecordedPath playerPath = trajectory.finishRecording(bike, getPhysics().getTime());
                    bestProvider.recordTime(worldIndex, levelIndex, playerPath, getPhysics().getTime(), bike.type);
                    multiplayerManager.submitBestTime(getWorld(), getLevel(), getBikeType(), getPhysics().getTime(),
                            playerPath);
                }
            }
            // Dropping the recorder under its own lock stops step from recording after the finish.
            synchronized (trajectory)
            {
                trajectory = null;
            }
            GameMessenger.showLevelComplete(handler, getWorld(), getLevel(), bike.type, getPhysics().getTime(),
                    starCount, level.getStarProgress(getPhysics().getTime()), previousBestTime, lastTime,
                    getWorld() == 999);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    AchievementManager achievements = AchievementManager.getInstance(appContext);
                    int world = getWorld();
                    // With at least 3 stars the trick counts become achievement progress; world 1
                    // level 6 skips the back flip one.
                    if (starCount >= 3)
                    {
                        if (world != 1 || getLevel() != 6)
                            achievements.setProgress("AchievTrickBackFlip", rideTracker.getBackFlips());
                        achievements.setProgress("AchievTrickFrontFlip", rideTracker.getFrontFlips());
                        achievements.setProgress("AchievTrickWheely", rideTracker.getWheelies());
                    }
                    achievements.setProgress("AchievGetStars", gameProgress.getTotalStars());
                    if (world == 999)
                        achievements.setProgress("AchievGetStarsUserCreated", gameProgress.getWorldStars(world));
                    // Stars are summed over the world groups listed in WorldCatalog and stored as
                    // progress for each group.
                    int[] holidayWorlds = WorldCatalog.thirdGroupIds;
                    int holidayStars = 0;
                    for (int holidayWorld : holidayWorlds)
                        holidayStars += gameProgress.getWorldStars(holidayWorld);
                    achievements.setProgress("GetStarsOnHolidaysLevels", holidayStars);
                    int[] advancedWorlds = WorldCatalog.secondGroupIds;
                    int advancedStars = 0;
                    for (int advancedWorld : advancedWorlds)
                        advancedStars += gameProgress.getWorldStars(advancedWorld);
                    achievements.setProgress("GetStarsOnAdvancedLevels", advancedStars);
                    String achievement = "";
                    switch (world)
                    {
                        case 1:
                            achievement = "AchievAllStarsDesert";
                            break;
                        case 2:
                            achievement = "AchievAllStarsArtic";
                            break;
                        case 3:
                            achievement = "AchievAllStarsDunes";
                            break;
                        case 4:
                            achievement = "AchievAllStarsHills";
                            break;
                        case 5:
                            achievement = "AchievAllStarsBeach";
                            break;
                        case 6:
                            achievement = "AchievAllStarsSavanna";
                            break;
                        case 7:
                            achievement = "AchievAllStarsDesert2";
                            break;
                        case 8:
                            achievement = "AchievAllStarsArtic2";
                            break;
                        case 16:
                            achievement = "AchievAllStarsHalloween";
                            break;
                        case 17:
                            achievement = "AchievAllStarsThanksgiving";
                            break;
                        case 18:
                            achievement = "AchievAllStarsHoliday3";
                            break;
                        case 19:
                            achievement = "AchievAllStarsEaster";
                            break;
                        case 21:
                            if (gameProgress.isUnlocked(Bike.BikeType.SUPER_BOWL))
                                achievement = "AchievAllStarsSuperBowl";
                            break;
                        case 22:
                            if (gameProgress.isUnlocked(Bike.BikeType.JULY_FOURTH))
                                achievement = "AchievAllStarsJulyFourth";
                            break;
                        default:
                            break;
                    }
                    achievements.setProgress(achievement, gameProgress.getWorldStars(world));
                }
            }).start();
            // Only one popup is shown after a level
            boolean canShowPopup;
            // Popups come in this order: gift card, then unlock messages in builds that are not
            // limited, fest unlock, rating prompt, VIP offer and share prompt. Fest, rating, VIP
            // and share each show only while canShowPopup is still true.
            if (GiftCardManager.getInstance().canClaimGiftCard(getLevelId(), getWorldId()))
            {
                GameMessenger.showGiftCard(handler);
                canShowPopup = false;
            }
            else
            {
                canShowPopup = true;
            }
            if (!GameConfig.isLimitedBuild())
            {
                if (multiplayerLockedBefore && !gameProgress.isMultiplayerLocked())
                {
                    GameMessenger.showMultiplayerUnlocked(handler);
                    canShowPopup = false;
                }
                if (tournamentLockedBefore && !gameProgress.isTournamentLocked())
                {
                    GameMessenger.showTournamentUnlocked(handler);
                    canShowPopup = false;
                }
            }
            if (FestManager.getInstance().isEnabled() && festLockedBefore && !festManager.isLocked() && canShowPopup)
            {
                GameMessenger.showFestUnlocked(handler);
                canShowPopup = false;
            }
            RatingManager ratingManager = RatingManager.getInstance();
            if (canShowPopup && ratingManager.shouldPromptAfterLevel(worldIndex + 1, levelIndex + 1, starCount,
                    analytics.getPlayCount()))
            {
                GameMessenger.showRatingPrompt(handler);
                canShowPopup = false;
            }
            VipManager vipManager = VipManager.getInstance();
            // The VIP reminder count grows after each finish once the rating prompt has been
            // asked.
            if (ratingManager.wasAsked())
                vipManager.incrementReminderCount();
            if (canShowPopup && vipManager.shouldShowReminder())
            {
                vipManager.resetReminderCount();
                GameMessenger.showVipOffer(handler);
                canShowPopup = false;
            }
            if (canShowPopup)
            {
                // The share message is built on a background thread and shown only when remote
                // config and the share manager both allow it.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (remoteConfig.isShareEnabled() && shareManager.isAvailable())
                        {
                            String message;
                            if (ShareManager.useAlternative())
                                message = shareManager.buildAlternativeMessage(gameProgress);
                            else
                                message = shareManager.buildMessage(gameProgress);
                            if (message != null)
                                GameMessenger.showSharePrompt(handler, message);
                        }
                    }
                }).start();
            }
            LevelTracker.getInstance().onLevelEnd();
            loadTutorialProgress(gameType);
            unlockNextLevel();
            audio.playFinish();
            LevelCommentator.getInstance().onLevelCompleted(worldIndex, levelIndex);
            ErrorReporter.getInstance().onLevelCompleted(getWorld(), getLevel(), starCount, getPhysics().getTime(),
                    bike.type);
        }

        /**
         * Pauses, marks the crash for the next retry's hint, closes the recording and queues a
         * retry through endLevel; analytics record where the bike crashed.
         */
        @Override
        public void onCrash()
        {
            gameState = GameState.PAUSED;
            isValid = true;
            shareManager.onCrash();
            LevelCommentator.getInstance().onLevelFailed(worldIndex, levelIndex);
            synchronized (trajectory)
            {
                trajectory.finishRecording(bike, getPhysics().getTime());
            }
            endLevel(false);
            ErrorReporter.getInstance().onLevelFailed(getWorld(), getLevel(), bike.type, bike.getCenter());
        }

        @Override
        public String getPlayerName()
        {
            throw new RuntimeException("Invalid operation for single player mode");
        }

        @Override
        public PlayMode getRaceState()
        {
            throw new RuntimeException("Invalid operation for single player mode");
        }

        /**
         * Loads the stored bests for the zero-based level and the selected bike, drops the ranking
         * challenge if its event has ended, resets physics, builds the ghosts before the player,
         * starts a recording from the start pose and shows the level intro. World 999 is not sent
         * to analytics.
         */
        @Override
        public void setupLevel(boolean reloadOnly)
        {
            if (level == null)
                throw new IllegalStateException("Current level cannot be null!");
            bestTrajectory = bestProvider.getBestRecord(worldIndex, levelIndex);
            bestTime = bestProvider.getBestTime(worldIndex, levelIndex);
            previousBestTime = bestProvider.getLocalTime(worldIndex, levelIndex);
            lastTime = bestProvider.getRankingTime(worldIndex, levelIndex);
            bestBikeType = bestProvider.getBestType(worldIndex, levelIndex);
            bestTrajectoryForBike = bestProvider.getBestRecordFor(worldIndex, levelIndex, getBikeType());
            bestTimeForBike = bestProvider.getBestTimeFor(worldIndex, levelIndex, getBikeType());
            bestBikeTypeForCategory = bestProvider.getBestTypeFor(worldIndex, levelIndex, getBikeType());
            // The ranking challenge ends once its event is over
            if (opponent != null && opponentTrajectory != null
                    && RankingEventTimer.getInstance().getRemainingTime() <= 0.0F)
            {
                opponent = null;
                opponentTrajectory = null;
                ghostReplay = false;
                autoStart = false;
            }
            getPhysics().reset();
            gameState = GameState.WAITING_START;
            setupGhosts(opponent != null);
            setupPlayer(level);
            trajectory = new TrajectoryRecorder();
            trajectory.record(bike, getPhysics().getTime());
            ErrorReporter analyticsInstance = ErrorReporter.getInstance();
            Bike.BikeType selectedBikeType = getBikeType();
            if (getWorld() != 999)
            {
                int world = getWorld();
                int levelNumber = getLevel();
                analyticsInstance.onLevelStarted(world, levelNumber, selectedBikeType,
                        gameProgress.getStars(world, levelNumber));
            }
            GameMessenger.showLevelIntro(handler, worldIndex, levelIndex, getBikeType());
        }

        /**
         * Before the start, shows the touch prompt with the best time; auto start adds the
         * opponent's best time and refreshes the countdown. The tutorial is considered only
         * without auto start, and world 16 plays its own music. After the start the pause menu
         * shows instead.
         */
        @Override
        public void showIntro()
        {
            if (gameState == GameState.WAITING_START)
            {
                String message = appContext.getResources()
                        .getString(com.fastmotorrace.xgame.R.string.PlayTouchToStartMessage);
                String ghostMessage = null;
                if (autoStart)
                {
                    String playerName = opponent.getPlayerName();
                    String bestTimeText = TimeUtils.formatDecimal(opponent.getBestTime().floatValue(), false) + "s";
                    ghostMessage = "\n" + playerName + " best time: " + bestTimeText;
                    long remaining = RankingEventTimer.getInstance().getRemainingTime();
                    GameMessenger.updateCountdown(handler, remaining);
                }
                if (tutorialStep == -1)
                    loadTutorialProgress();
                boolean showTutorial = !autoStart ? isTutorialStep(getWorld(), getLevel(), bikeLevel) : false;
                GameMessenger.showStartMessage(handler, message, bestTime, gameType == GameType.SINGLE_PLAYER,
                        autoStart, ghostMessage, false, showTutorial);
                if (getWorld() == 16 && audio != null)
                    audio.playHalloween();
            }
            else
            {
                GameMessenger.showPauseMenu(handler, gameType, getWorld(), getLevel(), getBikeType(), autoStart);
            }
        }

        /**
         * Unlocks the next level and, if the world has one, clears the ranking challenge and
         * queues it. Example: levelIndex 4 in a world of 10 levels queues index 5 and returns
         * true; at the last level it returns false.
         */
        @Override
        public boolean nextLevel()
        {
            unlockNextLevel();
            bikeLevel = 1;
            int nextLevelIndex = levelIndex + 1;
            if (nextLevelIndex < WorldCatalog.getWorldLimit(getWorld()))
            {
                opponent = null;
                opponentTrajectory = null;
                ghostReplay = false;
                autoStart = false;
                queueAction(new LevelLoadAction(worldIndex, nextLevelIndex, false));
                return true;
            }
            return false;
        }

        /**
         * Counts the attempt. On the fifth attempt a skip hint shows if the level has no stars and
         * the player has fewer than 32 in total; otherwise the trial end message may show. The
         * recording is closed, the level reloads, and a pending crash hint shows once.
         */
        @Override
        public void retry()
        {
            bikeLevel++;
            if (bikeLevel == 5)
            {
                if (gameProgress.getStars(getWorld(), getLevel()) <= 0 && gameProgress.getTotalStars() < 32)
                    GameMessenger.showSkipHint(handler);
            }
            else if (flag && !TestDriveManager.getInstance().isActive())
            {
                flag = false;
                GameMessenger.showTrialEnded(handler);
            }
            if (trajectory != null)
                trajectory.finishRecording(bike, getPhysics().getTime());
            queueAction(new LevelLoadAction(worldIndex, levelIndex, false));
            if (getWorld() == 999)
                ErrorReporter.getInstance().onAction(ErrorReporter.UserAction.RETRY, getBikeType());
            if (isValid)
            {
                GameMessenger.showCrashHint(handler);
                isValid = false;
            }
        }

        /**
         * Steps physics and engine sound and, while running, records a sample and moves each ghost
         * to the current time.
         */
        @Override
        public void step(float dt)
        {
            updatePhysics(dt);
            audio.updateEngine(bike, getPhysics().frontGrounded, dt);
            if (gameState == GameState.RUNNING)
            {
                if (trajectory != null && !isFrameRateTooHigh())
                {
                    synchronized (trajectory)
                    {
                        trajectory.record(bike, getPhysics().getTime());
                    }
                }
                if (ghostCursors[0] != null && ghostBikes[0] != null)
                    ghostCursors[0].applyAt(getPhysics().getTime(), ghostBikes[0]);
                if (ghostCursors[1] != null && ghostBikes[1] != null)
                    ghostCursors[1].applyAt(getPhysics().getTime(), ghostBikes[1]);
            }
        }

        /**
         * Single player runs cannot be skipped; stepForward throws in this mode.
         */
        @Override
        public void skip()
        {
            throw new RuntimeException("Invalid operation for single player mode");
        }

        /**
         * Shows race controls, set by auto start, and resumes physics.
         */
        @Override
        public void start()
        {
            GameMessenger.showRaceControls(handler, false, true, autoStart);
            getPhysics().resume();
        }

        /**
         * Physics stops only while running; the pause menu is queued with the auto start flag so
         * it can show the challenge options.
         */
        @Override
        public void pause()
        {
            if (gameState == GameState.RUNNING)
                getPhysics().pause();
            queueAction(new PauseAction(autoStart));
        }

        @Override
        public void resume()
        {
            if (gameState != GameState.WAITING_START)
                GameMessenger.showStartMessage(handler, " Touch to resume ", -1.0F,
                        gameType == GameType.SINGLE_PLAYER);
            else
                GameMessenger.showStartMessage(handler, null, 0.0F, gameType == GameType.SINGLE_PLAYER);
        }

        /**
         * Counts the try in the shared try statistics.
         */
        @Override
        public void addTry()
        {
            tryStats.addTry();
        }

        /**
         * Builds the selected bike at the level start and resets the speed scale.
         */
        private void setupPlayer(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            Bike.BikeType bikeType = getBikeType();
            bike = createBike(bikeType, currentLevel.getStart());
            speedScale = 1.0F;
        }

        /**
         * A ranking challenge puts the opponent in slot 0 with stage 9 and clears the second bike.
         * Otherwise both slots are cleared and best ghosts are built only when single ghosts are
         * enabled and a best record exists.
         */
        private void setupGhosts(boolean againstOpponent)
        {
            if (againstOpponent)
            {
                ghostCursors[0] = new ReplayCursor(opponentTrajectory, opponent.getBestTime());
                ghostBikes[0] = createBike(opponent.getBike(), level.getStart(), true);
                ghostBikes[0].setStage(9);
                ghostBikes[1] = null;
            }
            else
            {
                ghostCursors[0] = null;
                ghostCursors[1] = null;
                ghostBikes[0] = null;
                ghostBikes[1] = null;
                if (gameProgress.isSingleGhostEnabled() && bestTrajectory != null)
                {
                    ghostCursors[0] = new ReplayCursor(bestTrajectory, bestTime);
                    createBestGhosts(level);
                }
                else
                {
                    ghostCursors[0] = null;
                    ghostCursors[1] = null;
                }
            }
        }

        /**
         * Slot 0 gets a bike of the overall best type once a positive best time exists. Slot 1
         * also gets a cursor and bike when its type is in another category than the first and a
         * positive best time exists for the selected bike.
         */
        private void createBestGhosts(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            if (bestTime > 0.0F)
            {
                Bike.BikeType firstType = getGhostBikeTypes()[0];
                Bike.BikeType secondType = getGhostBikeTypes()[1];
                ghostBikes[0] = createBike(firstType, currentLevel.getStart(), true);
                // A second ghost is shown only for a bike from another category
                if (Bike.categoryByType.get(firstType) != Bike.categoryByType.get(secondType)
                        && bestTrajectoryForBike != null && bestTimeForBike > 0.0F)
                {
                    ghostCursors[1] = new ReplayCursor(bestTrajectoryForBike, bestTimeForBike);
                    ghostBikes[1] = createBike(secondType, currentLevel.getStart(), true);
                }
            }
            else
            {
                ghostBikes[0] = null;
                ghostBikes[1] = null;
            }
        }

        /**
         * Unlocks the level after the current one, moving to level 1 of the next world after a
         * world's last level. Example: worldIndex 2, levelIndex 9 in a world of 10 levels gives
         * world 4, level 1. In the last world the index stays, so level 1 of the same world is
         * targeted.
         */
        private void unlockNextLevel()
        {
            int nextLevel = levelIndex + 1;
            int nextWorld = worldIndex;
            if (nextLevel >= WorldCatalog.getWorldLimit(getWorld()))
            {
                nextLevel = 0;
                nextWorld++;
                if (nextWorld >= WorldCatalog.allWorldIds.length)
                    nextWorld--;
            }
            nextLevel++;
            nextWorld++;
            if (gameProgress.isLevelLocked(nextWorld, nextLevel))
                gameProgress.unlockLevel(nextWorld, nextLevel);
        }

        /**
         * TestDriveManager's bike is used while it was active when the mode was built; otherwise
         * the player's selected bike.
         */
        @Override
        public Bike.BikeType getBikeType()
        {
            if (flag)
                return TestDriveManager.getInstance().getTestDriveBike();
            return gameProgress.getSelectedBike();
        }

        /**
         * The opponent's bike in a ranking challenge; otherwise the overall best bike and the best
         * bike for the selected category.
         */
        @Override
        public Bike.BikeType[] getGhostBikeTypes()
        {
            if (opponent != null)
                return new Bike.BikeType[]{opponent.getBike()};
            return new Bike.BikeType[]{bestBikeType, bestBikeTypeForCategory};
        }

        /**
         * Syncs the ranking for the current bike type, when a bike exists.
         */
        @Override
        public void saveBikeChoice()
        {
            if (bestProvider != null && bike != null)
                bestProvider.syncRanking(worldIndex, levelIndex, bike.type);
        }

        @Override
        public int getWorldId()
        {
            return getWorldNumber();
        }

        @Override
        public int getLevelId()
        {
            return getLevelNumber();
        }

        @Override
        public int getTryNumber()
        {
            return 0;
        }

        @Override
        public void onLevelChanged()
        {
        }
    }

    /**
     * Runs an asynchronous two player race: the first player sets a time, the second races against
     * that recording, and finished games can be watched. Tries are limited to the bike variant
     * plus three, and the result leaves in multiplayerManager.pendingResult.
     */
    private class MultiplayerMode implements GameMode
    {
        private Runnable pendingStart;
        /**
         * One slot holding the opponent's ghost bike.
         */
        private Bike[] opponentBikes = new Bike[1];
        private BestRankingProvider bestProvider = new BestRankingProvider(appContext.getApplicationContext());
        private TrajectoryRecorder trajectory = new TrajectoryRecorder();
        /**
         * Replays the player's own run, only when watching.
         */
        private ReplayCursor playerReplay = null;
        /**
         * Replays the opponent's run, or in first play the player's own best crashed run from an
         * earlier try.
         */
        private ReplayCursor opponentReplay = null;
        private MultiplayerGame game = null;
        private MultiplayerListener listener = null;
        private int tryNumber = 0;
        /**
         * Longest physics time of a crashed run, -1 when none.
         */
        private float bestTimeSoFar = -1.0F;
        private RecordedPath recordedPath = null;
        /**
         * Set once a path is stored for the current run, so retry does not store it again.
         */
        private boolean recordedFlag = false;
        /**
         * Chosen from the game status in the constructor; decides replay against live play,
         * drawing, results and ghosts.
         */
        private PlayMode playMode = PlayMode.PLAYING_FIRST;
        private String playerName = null;
        private boolean isValid = false;
        private boolean shareEnabled = false;
        /**
         * Whether TestDriveManager was active when the mode was built; also stored in the game for
         * the next showIntro.
         */
        private boolean trialBikeActive = false;

        /**
         * Checks the arguments and chooses the play mode: a game showing its result is watched
         * with both recordings; a ready game is played first when there are no opponent samples
         * yet, otherwise played against them. Other statuses keep the first play default.
         */
        public MultiplayerMode(MultiplayerGame multiplayerData, MultiplayerListener listener, int tryNumber,
                String playerName, boolean isValid, boolean shareEnabled)
        {
            if (multiplayerData == null)
                throw new IllegalArgumentException("MultiplayerData cannot be null!");
            if (listener == null)
                throw new IllegalArgumentException("Callback cannot be null!");
            if (tryNumber < 0)
                throw new IllegalArgumentException("TryNumber cannot be negative!");
            if (playerName == null)
                throw new IllegalArgumentException("UserName cannot be null!");
            game = multiplayerData;
            this.listener = listener;
            this.tryNumber = tryNumber;
            this.playerName = playerName;
            this.isValid = isValid;
            this.shareEnabled = shareEnabled;
            trialBikeActive = TestDriveManager.getInstance().isActive();
            MultiplayerGame.Status status = game.getStatus();
            switch (status)
            {
                case SHOW_RESULT:
                    playMode = PlayMode.WATCHING;
                    playerReplay = new ReplayCursor(new RecordedPath(multiplayerData.getPlayerSamples()),
                            multiplayerData.getPlayerTime());
                    opponentReplay = new ReplayCursor(new RecordedPath(multiplayerData.getOpponentSamples()),
                            multiplayerData.getOpponentTime());
                    break;
                case READY:
                    if (game.getOpponentSamples() == null)
                    {
                        playMode = PlayMode.PLAYING_FIRST;
                        opponentReplay = null;
                        break;
                    }
                    playMode = PlayMode.PLAYING_AGAINST;
                    opponentReplay = new ReplayCursor(new RecordedPath(multiplayerData.getOpponentSamples()),
                            multiplayerData.getOpponentTime());
                    break;
                default:
                    break;
            }
        }

        /**
         * A watched game ends after the opponent's time without its sign, at least 1 s; -0.4 gives
         * 1.0 and -12 gives 12. A played game ends at the goal.
         */
        @Override
        public boolean isFinished()
        {
            if (playMode == PlayMode.WATCHING)
            {
                float replayLength = Math.max(Math.abs(game.getOpponentTime().floatValue()), 1.0F);
                return getPhysics().getTime() >= replayLength;
            }
            return isBikeAtGoal();
        }

        /**
         * The camera follows the opponent when watching, otherwise the player. Tries are the bike
         * variant plus three; variant 0 with tryNumber 1 shows 2 left.
         */
        @Override
        public void advance(float dt)
        {
            Bike current = bike;
            Bike target = playMode == PlayMode.WATCHING ? opponentBikes[0] : current;
            stepBikeSimulation(dt, target);
            int activeTries = bike.getVariant() + 3;
            int triesLeft = Math.max(0, activeTries - tryNumber);
            if (playMode == PlayMode.WATCHING)
                screenRenderer.drawMultiplayerReplay(level, bike, opponentBikes);
            else if (playMode == PlayMode.PLAYING_FIRST)
                screenRenderer.drawMultiplayerFirst(level, bike, opponentBikes, triesLeft, activeTries);
            else
                screenRenderer.drawMultiplayerAgainst(level, bike, opponentBikes, triesLeft, activeTries);
        }

        /**
         * Uses the stored player time when watching and the physics time otherwise. The result is
         * computed without changing the score, and the displayed win counts add the new win
         * through the helpers. The finish is recorded, counters and flip counts are stored or read
         * by play mode, and everything is packed into multiplayerManager.pendingResult.
         */
        @Override
        public void onFinish()
        {
            gameState = GameState.PAUSED;
            audio.stopAll();
            pendingStart = null;
            float playerTime;
            if (playMode == PlayMode.WATCHING)
                playerTime = game.getPlayerTime();
            else
                playerTime = getPhysics().getTime();
            RaceResult result = computeResult(playerTime, game.getOpponentTime().floatValue(), false);
            int opponentWins = opponentWins(result);
            int playerWins = playerWins(result);
            // The share option is offered only after a loss or tie in a played game, and only when
            // sharing was enabled.
            boolean shareSms = shareEnabled && (result == RaceResult.LOSE || result == RaceResult.TIE)
                    && playMode != PlayMode.WATCHING;
            GameMessenger.showMultiplayerResult(handler, game.getGameId(), playerName, playerTime, playerWins,
                    game.getOpponentId(), game.getOpponentName(), game.getOpponentTime(), opponentWins,
                    playMode == PlayMode.WATCHING, result, isValid, shareSms);
            if (playMode != PlayMode.WATCHING)
            {
                synchronized (trajectory)
                {
                    trajectory.record(bike, getPhysics().getTime());
                }
                LevelCommentator.getInstance().onLevelCompleted(worldIndex, levelIndex);
                if (RatingManager.getInstance().shouldPromptAfterMatch(ErrorReporter.getInstance().getMatchCount(), result))
                    GameMessenger.showRatingPrompt(handler);
            }
            Bike.BikeType opponentType = opponentBikes != null && opponentBikes[0] != null ? opponentBikes[0].getType()
                    : null;
            int activeTries = bike.getVariant() + 3;
            // When watching, the tries left come from the counter saved by the first player's run
            // of this game.
            int triesLeft = playMode == PlayMode.WATCHING ? rideTracker.loadCounter(game.getGameKey())
                    : Math.max(0, activeTries - tryNumber);
            String gameKey = game.getGameKey();
            if (playMode == PlayMode.PLAYING_FIRST)
                rideTracker.saveCounter(gameKey, triesLeft);
            int backFlips;
            switch (playMode)
            {
                // Playing first stores the flip count for the later watcher and then falls through
                // to report 0 flips; watching reads and clears that stored count.
                case PLAYING_AGAINST:
                    backFlips = rideTracker.getBackFlips();
                    break;
                case PLAYING_FIRST:
                    rideTracker.saveMbfCounter(gameKey);
                    // falls through
                default:
                    backFlips = 0;
                    break;
                case WATCHING:
                    backFlips = rideTracker.takeMbfCounter(game.getGameKey());
                    break;
            }
            // A played-against game starts its tries again from zero for the next round.
            if (playMode == PlayMode.PLAYING_AGAINST)
                tryNumber = 0;
            synchronized (trajectory)
            {
                RecordedPath playerPath = trajectory.finishRecording(bike, getPhysics().getTime());
                if (playMode != PlayMode.WATCHING)
                {
                    offerShare(result == RaceResult.LOSE || result == RaceResult.TIE);
                    bestProvider.recordTime(worldIndex, levelIndex, playerPath, getPhysics().getTime(), bike.type);
                }
                multiplayerManager.pendingResult = new RaceConfig(playerTime, game, playerPath, bike, bike.type,
                        getPhysics().getTime(), playerName, getWorldId(), getLevelId(), playMode, result, opponentType,
                        isValid, triesLeft, backFlips, gameType, listener, level, appContext);
            }
        }

        /**
         * Watching ignores crashes. Playing keeps the longest crashed run, and in first play it
         * becomes the ghost for the next try. With tries left a retry is queued; otherwise the
         * final result uses the negated best time, updates invite achievements for a new game,
         * sends a first play, offers sharing and fills pendingResult.
         */
        @Override
        public void onCrash()
        {
            audio.stopAll();
            pendingStart = null;
            if (playMode != PlayMode.WATCHING)
            {
                gameState = GameState.PAUSED;
                if (getPhysics().getTime() > bestTimeSoFar && getPhysics().getTime() > 0.0F)
                {
                    bestTimeSoFar = getPhysics().getTime();
                    synchronized (trajectory)
                    {
                        recordedPath = trajectory.finishRecording(bike, getPhysics().getTime());
                        recordedFlag = true;
                    }
                }
                if (playMode == PlayMode.PLAYING_FIRST && recordedPath != null)
                    opponentReplay = new ReplayCursor(recordedPath, bestTimeSoFar);
                int activeTries = bike.getVariant() + 3;
                if (tryNumber + 1 < activeTries)
                {
                    LevelCommentator.getInstance().onRetry();
                    endLevel(false);
                }
                else
                {
                    float playerTime = -Math.abs(bestTimeSoFar);
                    // Example: no stored run leaves -1 against an opponent time of 25, which gives
                    // LOSE; playing first always gives SENT.
                    RaceResult result = computeResult(playerTime, game.getOpponentTime().floatValue(), false);
                    boolean shareSms = shareEnabled && playMode != PlayMode.WATCHING;
                    int opponentWins = opponentWins(result);
                    int playerWins = playerWins(result);
                    GameMessenger.showMultiplayerResult(handler, game.getGameId(), playerName, playerTime, playerWins,
                            game.getOpponentId(), game.getOpponentName(), game.getOpponentTime().floatValue(),
                            opponentWins, playMode == PlayMode.WATCHING, result, false, shareSms);
                    // A new game updates the SMS invite achievement if invites were sent that way,
                    // otherwise the email one, on a background thread.
                    if (game.isNewGame())
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AchievementManager achievements = AchievementManager.getInstance(appContext);
                                boolean sentBySms;
                                if (achievements.getPendingAchievements("AchievCreateGameSMS").size() > 0
                                        && gameProgress.getSmsInvites() > 0)
                                {
                                    achievements.increment("AchievCreateGameSMS");
                                    sentBySms = true;
                                }
                                else
                                {
                                    sentBySms = false;
                                }
                                if (!sentBySms && achievements.getPendingAchievements("AchievCreateGameEmail").size() > 0
                                        && gameProgress.getEmailInvites() > 0)
                                    achievements.increment("AchievCreateGameEmail");
                            }
                        }).start();
                    }
                    if (recordedPath == null)
                    {
                        synchronized (trajectory)
                        {
                            recordedPath = trajectory.finishRecording(bike, 0.0F);
                            recordedFlag = true;
                        }
                    }
                    Bike.BikeType opponentType = opponentBikes != null && opponentBikes[0] != null
                            ? opponentBikes[0].getType() : null;
                    // A first play that runs out of tries is sent, and its saved tries counter
                    // goes to 0.
                    if (playMode == PlayMode.PLAYING_FIRST)
                    {
                        notifySent();
                        rideTracker.saveCounter(game.getGameKey(), 0);
                    }
                    if (playMode == PlayMode.PLAYING_AGAINST)
                        tryNumber = 0;
                    offerShare(true);
                    multiplayerManager.pendingResult = new RaceConfig(playerTime, game, recordedPath, bike, bike.type,
                            bestTimeSoFar, playerName, getWorldId(), getLevelId(), playMode, result, opponentType,
                            isValid, 0, 0, gameType, listener, level, appContext);
                    bestTimeSoFar = -1.0F;
                }
                LevelCommentator.getInstance().onLevelFailed(worldIndex, levelIndex);
            }
        }

        /**
         * On a background thread, the share prompt shows when remote config allows it, the share
         * manager is available and the platform's feature flag equals 1.
         */
        private void offerShare(final boolean localPlayerLost)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String platform = GameConfig.Platform.getName();
                    boolean shareAllowed = FeatureFlags.getInstance().getFlag(platform) == 1;
                    if (remoteConfig.isShareEnabled() && shareManager.isAvailable() && shareAllowed)
                    {
                        String message = shareManager.buildMultiplayerMessage(gameProgress, localPlayerLost);
                        if (message != null)
                            GameMessenger.showSharePrompt(handler, message);
                    }
                }
            }).start();
        }

        @Override
        public String getPlayerName()
        {
            // Returns the game key, not a display name.
            return game.getGameKey();
        }

        @Override
        public PlayMode getRaceState()
        {
            return playMode;
        }

        @Override
        public int getTryNumber()
        {
            return tryNumber;
        }

        /**
         * The stored best run is cleared only on the first try. The first try of a first play has
         * no ghost; later tries ghost the player's own bike, and other play modes ghost the
         * opponent. A reload-only call changes nothing.
         */
        @Override
        public void setupLevel(boolean reloadOnly)
        {
            if (!reloadOnly)
            {
                if (tryNumber == 0)
                {
                    bestTimeSoFar = -1.0F;
                    recordedPath = null;
                    recordedFlag = false;
                }
                gameState = GameState.WAITING_START;
                getPhysics().reset();
                setupPlayer(level);
                synchronized (trajectory)
                {
                    trajectory.record(bike, getPhysics().getTime());
                }
                if (playMode == PlayMode.PLAYING_FIRST && tryNumber == 0)
                    opponentBikes[0] = null;
                else
                    setupOpponent(level);
            }
        }

        /**
         * Before the start, the message depends on the play mode and names the opponent. The trial
         * end message shows when the game was last played with TestDriveManager active and it no
         * longer is, and the current state is stored in the game. After the start the pause menu
         * shows instead.
         */
        @Override
        public void showIntro()
        {
            if (gameState == GameState.WAITING_START)
            {
                if (playMode == PlayMode.WATCHING)
                {
                    GameMessenger.showReplayMessage(handler, appContext.getResources()
                            .getString(com.fastmotorrace.xgame.R.string.PlayWatchingReplayMessage), hasMessages());
                }
                else if (playMode == PlayMode.PLAYING_FIRST)
                {
                    GameMessenger.showStartMessage(handler, appContext.getResources()
                            .getString(com.fastmotorrace.xgame.R.string.PlayRacingFirstMessage)
                            + game.getOpponentName(), -1.0F, gameType == GameType.SINGLE_PLAYER);
                }
                else if (playMode == PlayMode.PLAYING_AGAINST)
                {
                    GameMessenger.showStartMessage(handler, appContext.getResources()
                            .getString(com.fastmotorrace.xgame.R.string.PlayRacingAgainstMessage)
                            + game.getOpponentName(), -1.0F, gameType == GameType.SINGLE_PLAYER, false, null,
                            hasMessages(), false);
                }
                if (!trialBikeActive && game.trialBikeUsed)
                    GameMessenger.showTrialEnded(handler);
                game.trialBikeUsed = trialBikeActive;
            }
            else
            {
                GameMessenger.showPauseMenu(handler, gameType, getWorld(), getLevel(), gameMode.getBikeType());
            }
        }

        /**
         * True when either the game message or the reply is non-empty.
         */
        private boolean hasMessages()
        {
            String message = game.getMessage();
            boolean hasMessage = message != null && !message.isEmpty();
            String reply = game.getReplyMessage();
            return reply != null && !reply.isEmpty() ? true : hasMessage;
        }

        /**
         * No next level in multiplayer: debug builds throw and others return false.
         */
        @Override
        public boolean nextLevel()
        {
            if (GameConfig.isDebug())
                throw new RuntimeException("Invalid opertion for multi player mode");
            return false;
        }

        /**
         * Stores the run as in onCrash and, in first play, makes it the next ghost. It then uses
         * up a try: example, variant 0 allows 3, so tryNumber 2 becoming 3 ends with onCrash,
         * while 1 becoming 2 reloads the level.
         */
        @Override
        public void retry()
        {
            if (playMode != PlayMode.WATCHING)
            {
                LevelCommentator.getInstance().onRetry();
                if (!recordedFlag)
                {
                    if (getPhysics().getTime() > bestTimeSoFar && getPhysics().getTime() > 0.0F)
                    {
                        bestTimeSoFar = getPhysics().getTime();
                        synchronized (trajectory)
                        {
                            recordedPath = trajectory.finishRecording(bike, getPhysics().getTime());
                            recordedFlag = true;
                        }
                    }
                    else if (getPhysics().getTime() == 0.0F && recordedPath == null)
                    {
                        bestTimeSoFar = -1.0F;
                        synchronized (trajectory)
                        {
                            recordedPath = trajectory.finishRecording(bike, 0.0F);
                            recordedFlag = true;
                        }
                    }
                }
                if (playMode == PlayMode.PLAYING_FIRST)
                    opponentReplay = new ReplayCursor(recordedPath, bestTimeSoFar);
            }
            tryNumber++;
            int activeTries = bike.getVariant() + 3;
            if (tryNumber < activeTries)
            {
                queueAction(new LevelLoadAction(worldIndex, levelIndex, false));
                // The current recording is closed after the reload is queued; the load itself runs
                // on a later frame.
                synchronized (trajectory)
                {
                    trajectory.finishRecording(bike, getPhysics().getTime());
                }
            }
            else
            {
                onCrash();
            }
        }

        /**
         * Watching advances the replay clock and moves the player bike along its recording;
         * playing steps physics, sound and recording. The opponent ghost then follows its
         * recording.
         */
        @Override
        public void step(float dt)
        {
            if (playMode == PlayMode.WATCHING)
            {
                getPhysics().stepReplay();
                playerReplay.applyAt(getPhysics().getTime(), bike);
                audio.updateReplay();
            }
            else
            {
                updatePhysics(dt);
                audio.updateEngine(bike, getPhysics().frontGrounded, dt);
                if (trajectory != null && !isFrameRateTooHigh())
                {
                    synchronized (trajectory)
                    {
                        trajectory.record(bike, getPhysics().getTime());
                    }
                }
            }
            if (opponentReplay != null && opponentBikes != null && opponentBikes[0] != null)
                opponentReplay.applyAt(getPhysics().getTime(), opponentBikes[0]);
        }

        @Override
        public void skip()
        {
            onFinish();
        }

        /**
         * Watching shows replay controls; playing with no tries left goes to the final crash
         * result, and otherwise shows race controls.
         */
        @Override
        public void start()
        {
            int activeTries = bike.getVariant() + 3;
            if (playMode != PlayMode.WATCHING)
            {
                if (tryNumber >= activeTries)
                {
                    onCrash();
                }
                else
                {
                    GameMessenger.showRaceControls(handler, false, false);
                    getPhysics().resume();
                }
            }
            else
            {
                GameMessenger.showRaceControls(handler, true, false);
                getPhysics().resume();
            }
        }

        /**
         * Does nothing when already paused. Playing pauses physics and queues the menu only while
         * running; pausing a watched replay skips to its end, and any exception there is ignored.
         */
        @Override
        public void pause()
        {
            if (gameState != GameState.PAUSED)
            {
                if (playMode != PlayMode.WATCHING)
                {
                    if (gameState == GameState.RUNNING)
                    {
                        getPhysics().pause();
                        queueAction(new PauseAction());
                    }
                }
                else
                {
                    try
                    {
                        stepForward();
                    }
                    catch (Exception exception)
                    {
                    }
                }
            }
        }

        @Override
        public void resume()
        {
            if (gameState != GameState.WAITING_START)
                GameMessenger.showStartMessage(handler, " Touch to resume ", -1.0F,
                        gameType == GameType.SINGLE_PLAYER);
            else
                GameMessenger.showStartMessage(handler, null, -1.0F, gameType == GameType.SINGLE_PLAYER);
        }

        @Override
        public void addTry()
        {
            tryNumber++;
        }

        /**
         * Tells the listener on a background thread that the game was sent.
         */
        private void notifySent()
        {
            if (listener != null)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onGameSent();
                    }
                }).start();
            }
        }

        /**
         * First play always gives SENT. Otherwise a negative time is a crash: both crashed gives
         * TIE, only the player crashed gives LOSE, only the opponent WIN, and equal or lower
         * player times WIN. Example: 20 against 22 gives WIN, -5 against -8 gives TIE. The score
         * changes only with updateScore in a played-against game.
         */
        private RaceResult computeResult(float playerTime, float opponentTime, boolean updateScore)
        {
            RaceResult result;
            if (playMode == PlayMode.PLAYING_FIRST)
            {
                result = RaceResult.SENT;
            }
            else
            {
                // Negative times mean the racer crashed
                if (playerTime < 0.0F && opponentTime < 0.0F)
                    result = RaceResult.TIE;
                else if (playerTime < 0.0F && opponentTime >= 0.0F)
                    result = RaceResult.LOSE;
                else if (playerTime >= 0.0F && opponentTime < 0.0F)
                    result = RaceResult.WIN;
                else if (playerTime <= opponentTime)
                    result = RaceResult.WIN;
                else
                    result = RaceResult.LOSE;
                if (playMode == PlayMode.PLAYING_AGAINST && updateScore)
                {
                    if (result == RaceResult.WIN)
                        game.addPlayerWin();
                    else if (result == RaceResult.LOSE)
                        game.addOpponentWin();
                }
            }
            return result;
        }

        /**
         * Shown opponent wins include this race when the player lost against the opponent.
         */
        private int opponentWins(RaceResult result)
        {
            if (playMode == PlayMode.PLAYING_AGAINST && result == RaceResult.LOSE)
                return game.getOpponentWins() + 1;
            return game.getOpponentWins();
        }

        /**
         * Shown player wins include this race when the player won against the opponent.
         */
        private int playerWins(RaceResult result)
        {
            if (playMode == PlayMode.PLAYING_AGAINST && result == RaceResult.WIN)
                return game.getPlayerWins() + 1;
            return game.getPlayerWins();
        }

        /**
         * Builds the ghost bike from the first ghost type; first play before any try has no type
         * and no ghost.
         */
        private void setupOpponent(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            Bike.BikeType[] types = getGhostBikeTypes();
            if (types != null)
                opponentBikes[0] = createBike(types[0], currentLevel.getStart(), true);
        }

        /**
         * A watched game builds the player's bike as a ghost.
         */
        private void setupPlayer(Level currentLevel)
        {
            if (currentLevel == null)
                throw new IllegalArgumentException("Level cannot be null!");
            Bike.BikeType bikeType = getBikeType();
            bike = createBike(bikeType, currentLevel.getStart(), playMode == PlayMode.WATCHING);
            speedScale = 1.0F;
        }

        /**
         * Watching shows the player's recorded bike; otherwise TestDriveManager's bike while it
         * was active when the mode was built, or the selected bike.
         */
        @Override
        public Bike.BikeType getBikeType()
        {
            if (playMode == PlayMode.WATCHING)
                return game.getPlayerBikeType();
            if (trialBikeActive)
                return TestDriveManager.getInstance().getTestDriveBike();
            return gameProgress.getSelectedBike();
        }

        /**
         * First play ghosts the player's own bike after the first try and nothing before; other
         * play modes ghost the opponent's bike.
         */
        @Override
        public Bike.BikeType[] getGhostBikeTypes()
        {
            if (playMode == PlayMode.PLAYING_FIRST)
            {
                if (tryNumber > 0)
                    return new Bike.BikeType[]{bike.getType()};
                return null;
            }
            return new Bike.BikeType[]{game.getOpponentBikeType()};
        }

        @Override
        public void saveBikeChoice()
        {
            throw new RuntimeException("Invalid opertion for multi player mode");
        }

        @Override
        public int getWorldId()
        {
            return game.getWorld();
        }

        @Override
        public int getLevelId()
        {
            return game.getLevel();
        }

        @Override
        public void onLevelChanged()
        {
        }
    }

    /**
     * Contract between the renderer and each game mode. LevelLoadAction calls onLevelChanged,
     * setupLevel, getBikeType, getGhostBikeTypes and showIntro; updateFrame calls step, isFinished
     * and onFinish or onCrash while running, and advance on every drawn frame.
     */
    private interface GameMode
    {
        /**
         * Moves the camera and draws the frame; runs in every state but HELP.
         */
        void advance(float dt);

        /**
         * reloadOnly is true for loads queued with autoPause, which most modes answer by keeping
         * their bikes.
         */
        void setupLevel(boolean reloadOnly);

        /**
         * Advances one running frame of physics or replay, recording and ghosts.
         */
        void step(float dt);

        /**
         * Checked after each step; true ends the run through onFinish.
         */
        boolean isFinished();

        void onFinish();

        void onCrash();

        String getPlayerName();

        PlayMode getRaceState();

        int getTryNumber();

        void onLevelChanged();

        void showIntro();

        /**
         * Queues the following level when there is one and returns whether it did.
         */
        boolean nextLevel();

        /**
         * Called by ContinueAction after endLevel, and directly by some modes.
         */
        void retry();

        void skip();

        void start();

        void pause();

        void resume();

        void addTry();

        Bike.BikeType getBikeType();

        Bike.BikeType[] getGhostBikeTypes();

        void saveBikeChoice();

        int getWorldId();

        int getLevelId();
    }

    /**
     * Finishes a pause on the GL thread: stops audio, switches to PAUSED unless the race has not
     * started yet, clears the overlay pause flag and shows the pause menu while a mode is
     * installed.
     */
    private class PauseAction implements GameAction
    {
        /**
         * Passed to the pause menu so it can show the ranking challenge options.
         */
        private boolean autoStart;

        public PauseAction()
        {
            this(false);
        }

        public PauseAction(boolean autoStart)
        {
            this.autoStart = autoStart;
        }

        @Override
        public void run()
        {
            audio.stopAll();
            if (gameState != GameState.WAITING_START)
                gameState = GameState.PAUSED;
            if (screenRenderer != null)
                screenRenderer.setPaused(false);
            if (gameMode != null)
                GameMessenger.showPauseMenu(handler, gameType, getWorld(), getLevel(), gameMode.getBikeType(),
                        autoStart);
        }
    }

    /**
     * Runs the active mode's retry on the GL thread; endLevel queues it.
     */
    private class ContinueAction implements GameAction
    {
        @Override
        public void run()
        {
            gameMode.retry();
        }
    }

    /**
     * Loads a level on the GL thread from zero-based indexes. The constructor rejects worlds
     * unknown to WorldCatalog and levels outside the world's level count; example, indexes 0 and 2
     * load world 1, level 3.
     */
    private class LevelLoadAction implements GameAction
    {
        private int targetWorld;
        private int targetLevel;
        private boolean autoPause;
        private int previousWorld;
        private int previousLevel;

        public LevelLoadAction(int worldIndex, int levelIndex, boolean autoPause)
        {
            int worldNumber = worldIndex + 1;
            if (!WorldCatalog.isValidWorld(worldNumber))
                throw new IllegalArgumentException("Invalid world id: " + worldIndex);
            if (levelIndex < 0 || levelIndex >= WorldCatalog.getWorldLimit(worldNumber))
                throw new IllegalArgumentException("Invalid level id: " + levelIndex);
            targetWorld = worldIndex;
            targetLevel = levelIndex;
            this.autoPause = autoPause;
            // The indexes in use when the action was made become the previous ones when it runs.
            previousWorld = GameRenderer.this.worldIndex;
            previousLevel = GameRenderer.this.levelIndex;
        }

        @Override
        public void run()
        {
            prevWorldIndex = previousWorld;
            prevLevelIndex = previousLevel;
            levelIndex = targetLevel;
            worldIndex = targetWorld;
            audio.stopAll();
            // Without GL, only the indexes change and nothing is loaded.
            if (glReady)
            {
                // A reload only refreshes the screen renderer and keeps the loaded world and
                // level.
                if (autoPause)
                {
                    screenRenderer.reload();
                }
                else
                {
                    if (worldIndex != prevWorldIndex)
                    {
                        // A world change takes the world from the cache or builds it; world 999 is
                        // rebuilt every time. Setting prevLevelIndex to -2 then forces the level
                        // to be fetched again.
                        if (worldLevelCache.get(worldIndex) == null || getWorld() == 999)
                            worldLevelCache.put(worldIndex, WorldCatalog.createWorld(getWorld(), appContext));
                        worldLevels = worldLevelCache.get(worldIndex);
                        prevLevelIndex = -2;
                    }
                    if (levelIndex != prevLevelIndex)
                    {
                        level = worldLevels.getLevel(levelIndex);
                        prevLevelIndex = levelIndex;
                        gameMode.onLevelChanged();
                    }
                }
                // Order matters: ride stats reset, the mode builds its bikes, textures load for
                // the bike types the mode now reports, the intro shows, input is cleared, then
                // physics is reset and bound to the new bike.
                rideTracker.reset();
                gameMode.setupLevel(autoPause);
                screenRenderer.load(appContext, worldLevels.getDimenId(largeScreen), gameMode.getBikeType(),
                        gameMode.getGhostBikeTypes());
                screenRenderer.setLevel(level);
                gameMode.showIntro();
                touchPoint.set(0.0F, 0.0F);
                lastTouchPoint.set(0.0F, 0.0F);
                riderInput = Bike.BikeState.IDLE;
                pointerId = -1;
                previousPointerId = -1;
                screenRenderer.setPaused(false);
                getPhysics().reset();
                getPhysics().setBike(bike);
                // The geometry goes to the physics object only when the level differs from the
                // last one given, or a previous index is -1; retrying the same level keeps it.
                if (worldIndex != lastWorldIndex || levelIndex != lastLevelIndex || prevLevelIndex == -1
                        || prevWorldIndex == -1)
                {
                    bikeTracker.setGeometry(level.getGeometry());
                    lastLevelIndex = levelIndex;
                    lastWorldIndex = worldIndex;
                }
                // The level's objects are restored for each load, so objects collected during a
                // failed run come back.
                ObjectManager.getInstance().setObjects(level.getObjects());
            }
        }
    }

    /**
     * Work run once on the GL thread by processActions; queueAction keeps at most one pending
     * action of each class.
     */
    private interface GameAction
    {
        void run();
    }

    /**
     * Selects the mode's behaviour for race, practice and replay variants; the start method that
     * installs a mode sets it.
     */
    public enum GameType
    {
        SINGLE_PLAYER,
        SINGLE_PLAYER_RANKING,
        MULTI_PLAYER,
        TOURNAMENT,
        TOURNAMENT_PRACTICE,
        TOURNAMENT_REPLAY,
        MULTIPLAYER_ROOM,
        MULTIPLAYER_ROOM_REPLAY,
        DUEL,
        DUEL_REPLAY
    }

    /**
     * Drives the frame loop, see updateFrame and onTouch.
     */
    private enum GameState
    {
        HELP,
        WAITING_START,
        RUNNING,
        RUNNING_CRASH,
        PAUSED
    }

    /**
     * Multiplayer play mode: watching a finished game, racing against a recorded opponent, or
     * setting the first time.
     */
    public enum PlayMode
    {
        WATCHING,
        PLAYING_AGAINST,
        PLAYING_FIRST
    }

    /**
     * SENT is the result of a first play, which has no opponent to compare with yet.
     */
    public enum RaceResult
    {
        WIN,
        LOSE,
        TIE,
        SENT
    }
}
