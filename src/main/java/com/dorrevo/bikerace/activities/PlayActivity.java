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
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.ghost.DuelListener;
import com.dorrevo.bikerace.duel.model.DuelResult;
import com.dorrevo.bikerace.duel.views.DuelEndMatchView;
import com.dorrevo.bikerace.giftcards.GiftCardDialog;
import com.dorrevo.bikerace.giftcards.GiftCardManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.prompts.PromptHelper;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.util.TimeUtils;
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

        startRace(getIntent().getExtras());
    }

    /**
     * Reads the extras as ActivityExtras.ExtrasBuilder writes them (setWorldSelected,
     * setPhaseSelected, setGameType). Only single player is hosted so far, against the opponent
     * given by setRankingItem and setRaceRecord when there is one (the World Cup's race).
     */
    private void startRace(Bundle extras) {
        int world = 1;
        int level = 1;
        if (extras != null) {
            world = extras.getInt("com.dorrevo.bikerace.WorldSelected", 1);
            level = extras.getInt("com.dorrevo.bikerace.PhaseSelected", 1);
        }
        ActivityExtras.ExtrasReader reader = new ActivityExtras.ExtrasReader(extras);
        switch (reader.getGameType()) {
            case DUEL:
                // The match DuelActivity found, from the start time the duel server gave; its end
                // shows the result.
                gameRenderer.startDuel(true, DuelManager.getInstance().getCurrentMatch(), reader.getDuelStartTime());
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
     * Where a finished level leads: Next to the bonus round, Levels to the level list. When
     * AdManager has an interstitial due, InterstitialActivity shows it first and then opens the
     * next level or the level list (a phase past the world's limit means the level list).
     */
    private void leaveLevel(boolean next) {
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
            // onPauseView released the mode on the GL thread: start the same race again.
            released = false;
            int world = gameRenderer.getWorld();
            int level = gameRenderer.getLevel();
            gameRenderer.resetGame(this, handler, RENDERER_ID);
            gameRenderer.startSinglePlayer(world, level);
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
                break;
            case GameMessenger.MSG_LEVEL_COMPLETE:
                menuTime.setText(getString(R.string.Play_Time,
                        TimeUtils.formatDecimal(data.getFloat(GameMessenger.KEY_TIME), true)));
                menuStars.setText(getString(R.string.Play_Stars, data.getInt(GameMessenger.KEY_STARS)));
                showMenu(R.string.Play_LevelComplete, true);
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
                final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, data.getString(GameMessenger.KEY_MESSAGE));
                PromptHelper.createDialog(this, data.getString(GameMessenger.KEY_MESSAGE), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(Intent.createChooser(send, null));
                    }
                }, null).show();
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
                // video, once: VideoActivity starts the race again without the extra life.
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
                    }, null).show();
                break;
            default:
                break;
        }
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
