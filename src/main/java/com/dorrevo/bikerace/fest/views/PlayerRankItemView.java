/*
 * Renders one row of a ranking list: the player name, the score, either a time or an experience
 * gain, and a place. The place shows as a medal image for the top three and as a number otherwise.
 * The row has a display mode, time by default, which showExpMode and showTimeMode switch. bind
 * reads that mode, so the mode should be set before bind for the right columns and background to
 * appear. The row background is chosen from both the mode and the place.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;

public class PlayerRankItemView extends RelativeLayout {

    private enum DisplayMode {
        SCORE_AND_EXP, SCORE_AND_TIME
    }

    /**
     * Read by bind and getRankBackground at call time; changing it later through showExpMode or
     * showTimeMode updates only the two text visibilities, not the background.
     */
    private DisplayMode displayMode = DisplayMode.SCORE_AND_TIME;

    private TextView timeText;
    private TextView expText;
    private View container;
    private TextView nameText;
    private TextView positionText;
    private ImageView positionImage;
    private TextView scoreText;
    private View blankArea;

    public PlayerRankItemView(Context context, AttributeSet attributes) {
        super(context, attributes);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fest_tournament_rank_item, this);

        container = findViewById(R.id.FestPlayersRankItem_Container);
        nameText = (TextView) findViewById(R.id.FestPlayersRankItem_Name_Text);
        positionText = (TextView) findViewById(R.id.FestPlayerRankItem_Position_Text);
        positionImage = (ImageView) findViewById(R.id.FestPlayerRankItem_Position_Image);
        scoreText = (TextView) findViewById(R.id.FestPlayersRankItem_Score_Text);
        timeText = (TextView) findViewById(R.id.FestPlayerRankItem_Time_Text);
        expText = (TextView) findViewById(R.id.FestPlayersRankItem_Exp_Text);
        blankArea = findViewById(R.id.FestPlayersRankItem_Blank_Area);

        TypefaceApplier.applyFontsWithSpacing(getContext(), this);
    }

    public void showExpMode() {
        displayMode = DisplayMode.SCORE_AND_EXP;
        refreshDisplayMode();

    }

    public void showTimeMode() {
        displayMode = DisplayMode.SCORE_AND_TIME;
        refreshDisplayMode();
    }

    /**
     * Collapses the hidden column with GONE; called after bind, showExpMode makes the exp text
     * visible even when bind was given isExpMode false.
     */
    private void refreshDisplayMode() {
        timeText.setVisibility(displayMode == DisplayMode.SCORE_AND_TIME ? View.VISIBLE : View.GONE);
        expText.setVisibility(displayMode == DisplayMode.SCORE_AND_EXP ? View.VISIBLE : View.GONE);
    }

    public void bind(String name, boolean isNamePainted, int score, boolean hasScore, float time, boolean hasTime,
            int position, boolean hasPosition, int exp, boolean isExpMode) {

        // Padding spaces are added around every text set here, matching the other fields of the
        // row.
        nameText.setText(" " + name + " ");
        // Painted names get the highlight color with a black shadow offset two pixels right and
        // down; the zero radius and zero color in the other branch clear a shadow left from an
        // earlier bind of a reused row.
        if (isNamePainted) {
            nameText.setTextColor(getContext().getResources().getColor(R.color.yellow_ranking_fest_mode));
            nameText.setShadowLayer(0.01f, 2, 2, Color.parseColor("#000000"));
        } else {
            nameText.setTextColor(getContext().getResources().getColor(R.color.dark_fest_mode));
            nameText.setShadowLayer(0, 0, 0, 0);
        }

        scoreText.setText(hasScore ? " " + score + " " : " -- ");

        // Exp shows only when the caller asks for it and the row is in exp mode; otherwise the
        // blank area takes its place.
        boolean showExp = isExpMode && (displayMode == DisplayMode.SCORE_AND_EXP);
        if (showExp) {
            blankArea.setVisibility(View.GONE);
        } else {
            blankArea.setVisibility(View.VISIBLE);
        }
        expText.setText("+" + exp + "xp ");
        expText.setVisibility(showExp ? View.VISIBLE : View.GONE);
        // Formatted with two decimals in the default locale, so a time of 8.5 becomes " 8.50 ";
        // unlike refreshDisplayMode, a hidden time keeps its space here because INVISIBLE is used.
        timeText.setText(hasTime ? String.format(" %.2f ", time) : " -- ");
        timeText.setVisibility(displayMode == DisplayMode.SCORE_AND_TIME ? View.VISIBLE : View.INVISIBLE);

        if (hasPosition) {
            // Places below 4 show a medal image: 1 and 2 get their own, and any other value below
            // 4 gets the third-place image; place 4 and above shows as text.
            if (position < 4) {
                positionText.setVisibility(View.GONE);
                positionImage.setVisibility(View.VISIBLE);

                if (position == 1) {
                    positionImage.setImageResource(R.drawable.fest_1st);
                } else if (position == 2) {
                    positionImage.setImageResource(R.drawable.fest_2nd);
                } else {
                    positionImage.setImageResource(R.drawable.fest_3rd);
                }
            } else {
                positionText.setVisibility(View.VISIBLE);
                positionImage.setVisibility(View.GONE);
                positionText.setText(" " + position + " ");
            }
        } else {
            positionText.setVisibility(View.VISIBLE);
            positionImage.setVisibility(View.GONE);
            positionText.setText(" -- ");
        }

        // Uses position even when hasPosition is false, so the caller's value still picks the
        // background in that case.
        container.setBackgroundResource(getRankBackground(position));
    }

    /**
     * Places 1 to 3 get their own cell, and any other value gets the fourth cell of the current
     * mode; for example place 7 in time mode gets the 4th time cell.
     */
    private int getRankBackground(int position) {
        switch (displayMode) {

            case SCORE_AND_EXP:
                if (position == 1) {
                    return R.drawable.fest_cell_ranking_tournament_1;
                } else if (position == 2) {
                    return R.drawable.fest_cell_ranking_tournament_2;
                } else if (position == 3) {
                    return R.drawable.fest_cell_ranking_tournament_3;
                } else {
                    return R.drawable.fest_cell_ranking_tournament_4;
                }
            case SCORE_AND_TIME:
                if (position == 1) {
                    return R.drawable.fest_cell_ranking_time_1st;
                } else if (position == 2) {
                    return R.drawable.fest_cell_ranking_time_2nd;
                } else if (position == 3) {
                    return R.drawable.fest_cell_ranking_time_3rd;
                } else {
                    return R.drawable.fest_cell_ranking_time_4th;
                }
        }
        // Needed by the compiler after a switch over an enum; both enum values already return
        // above.
        return 0;
    }

}
