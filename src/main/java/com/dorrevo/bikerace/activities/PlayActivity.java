package com.dorrevo.bikerace.activities;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrevo.bikerace.AudioManager;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameMessenger;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.util.TimeUtils;
import com.fastmotorrace.xgame.R;

/**
 * Hosts a race: a GLSurfaceView drawn by GameRenderer, the touches passed to it, and the views
 * that show what GameMessenger posts (start message, race controls, pause menu, level complete,
 * crash hint). Single player is started from the world and level extras.
 */
public class PlayActivity extends AppCompatActivity {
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
    protected void onCreate(Bundle savedInstanceState) {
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
                // false: the last level of the world was played, so the level list follows.
                if (!gameRenderer.finishRanking(false))
                    finish();
            }
        });
        findViewById(R.id.Play_LevelsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startRace(getIntent().getExtras());
    }

    /**
     * Reads the extras as ActivityExtras.ExtrasBuilder writes them (setWorldSelected,
     * setPhaseSelected, setGameType). Only single player is hosted so far.
     */
    private void startRace(Bundle extras) {
        int world = 1;
        int level = 1;
        if (extras != null) {
            world = extras.getInt("com.dorrevo.bikerace.WorldSelected", 1);
            level = extras.getInt("com.dorrevo.bikerace.PhaseSelected", 1);
        }
        gameRenderer.startSinglePlayer(world, level);
    }

    @Override
    protected void onResume() {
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
    }

    @Override
    protected void onPause() {
        super.onPause();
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
            default:
                break;
        }
    }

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
}
