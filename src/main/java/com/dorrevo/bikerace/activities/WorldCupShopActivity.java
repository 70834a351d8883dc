package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrevo.bikerace.BestRankingProvider;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.ranking.RankingEntry;
import com.dorrevo.bikerace.worldcup.TimeFormatter;
import com.dorrevo.bikerace.worldcup.WorldCupBike;
import com.dorrevo.bikerace.worldcup.WorldCupItem;
import com.dorrevo.bikerace.worldcup.WorldCupManager;
import com.dorrevo.bikerace.worldcup.WorldCupUtils;
import com.dorrevo.bikerace.worldcup.views.BikeUnlockDialog;
import com.dorrevo.bikerace.worldcup.views.WorldCupSlotItemView;
import com.fastmotorrace.xgame.R;

import java.util.Random;

/**
 * The World Cup's own shop, reached from the main menu's World Cup button: the time left, the slot
 * machine row (a spin wins a part of a country's bike; all its parts unlock the bike), and the
 * race against an opponent drawn by rating. The race is the cup level ridden against the level's
 * best known run on the opponent's bike; coming back without beating it earns an extra chance.
 */
public class WorldCupShopActivity extends BaseActivity {
    private static final int WORLD = 1;

    private final Random random = new Random();
    private WorldCupManager manager;
    private WorldCupSlotItemView slotView;
    private TextView opponentText;
    private WorldCupBike opponent;
    private int raceLevel;
    /** The opponent's time in the race under way: 0 when none is, -1 when the level has no run. */
    private float raceTarget = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worldcup_shop);
        manager = WorldCupManager.getInstance();
        if (!manager.isRunning()) {
            onExitRequested();
            return;
        }
        slotView = (WorldCupSlotItemView) findViewById(R.id.WorldCupShop_Slot);
        opponentText = (TextView) findViewById(R.id.WorldCupShop_Opponent);
        ((TextView) findViewById(R.id.WorldCupShop_TimeLeft)).setText(
                getString(R.string.WorldCupShop_TimeLeft, TimeFormatter.format(manager.getRemainingTime())));
        findViewById(R.id.WorldCupShop_SpinButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spin();
            }
        });
        findViewById(R.id.WorldCupShop_RaceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRace();
            }
        });
        findViewById(R.id.WorldCupShop_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitRequested();
            }
        });
        drawOpponent();
    }

    private void drawOpponent() {
        opponent = manager.drawOpponent(GameProgress.getInstance().getSelectedBike());
        opponentText.setText(getString(R.string.WorldCupShop_Opponent, WorldCupUtils.getBikeName(this, opponent.getAngle())));
    }

    private void spin() {
        final WorldCupItem item = manager.spin(random);
        slotView.setup(item);
        slotView.setVisibility(View.VISIBLE);
        if (manager.addPart(item)) {
            new BikeUnlockDialog(this, item.getBikeType(), new BikeUnlockDialog.UnlockListener() {
                @Override
                public void onUnlocked() {
                    GameProgress.getInstance().unlockBike(item.getBikeType());
                }
            }).show();
        }
    }

    /**
     * PlayActivity races the opponent as GameRenderer's single player offers it: a ranking entry
     * (name, bike, time) and the path its ghost follows.
     */
    private void startRace() {
        raceLevel = manager.getRaceLevel();
        BestRankingProvider best = new BestRankingProvider(this);
        raceTarget = best.getBestTime(WORLD - 1, raceLevel - 1);
        ActivityExtras.ExtrasBuilder extras = new ActivityExtras.ExtrasBuilder().setWorldSelected(WORLD)
                .setPhaseSelected(raceLevel).setGameType(GameRenderer.GameType.SINGLE_PLAYER);
        if (raceTarget > 0) {
            Bike.BikeType bike = opponent.getAngle();
            extras.setRankingItem(new RankingEntry(null, WorldCupUtils.getBikeName(this, bike), null, bike, raceTarget))
                    .setRaceRecord(best.getBestRecord(WORLD - 1, raceLevel - 1));
        }
        startActivityInternal(new Intent(this, PlayActivity.class).putExtras(extras.getBundle()), R.anim.hold, R.anim.hold);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (raceTarget != 0) {
            float time = new BestRankingProvider(this).getLocalTime(WORLD - 1, raceLevel - 1);
            if (time <= 0 || (raceTarget > 0 && time >= raceTarget)) {
                manager.grantExtraChance();
            }
            raceTarget = 0;
            drawOpponent();
        }
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.WorldCupShop_Root);
    }

    @Override
    protected void onExitRequested() {
        startActivityAndFinish(new Intent(this, MainActivity.class), R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    }

    @Override
    protected boolean handleDialogAction(String promptMessage) {
        return false;
    }

    @Override
    protected BitmapCache.BackgroundType createBackground() {
        return BitmapCache.BackgroundType.DEFAULT;
    }
}
