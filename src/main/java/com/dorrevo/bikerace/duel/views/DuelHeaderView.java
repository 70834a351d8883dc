/*
 * Builds the duel header in code: a vertical layout holding a row of five text items, a league
 * line and a name panel, the last two starting hidden. Taps go to the DuelManagerListener set as
 * interactor, except the trophies tap, which toggles the league line, and OK, which saves the
 * typed name through DuelManager and hides the panel. update() fills the counters from DuelStats,
 * and the animate methods count a figure up or down in place. setInteractive() switches every view
 * two levels deep on or off together.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.model.DuelLeague;
import com.dorrevo.bikerace.duel.model.DuelStats;

import java.lang.ref.WeakReference;

/**
 * The duel screens' header: back, trophies (tap for the league), coins, rubies (tap for the shop)
 * and the shop button, with a panel below it for the player's name.
 */
public class DuelHeaderView extends LinearLayout {

    private final TextView trophies;
    private final TextView coins;
    private final TextView rubies;
    private final TextView league;
    private final LinearLayout panel;
    private final EditText nameField;
    /**
     * Null until setDuelHeaderInteractor(); while null, back, league, rubies and shop taps do
     * nothing.
     */
    private DuelManager2.DuelManagerListener interactor;
    /**
     * Held weakly, so the header does not keep the activity from being collected.
     */
    private WeakReference<? extends BaseActivity> activity;

    public DuelHeaderView(Context context) {
        this(context, null);
    }

    public DuelHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        addView(bar);
        // Items are added left to right in call order: back, trophies, coins, rubies, shop.
        TextView back = item(bar, "BACK");
        trophies = item(bar, "0");
        coins = item(bar, "0");
        rubies = item(bar, "0");
        TextView shop = item(bar, "SHOP");
        league = new TextView(context);
        league.setVisibility(GONE);
        addView(league);
        panel = new LinearLayout(context);
        panel.setVisibility(GONE);
        nameField = new EditText(context);
        nameField.setHint("Your name");
        panel.addView(nameField);
        Button ok = new Button(context);
        ok.setText("OK");
        panel.addView(ok);
        addView(panel);
        // None of these views comes from XML, so fixed ids are what let them be found with
        // findViewById.
        back.setId(R.id.Duel_Header_Back);
        trophies.setId(R.id.Duel_Header_Trophies);
        coins.setId(R.id.Duel_Header_Coins);
        rubies.setId(R.id.Duel_Header_Rubies);
        shop.setId(R.id.Duel_Header_Shop);
        league.setId(R.id.Duel_Header_League);
        nameField.setId(R.id.Duel_Header_Name);
        ok.setId(R.id.Duel_Header_NameOk);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactor != null) interactor.onBackRequested();
            }
        });
        trophies.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the league line: if shown it hides, if hidden it appears at once,
                // without the fade of animateFirstOpen().
                if (isExpanded()) {
                    collapse();
                } else {
                    league.setVisibility(VISIBLE);
                }
            }
        });
        league.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactor != null) interactor.onLeaguesClicked();
            }
        });
        rubies.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactor != null) interactor.onShopRequested();
            }
        });
        shop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactor != null) interactor.onShopClicked();
            }
        });
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed on as typed, with no check, and the panel hides either way.
                DuelManager.getInstance().setName(nameField.getText().toString());
                hidePanel();
            }
        });
    }

    private TextView item(LinearLayout bar, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(20, 10, 20, 10);
        bar.addView(view);
        return view;
    }

    public void setDuelHeaderInteractor(DuelManager2.DuelManagerListener interactor) {
        this.interactor = interactor;
    }

    public void setActivity(WeakReference<? extends BaseActivity> activity) {
        this.activity = activity;
    }

    public void update(DuelStats stats) {
        // Null stats leave the old figures shown.
        if (stats == null) return;
        trophies.setText(String.valueOf(stats.getTrophies()));
        coins.setText(String.valueOf(stats.getCoins()));
        rubies.setText(String.valueOf(stats.getRubies()));
        DuelLeague current = DuelManager.getInstance().getCurrentLeague();
        // No current league leaves the line empty.
        league.setText(current != null ? current.getName() : "");
    }

    public void animateCoins(int from, int to, int duration, int delay) {
        count(coins, from, to, duration, delay);
    }

    public void animateTrophies(int from, int to, int duration, int delay) {
        count(trophies, from, to, duration, delay);
    }

    /**
     * Steps the view's text through each whole number between the two values: from 100 to 150 with
     * duration 500 and delay 200 it waits 200 ms, then shows 100 rising to 150 over 500 ms. Each
     * call starts its own animator.
     */
    private void count(final TextView view, int from, int to, int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    public float[] getCoinIconPosition() {
        // Adds the header's position in its parent to the coin text's position in the bar; the
        // bar, as the header's first child, is taken to sit at the header's top-left.
        return new float[]{getX() + coins.getX(), getY() + coins.getY()};
    }

    public float[] getTrophyIconPosition() {
        return new float[]{getX() + trophies.getX(), getY() + trophies.getY()};
    }

    /**
     * The first visit shows the league under the bar.
     */
    public void animateFirstOpen() {
        // Alpha drops to 0 before the line turns visible so it fades in over 400 ms instead of
        // appearing at once; afterwards isExpanded() is true.
        league.setAlpha(0f);
        league.setVisibility(VISIBLE);
        league.animate().alpha(1f).setDuration(400).start();
    }

    public boolean isExpanded() {
        return league.getVisibility() == VISIBLE;
    }

    public void collapse() {
        league.setVisibility(GONE);
    }

    public boolean isPanelShown() {
        return panel.getVisibility() == VISIBLE;
    }

    public void hidePanel() {
        panel.setVisibility(GONE);
    }

    public void showNamePrompt() {
        panel.setVisibility(VISIBLE);
    }

    public void setInteractive(boolean interactive) {
        // setEnabled does not pass down to children, so the loop reaches the bar's items and the
        // panel's field and button directly.
        setEnabled(interactive);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(interactive);
            if (child instanceof LinearLayout) {
                LinearLayout group = (LinearLayout) child;
                for (int j = 0; j < group.getChildCount(); j++) group.getChildAt(j).setEnabled(interactive);
            }
        }
    }
}
