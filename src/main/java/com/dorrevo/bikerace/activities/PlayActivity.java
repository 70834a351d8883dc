package com.dorrevo.bikerace.activities;

import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.dorrevo.bikerace.AudioManager;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameMessenger;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.RatingManager;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.achievements.BikeUnlockInfo;
import com.dorrevo.bikerace.achievements.UnlockListener;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.dialogs.BikeUnlockDialog;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.dialogs.VipDialog;
import com.dorrevo.bikerace.fest.CompletionListener;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.views.TournamentResultView;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.ghost.DuelListener;
import com.dorrevo.bikerace.duel.model.DuelResult;
import com.dorrevo.bikerace.duel.views.DuelEndMatchView;
import com.dorrevo.bikerace.giftcards.GiftCardDialog;
import com.dorrevo.bikerace.giftcards.GiftCardManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.dorrevo.bikerace.multiplayer.rooms.RoomInfo;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.dorrevo.bikerace.multiplayer.rooms.Turn;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRRoomActivity;
import com.dorrevo.bikerace.prompts.PromptHelper;
import com.dorrevo.bikerace.ranking.RankingEntry;
import com.dorrevo.bikerace.ranking.RankingManager;
import com.dorrevo.bikerace.ranking.RankingManager2;
import com.dorrevo.bikerace.ranking.views.RankingGhostResultView;
import com.dorrevo.bikerace.ranking.views.RankingItemsAdapter;
import com.dorrevo.bikerace.ranking.views.RankingSinglePlayerHorizontalView;
import com.dorrevo.bikerace.ranking.views.RankingSinglePlayerView;
import com.dorrevo.bikerace.share.dialogs.ShareReplayDialog;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.util.TimeUtils;
import com.dorrevo.engine.graphics.RankingItemData;
import com.fastmotorrace.xgame.R;

/**
 * Hosts a race: a GLSurfaceView drawn by GameRenderer, the touches passed to it, and the views
 * that show what GameMessenger posts (start message, race controls, pause menu, level complete,
 * crash hint, and the popups after a level: rating, unlocks, gift card, VIP offer, share, extra
 * life). Single player is started from the world and level extras.
 */
public class PlayActivity extends BaseActivity implements UnlockListener {
    /**
     * The id GameRenderer is created and reset with; onPauseView releases it only for this id.
     */
    private static final int RENDERER_ID = 0;

    private GLSurfaceView surface;
    private GameRenderer gameRenderer;
    private boolean released = false;
    private TextView startMessage;
    private TextView crashHint;
    private View pauseButton;
    private View menuPanel;
    private TextView menuTitle;
    private TextView menuTime;
    private TextView menuStars;
    private View resumeButton;
    private View nextButton;
    private RankingSinglePlayerHorizontalView rankingStrip;
    private RankingGhostResultView ghostResult;
    private RankingSinglePlayerView rankingList;
    private RankingSinglePlayerView.RankingType rankingTab = RankingSinglePlayerView.RankingType.BEST_TIMES;
    /** The ranked run last chosen from the strip. */
    private RankingEntry rankingEntry;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            showMessage(msg.what, msg.getData());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);
        surface = (GLSurfaceView) findViewById(R.id.Play_Surface);
        startMessage = (TextView) findViewById(R.id.Play_StartMessage);
        crashHint = (TextView) findViewById(R.id.Play_CrashHint);
        pauseButton = findViewById(R.id.Play_PauseButton);
        menuPanel = findViewById(R.id.Play_MenuPanel);
        menuTitle = (TextView) findViewById(R.id.Play_MenuTitle);
        menuTime = (TextView) findViewById(R.id.Play_MenuTime);
        menuStars = (TextView) findViewById(R.id.Play_MenuStars);
        resumeButton = findViewById(R.id.Play_ResumeButton);
        nextButton = findViewById(R.id.Play_NextButton);
        rankingStrip = (RankingSinglePlayerHorizontalView) findViewById(R.id.Play_RankingStrip);
        ghostResult = (RankingGhostResultView) findViewById(R.id.Play_GhostResult);
        rankingList = (RankingSinglePlayerView) findViewById(R.id.Play_RankingList);

        gameRenderer = new GameRenderer(this, handler, GameProgress.getInstance(), new AudioManager(),
                ErrorReporter.getInstance(), MultiplayerManager.getInstance(), RENDERER_ID);
        surface.setRenderer(gameRenderer);
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the start message starts (or resumes) the race.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && startMessage.getVisibility() == View.VISIBLE) {
                    startMessage.setVisibility(View.GONE);
                    crashHint.setVisibility(View.GONE);
                    gameRenderer.startRunning();
                }
                gameRenderer.onTouch(event);
                return true;
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameRenderer.pauseGame();
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPanel.setVisibility(View.GONE);
                gameRenderer.resumeGame();
            }
        });
        findViewById(R.id.Play_RetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPanel.setVisibility(View.GONE);
                gameRenderer.endLevel(false);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPanel.setVisibility(View.GONE);
                leaveLevel(true);
            }
        });
        findViewById(R.id.Play_LevelsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveLevel(false);
            }
        });

        startRace(getIntent().getExtras(), true);
    }

    /**
     * Reads the extras as ActivityExtras.ExtrasBuilder writes them (setWorldSelected,
     * setPhaseSelected, setGameType): a fest track, a group's round or its replay, a multiplayer game
     * (the one MultiplayerManager holds), a duel or its replay, or single player, against the opponent
     * given by setRankingItem and setRaceRecord when there is one (the World Cup's race). A race
     * started again after a pause (not anew) rides the fest attempt already started.
     */
    private void startRace(Bundle extras, boolean anew) {
        int world = 1;
        int level = 1;
        if (extras != null) {
            world = extras.getInt("com.dorrevo.bikerace.WorldSelected", 1);
            level = extras.getInt("com.dorrevo.bikerace.PhaseSelected", 1);
        }
        ActivityExtras.ExtrasReader reader = new ActivityExtras.ExtrasReader(extras);
        switch (reader.getGameType()) {
            case TOURNAMENT:
            case TOURNAMENT_PRACTICE: {
                // A fest track, on the bike its tournament was joined with: a race is a qualifying
                // attempt, and FestSession sends its result. An attempt the server refuses counts as
                // a try used, so the race ends as it starts (GameRenderer's TournamentMode.start).
                FestSession session = FestManager2.getInstance().getInventory();
                if (anew && reader.getGameType() == GameRenderer.GameType.TOURNAMENT)
                    session.startAttempt(reader.getTournamentData(), new CompletionListener() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onCancel() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    gameRenderer.onLevelEvent(RENDERER_ID);
                                }
                            });
                        }
                    });
                gameRenderer.startTournament(session.getRecord(reader.getTournamentData()), reader.getMultiplayerTryNumber(),
                        reader.getGameType(), session);
                return;
            }
            case MULTIPLAYER_ROOM:
            case MULTIPLAYER_ROOM_REPLAY:
                startRoomRace(reader);
                return;
            case MULTI_PLAYER: {
                // The game the multiplayer list started names the level; the manager hears the sending.
                MultiplayerManager manager = MultiplayerManager.getInstance();
                com.dorrevo.bikerace.multiplayer.MultiplayerGame game = manager.getMultiplayerGame();
                gameRenderer.startMultiplayer(game.getWorld(), game.getLevel(), game, manager, manager.getPlayerName());
                return;
            }
            case DUEL:
                // The match DuelActivity found, from the start time the duel server gave; its end
                // shows the result.
                gameRenderer.startDuel(true, DuelManager.getInstance().getCurrentMatch(), reader.getDuelStartTime());
                // once, also when the race starts again after a pause
                DuelManager.connection.removeListener(duelResultListener);
                DuelManager.connection.addListener(duelResultListener);
                return;
            case DUEL_REPLAY:
                gameRenderer.startDuelReplay(DuelManager.replayDetails);
                return;
            default:
                break;
        }
        gameRenderer.startSinglePlayer(world, level, reader.getRankingItem(), reader.getRaceRecord());
    }

    /**
     * A group's round: its track, raced (or, for a replay, watched) against the members' runs last
     * downloaded for it.
     */
    private void startRoomRace(ActivityExtras.ExtrasReader reader) {
        RoomManager roomManager = RoomManager.getInstance();
        Room room = roomManager.getPlayer().findRoom(reader.getRoomId());
        Turn turn = roomManager.getTurn(room, reader.getTurnId());
        RoomInfo info = new RoomInfo(room, turn.getTrackX(), turn.getTrackY(), roomManager.getPlayer().getId(),
                GameProgress.getInstance().getSelectedBike(), roomManager.getGhosts(turn.getId()), 0,
                turn.getRanking(), turn.getTurnCount());
        gameRenderer.startRoom(info, roomManager, reader.getGameType(), this);
    }

    /**
     * Where a finished level leads: Next to the bonus round, Levels to the level list. When
     * AdManager has an interstitial due, InterstitialActivity shows it first and then opens the
     * next level or the level list (a phase past the world's limit means the level list).
     */
    private void leaveLevel(boolean next) {
        String roomId = new ActivityExtras.ExtrasReader(getIntent().getExtras()).getRoomId();
        if (roomId != null) {
            // A group's race goes back to the group, read again for the round's ranking.
            Bundle extras = new ActivityExtras.ExtrasBuilder().setMRRoomId(roomId).setMRForceUpdateLandingInfo(true).getBundle();
            startActivityAndFinish(new Intent(this, MRRoomActivity.class).putExtras(extras), R.anim.hold, R.anim.hold);
            return;
        }
        int world = gameRenderer.getWorld();
        AdManager adManager = AdManager.getInstance();
        if (adManager.isInterstitialEnabled() && adManager.isInterstitialReady()) {
            Bundle extras = new ActivityExtras.ExtrasBuilder().setCallingActivity(PlayActivity.class)
                    .setWorldSelected(world)
                    .setPhaseSelected(next ? gameRenderer.getLevel() + 1 : WorldCatalog.getWorldLimit(world) + 1)
                    .getBundle();
            startActivityAndFinish(new Intent(this, InterstitialActivity.class).putExtras(extras), R.anim.hold, R.anim.hold);
        } else if (next) {
            // The bonus round follows the finished level; it goes on to the next level, or after
            // the world's last level to the level list.
            Bundle extras = new ActivityExtras.ExtrasBuilder().setWorldSelected(world)
                    .setPhaseSelected(gameRenderer.getLevel()).getBundle();
            startActivityAndFinish(new Intent(this, BonusRoundActivity.class).putExtras(extras), R.anim.hold, R.anim.hold);
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (released) {
            // onPauseView released the mode on the GL thread: start the same race again, in its
            // game type.
            released = false;
            gameRenderer.resetGame(this, handler, RENDERER_ID);
            startRace(getIntent().getExtras(), false);
        }
        gameRenderer.onResumeView(surface);
        AchievementManager.getInstance(this).addListener((UnlockListener) this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AchievementManager.getInstance(this).removeListeners(this);
        gameRenderer.pauseGame();
        gameRenderer.onPauseView(surface, RENDERER_ID);
        surface.onPause();
        released = true;
    }

    @Override
    public void onDestroy() {
        if (DuelManager.connection != null)
            DuelManager.connection.removeListener(duelResultListener);
        super.onDestroy();
    }

    private void showMessage(int what, Bundle data) {
        switch (what) {
            case GameMessenger.MSG_START: {
                String message = data.getString(GameMessenger.KEY_MESSAGE);
                if (message == null)
                    message = getString(R.string.PlayTouchToStartMessage);
                float bestTime = data.getFloat(GameMessenger.KEY_BEST_TIME, -1.0F);
                if (bestTime > 0.0F)
                    message = message + "\n" + getString(R.string.Play_BestTime, TimeUtils.formatDecimal(bestTime, true));
                String subtitle = data.getString(GameMessenger.KEY_SUBTITLE);
                if (subtitle != null)
                    message = message + subtitle;
                startMessage.setText(message);
                startMessage.setVisibility(View.VISIBLE);
                menuPanel.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                break;
            }
            case GameMessenger.MSG_RACE_CONTROLS:
                startMessage.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;
            case GameMessenger.MSG_PAUSE_MENU:
                showMenu(R.string.Play_Paused, false);
                if (data.getSerializable(GameMessenger.KEY_GAME_TYPE) == GameRenderer.GameType.SINGLE_PLAYER)
                    showRankingList(data);
                break;
            case GameMessenger.MSG_LEVEL_COMPLETE:
                menuTime.setText(getString(R.string.Play_Time,
                        TimeUtils.formatDecimal(data.getFloat(GameMessenger.KEY_TIME), true)));
                menuStars.setText(getString(R.string.Play_Stars, data.getInt(GameMessenger.KEY_STARS)));
                showMenu(R.string.Play_LevelComplete, true);
                showRankings(data);
                break;
            case GameMessenger.MSG_MESSAGE:
            case GameMessenger.MSG_REPLAY_MESSAGE:
                // A replay's title: a touch starts it, as it does a race.
                startMessage.setText(data.getString(GameMessenger.KEY_MESSAGE));
                startMessage.setVisibility(View.VISIBLE);
                menuPanel.setVisibility(View.GONE);
                break;
            case GameMessenger.MSG_RANKING_CONTROLS:
                startMessage.setVisibility(View.GONE);
                break;
            case GameMessenger.MSG_RANKING_RESULT:
                showMenu(R.string.Ranking_GhostRace, false);
                resumeButton.setVisibility(View.GONE);
                showGhostResult(data.getFloat(GameMessenger.KEY_TIME), data.getFloat(GameMessenger.KEY_BEST_TIME),
                        data.getBoolean(GameMessenger.KEY_FRIEND));
                break;
            case GameMessenger.MSG_RANKING_SUMMARY:
                // The watched ghost's check: whether its path reaches the finish.
                showMenu(R.string.Ranking_GhostRace, false);
                resumeButton.setVisibility(View.GONE);
                ghostResult.setVisibility(View.VISIBLE);
                ghostResult.showReportThanks(rankingEntry.getPlayerId(), data.getFloat(GameMessenger.KEY_TIME),
                        rankingEntry.getBike(), data.getFloat(GameMessenger.KEY_BEST_TIME), multiplayerListener,
                        ghostPlayListener, data.getBoolean(GameMessenger.KEY_REACHED_FINISH));
                break;
            case GameMessenger.MSG_CRASH_HINT:
                crashHint.setVisibility(View.VISIBLE);
                break;
            case GameMessenger.MSG_RATING_PROMPT:
                openDialog(DialogType.RATING.ordinal());
                break;
            case GameMessenger.MSG_MULTIPLAYER_UNLOCKED:
                openDialog(DialogType.MULTIPLAYER_UNLOCKED.ordinal());
                break;
            case GameMessenger.MSG_TOURNAMENT_UNLOCKED:
            case GameMessenger.MSG_FEST_UNLOCKED:
                // The tournaments are Bike Fest's, and both unlock at the same thresholds.
                openDialog(DialogType.TOURNAMENTS_UNLOCKED.ordinal());
                break;
            case GameMessenger.MSG_GIFT_CARD:
                // Claimed with the values GameRenderer checked it with; its button opens the shop.
                new GiftCardDialog(this, GiftCardManager.getInstance().claimGiftCard(gameRenderer.getLevel(),
                        gameRenderer.getWorld()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleDialogAction(null);
                    }
                }).show();
                break;
            case GameMessenger.MSG_TRIAL_ENDED:
                // The test drive has lapsed: this retry is on the player's own bike again.
                new ConfirmDialog(this, getString(R.string.TestDrive_Ended), getString(R.string.General_OK), null).show();
                break;
            case GameMessenger.MSG_VIP_OFFER:
                showVipDialog();
                break;
            case GameMessenger.MSG_SHARE_PROMPT: {
                // ShareManager offered the text because an app on the phone takes a shared text.
                final String text = data.getString(GameMessenger.KEY_MESSAGE);
                PromptHelper.createDialog(this, text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(text);
                    }
                }, null).show();
                break;
            }
            case GameMessenger.MSG_TOURNAMENT_RESULT:
                showTournamentResult(data);
                break;
            case GameMessenger.MSG_TOURNAMENT_REPLAY_CONTROLS:
                pauseButton.setVisibility(View.VISIBLE);
                break;
            case GameMessenger.MSG_TOURNAMENT_REPLAY_END:
                finish();
                break;
            case GameMessenger.MSG_ROOM_RESULT: {
                // A group's run, its time sent to the round (none for a crash), or a replay's end.
                float time = data.getFloat(GameMessenger.KEY_TIME);
                showMenu(new ActivityExtras.ExtrasReader(getIntent().getExtras()).getGameType()
                        == GameRenderer.GameType.MULTIPLAYER_ROOM_REPLAY ? R.string.MR_Replay : R.string.MR_RoundResult, true);
                menuTime.setText(time < 0.0F ? getString(R.string.MR_NoTime)
                        : getString(R.string.Play_Time, TimeUtils.formatDecimal(time, true)));
                menuStars.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                break;
            }
            case GameMessenger.MSG_DUEL_REPLAY_INTRO:
                startMessage.setText(getString(R.string.Duel_Replay_Intro));
                break;
            case GameMessenger.MSG_DUEL_REPLAY_RESULT:
                // The replay has played out: OK goes back to the history.
                new ConfirmDialog(this, getString(R.string.Duel_Replay_Result, data.getString(GameMessenger.KEY_PLAYER_NAME),
                        data.getString(GameMessenger.KEY_OPPONENT_NAME)), getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                }).show();
                break;
            case GameMessenger.MSG_MULTIPLAYER_RESULT:
                // A series that ended in a crash (a negative time) may have one more try for a
                // video, once: VideoActivity starts the race again without the extra life. Later
                // sends the crash and shows the result.
                if (data.getFloat(GameMessenger.KEY_PLAYER_TIME) < 0.0F && !data.getBoolean(GameMessenger.KEY_WATCHING)
                        && new ActivityExtras.ExtrasReader(getIntent().getExtras()).getMultiplayerExtraLife())
                    PromptHelper.createDialog(this, getString(R.string.Play_ExtraLifeOffer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent race = new Intent(getIntent()).putExtras(new ActivityExtras.ExtrasBuilder()
                                    .setWorldSelected(gameRenderer.getWorld()).setPhaseSelected(gameRenderer.getLevel())
                                    .getBundle());
                            AdManager.getInstance().showExtraLifeVideo(PlayActivity.this, race.getExtras());
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMultiplayerResult(data);
                        }
                    }).show();
                else
                    showMultiplayerResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * The level's ranking strip after a finished race: the times of the players this one knows,
     * overall and in the bike's category, once they are read; a tapped row offers its ghost.
     */
    private void showRankings(Bundle data) {
        final int world = data.getInt(GameMessenger.KEY_WORLD);
        final int level = data.getInt(GameMessenger.KEY_LEVEL);
        RankingManager.getInstance().trackLevel(world, level, data.getFloat(GameMessenger.KEY_LAST_TIME),
                data.getFloat(GameMessenger.KEY_PREVIOUS_BEST_TIME), data.getFloat(GameMessenger.KEY_TIME));
        rankingStrip.setVisibility(View.VISIBLE);
        rankingStrip.showTabs(rankingTab, tabListener);
        loadRankings(data, new RankingSinglePlayerView.ItemAnimationListener() {
            @Override
            public void onItemSelected(RankingEntry entry, View itemView) {
                rankingEntry = entry;
                showGhostResult(entry.getBestTime(), RankingManager.getInstance().getBestTime(world - 1, level - 1),
                        entry.isFriend());
            }
        });
    }

    /**
     * The level's ranking beside the pause menu; a tapped row offers to share the time or to race
     * the row's ghost.
     */
    private void showRankingList(final Bundle data) {
        rankingList.setVisibility(View.VISIBLE);
        rankingList.showLoading();
        rankingList.setTabListener(rankingTab, tabListener);
        rankingList.setRefreshButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRankingList(data);
            }
        });
        rankingList.setInviteButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(DialogType.INVITE_FRIENDS.ordinal());
            }
        });
        loadRankings(data, new RankingSinglePlayerView.ItemAnimationListener() {
            @Override
            public void onItemSelected(final RankingEntry entry, View itemView) {
                new ShareReplayDialog(PlayActivity.this, itemView, entry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(getString(R.string.Play_PlayerBestTime, entry.getPlayerName(),
                                TimeUtils.formatDecimal(entry.getBestTime(), false)));
                    }
                }, new RankingSinglePlayerView.ItemAnimationListener() {
                    @Override
                    public void onItemSelected(RankingEntry entry, View itemView) {
                        rankingEntry = entry;
                        raceGhost(false);
                    }
                }).show();
            }
        });
    }

    /**
     * Reads the level's rankings (world, level and bike as the race's message gives them) into the
     * strip or, while paused, the list.
     */
    private void loadRankings(Bundle data, final RankingSinglePlayerView.ItemAnimationListener rowListener) {
        RankingManager.getInstance().loadRankings(data.getInt(GameMessenger.KEY_WORLD), data.getInt(GameMessenger.KEY_LEVEL),
                (Bike.BikeType) data.getSerializable(GameMessenger.KEY_BIKE), new RankingManager2.RankingRefreshListener() {
                    @Override
                    public void onRefreshed(List<RankingEntry> overall, List<RankingEntry> category) {
                        RankingItemData images = new RankingItemData();
                        RankingItemsAdapter best = overall == null ? null
                                : new RankingItemsAdapter(PlayActivity.this, overall, images, rowListener);
                        RankingItemsAdapter same = category == null ? null
                                : new RankingItemsAdapter(PlayActivity.this, category, images, rowListener);
                        if (rankingList.getVisibility() == View.VISIBLE)
                            rankingList.setAdapters(PlayActivity.this, best, same);
                        else
                            rankingStrip.setData(PlayActivity.this, best, same);
                    }
                });
    }

    private final RankingSinglePlayerView.TabListener tabListener = new RankingSinglePlayerView.TabListener() {
        @Override
        public void onTabSelected(RankingSinglePlayerView.RankingType rankingType) {
            rankingTab = rankingType;
        }
    };

    /**
     * The chosen ghost's panel: its time, the player's, and its buttons (multiplayer, watch, race).
     */
    private void showGhostResult(float ghostTime, float playerTime, boolean friend) {
        ghostResult.setVisibility(View.VISIBLE);
        ghostResult.showGhostResult(rankingEntry.getPlayerId(), MultiplayerManager.getInstance().isLoggedIn(),
                rankingEntry.getPlayerId(), friend, ghostTime, rankingEntry.getBike(), playerTime, null,
                new RankingGhostResultView.CommentListener() {
                    @Override
                    public void onSendComment(String playerId, float bestTime) {
                        share(getString(R.string.Play_YourBestTime, TimeUtils.formatDecimal(bestTime, false)));
                    }
                }, multiplayerListener, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        raceGhost(true);
                    }
                }, ghostPlayListener);
    }

    /**
     * The chosen ghost races the level in the ranking mode, or is watched (checked for reaching
     * the finish), once its path is read.
     */
    private void raceGhost(final boolean watch) {
        final RankingEntry entry = rankingEntry;
        final int world = gameRenderer.getWorld();
        final int level = gameRenderer.getLevel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RecordedPath path = RankingManager.getInstance().fetchGhost(world, level, entry);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path == null) {
                            new ConfirmDialog(PlayActivity.this, getString(R.string.Ranking_NoGhost),
                                    getString(R.string.General_OK), null).show();
                            return;
                        }
                        menuPanel.setVisibility(View.GONE);
                        if (watch)
                            gameRenderer.startRankingWatch(world, level, entry, path);
                        else
                            gameRenderer.startRankingReplay(world, level, entry, path);
                    }
                });
            }
        }).start();
    }

    private final RankingGhostResultView.GhostPlayListener ghostPlayListener = new RankingGhostResultView.GhostPlayListener() {
        @Override
        public void onPlayGhost(String filename, float ghostTime, float playerTime, Bike.BikeType bikeType) {
            raceGhost(false);
        }
    };

    private final View.OnClickListener multiplayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle extras = new ActivityExtras.ExtrasBuilder().setMainFragment(MainActivity.MenuScreen.MULTIPLAYER_MAIN)
                    .getBundle();
            startActivityAndFinish(new Intent(PlayActivity.this, MainActivity.class).putExtras(extras),
                    R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    };

    /** A text for an app on the phone that takes a shared text. */
    private void share(String text) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text), null));
    }

    /**
     * A fest race's result: loading while it is sent, then the track's ranking with Play (back to
     * the tournament) and Retry (another attempt).
     */
    private void showTournamentResult(Bundle data) {
        final String tournamentData = new ActivityExtras.ExtrasReader(getIntent().getExtras()).getTournamentData();
        TournamentResultView result = (TournamentResultView) findViewById(R.id.Play_TournamentResult);
        if (result == null) {
            addContentView(getLayoutInflater().inflate(R.layout.fest_race_result, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            result = (TournamentResultView) findViewById(R.id.Play_TournamentResult);
            result.setPlayOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new ActivityExtras.ExtrasBuilder().setTournamentData(tournamentData).getBundle();
                    startActivityAndFinish(new Intent(PlayActivity.this, FestActivity.class).putExtras(extras),
                            R.anim.fade_in_transiction, R.anim.fade_out_transiction);
                }
            });
            result.setRetryOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityAndFinish(new Intent(getIntent()), R.anim.hold, R.anim.hold);
                }
            });
        }
        pauseButton.setVisibility(View.GONE);
        if (data.getBoolean(GameMessenger.KEY_SENDING)) {
            result.showLoading(false);
        } else {
            result.showResult(data.getString(GameMessenger.KEY_ID), tournamentData.split(";")[1],
                    data.getFloat(GameMessenger.KEY_TIME), data.getBoolean(GameMessenger.KEY_PRACTICE));
            if (data.getBoolean(GameMessenger.KEY_FAILED))
                new ConfirmDialog(this, getString(R.string.Fest_Race_Result_Failed), getString(R.string.General_OK), null).show();
        }
    }

    /**
     * The player's ride is submitted to the game (a watched replay is not), and the result shown;
     * OK returns to the multiplayer list.
     */
    private void showMultiplayerResult(Bundle data) {
        if (!data.getBoolean(GameMessenger.KEY_WATCHING))
            MultiplayerManager.getInstance().submitResult();
        Object result = data.getSerializable(GameMessenger.KEY_RESULT);
        int message = result == GameRenderer.RaceResult.WIN ? R.string.Multiplayer_ResultWon
                : result == GameRenderer.RaceResult.LOSE ? R.string.Multiplayer_ResultLost
                : result == GameRenderer.RaceResult.TIE ? R.string.Multiplayer_ResultTie : R.string.Multiplayer_ResultSent;
        new ConfirmDialog(this, getString(message, data.getString(GameMessenger.KEY_OPPONENT_NAME),
                data.getInt(GameMessenger.KEY_PLAYER_WINS), data.getInt(GameMessenger.KEY_OPPONENT_WINS)),
                getString(R.string.General_OK), new ConfirmDialog.MessageDialogListener() {
                    @Override
                    public void onConfirm() {
                        Bundle extras = new ActivityExtras.ExtrasBuilder()
                                .setMainFragment(MainActivity.MenuScreen.MULTIPLAYER_MAIN).getBundle();
                        startActivityAndFinish(new Intent(PlayActivity.this, MainActivity.class).putExtras(extras),
                                R.anim.hold, R.anim.hold);
                    }
                }).show();
    }

    /**
     * The duel server's end of the match (DuelManager.lastResult, set by the race): the end-of-match
     * screen over the race, whose Continue goes back to the duel (its main screen).
     */
    private final DuelListener duelResultListener = new DuelListener() {
        @Override
        public void onDisconnect() {
        }

        @Override
        public void onResult(DuelResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DuelManager.connection.removeListener(duelResultListener);
                    View view = getLayoutInflater().inflate(R.layout.duel_result, (ViewGroup) surface.getParent()).findViewById(R.id.Duel_Result_Root);
                    ((DuelEndMatchView) view.findViewById(R.id.Duel_Result_View)).setMatchResult(DuelManager.lastResult.getMatchResult());
                    view.findViewById(R.id.Duel_Result_Continue).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            });
        }

        @Override
        public void onTimeout(double endTime) {
        }
    };

    /**
     * The pause menu and the level-complete screen share one panel: a finished level shows its
     * time, stars and Next; a paused one shows Resume.
     */
    private void showMenu(int titleId, boolean levelComplete) {
        menuTitle.setText(titleId);
        int completeOnly = levelComplete ? View.VISIBLE : View.GONE;
        menuTime.setVisibility(completeOnly);
        menuStars.setVisibility(completeOnly);
        nextButton.setVisibility(completeOnly);
        resumeButton.setVisibility(levelComplete ? View.GONE : View.VISIBLE);
        rankingStrip.setVisibility(View.GONE);
        ghostResult.setVisibility(View.GONE);
        rankingList.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        menuPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DialogType.RATING.ordinal()) {
            // The answer is kept: OK opens the store page, Later counts a dismissal.
            return PromptHelper.createDialog(this, new PromptHelper(this).buildMessage(GameProgress.getInstance()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RatingManager.getInstance().markRated();
                            openStorePage();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RatingManager.getInstance().recordDismissal();
                        }
                    });
        } else if (id == DialogType.MULTIPLAYER_UNLOCKED.ordinal() || id == DialogType.TOURNAMENTS_UNLOCKED.ordinal()) {
            int message = id == DialogType.MULTIPLAYER_UNLOCKED.ordinal() ? R.string.Play_MultiplayerUnlocked
                    : R.string.Play_TournamentsUnlocked;
            return new ConfirmDialog(this, getString(message), getString(R.string.General_OK), null);
        } else if (id == DialogType.VIP.ordinal()) {
            return new VipDialog(this, new ShopOfferListener(R.string.Shop_Item_Subscription0_ID),
                    new ShopOfferListener(R.string.Shop_Item_Subscription1_ID),
                    new ShopOfferListener(R.string.Shop_Item_Subscription2_ID), "Play");
        }
        return super.onCreateDialog(id);
    }

    /**
     * A bike won by an achievement of the race (already unlocked): its dialog, whose second button
     * opens the shop at the bike.
     */
    @Override
    public void onBikeUnlockReady(final BikeUnlockInfo unlockInfo) {
        if (unlockInfo != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    new BikeUnlockDialog(PlayActivity.this, unlockInfo, null, new BikeUnlockDialog.UnlockCallback() {
                        @Override
                        public void onUnlock(Bike.BikeType bike) {
                            Bundle extras = new ActivityExtras.ExtrasBuilder().setReturnToActivity(LevelSelectionActivity.class)
                                    .setWorldSelected(gameRenderer.getWorld()).setShopCenter(bike.ordinal()).getBundle();
                            startActivityInternal(new Intent(PlayActivity.this, ShopActivity.class).putExtras(extras),
                                    R.anim.fade_in_transiction, R.anim.fade_out_transiction);
                        }
                    }).show();
                }
            });
        }
    }

    private class ShopOfferListener implements View.OnClickListener {
        private final int offerId;

        ShopOfferListener(int offerId) {
            this.offerId = offerId;
        }

        @Override
        public void onClick(View v) {
            handleDialogAction(getString(offerId));
        }
    }

    /**
     * The VIP offer's buttons (an offer id) and the gift card's (null) open the shop, which goes
     * back to this world's level list.
     */
    @Override
    protected boolean handleDialogAction(String offerId) {
        Bundle extras = new ActivityExtras.ExtrasBuilder().setReturnToActivity(LevelSelectionActivity.class)
                .setWorldSelected(gameRenderer.getWorld()).setGameType(GameRenderer.GameType.SINGLE_PLAYER)
                .setShopOfferId(offerId).getBundle();
        startActivityAndFinish(new Intent(this, ShopActivity.class).putExtras(extras), R.anim.fade_in_transiction,
                R.anim.fade_out_transiction);
        return true;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void onExitRequested() {
        finish();
    }

    @Override
    protected BitmapCache.BackgroundType createBackground() {
        return null;
    }
}
