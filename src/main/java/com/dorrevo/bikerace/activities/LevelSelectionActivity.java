/*
 * Builds one world's level list from GameProgress and WorldCatalog. onCreate fixes the world from
 * the intent's extras and wires Back to finish. onResume discards and recreates every button, so
 * locks and stars follow the latest progress. A pressed button packs world, level and the
 * single-player game type into extras for PlayActivity.
 */
package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.fastmotorrace.xgame.R;

/**
 * Level selection within one world (the WorldSelected extra): a button per level, showing its
 * stars. An open level starts the race in PlayActivity; a locked one cannot be pressed. The list is
 * refreshed on every resume, so a race's result shows on return.
 */
public class LevelSelectionActivity extends BaseActivity {
    private int worldId;
    private ViewGroup levelList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_selection);
        // The world is read once here; onResume and startLevel reuse it.
        worldId = new ActivityExtras.ExtrasReader(getIntent().getExtras()).getWorldSelectedOrFirst();
        ((TextView) findViewById(R.id.Level_Title)).setText(WorldCatalog.getWorldName(this, worldId));
        levelList = (ViewGroup) findViewById(R.id.Level_List);
        findViewById(R.id.Level_ButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        GameProgress progress = GameProgress.getInstance();
        // Without clearing, each resume would add a second full set of buttons below the first.
        levelList.removeAllViews();
        // Levels run from 1 to the world's limit inclusive: a limit of 12 gives 12 buttons, and a
        // limit below 1 gives none.
        for (int level = 1; level <= WorldCatalog.getWorldLimit(worldId); level++) {
            // The loop variable changes on each pass, so the click listener captures this final
            // copy, and each button starts its own level.
            final int phase = level;
            boolean locked = progress.isLevelLocked(worldId, level);
            Button button = new Button(this);
            button.setId(R.id.Level_Button);
            button.setText(locked ? getString(R.string.Level_Locked, level)
                    : getString(R.string.Level_Stars, level, progress.getStars(worldId, level)));
            // A disabled button never delivers its click, so startLevel is reached only for
            // unlocked levels.
            button.setEnabled(!locked);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLevel(phase);
                }
            });
            levelList.addView(button);
        }
    }

    private void startLevel(int level) {
        Bundle extras = new ActivityExtras.ExtrasBuilder().setWorldSelected(worldId).setPhaseSelected(level)
                .setGameType(GameRenderer.GameType.SINGLE_PLAYER).getBundle();
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtras(extras);
        startActivityInternal(intent, R.anim.hold, R.anim.hold);
    }

    @Override
    protected boolean handleDialogAction(String promptMessage) {
        return false;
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
