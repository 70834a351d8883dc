/*
 * Shows one ranking row. bind fills in the rank, name, time and bike image from a RankingItemModel
 * and keeps that model, so refresh can later switch the row's visibility from the model's hidden
 * flag without binding it again. The adapter creates holders with rank 0 and sets the real rank
 * before each bind.
 */
package com.dorrevo.bikerace.ranking.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevo.bikerace.util.TimeUtils;
import com.dorrevo.engine.graphics.RankingItemData;
import com.fastmotorrace.xgame.R;

/**
 * An end_race_ranking_item row: rank, player name, best time and bike.
 */
public class RankingItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView positionView;
    private final TextView nameView;
    private final TextView timeView;
    private final ImageView bikeView;
    /**
     * The 1-based rank shown in the row. It is package-visible so the adapter can set it before
     * bind; for example, position 2 shows 3.
     */
    int rank;
    private RankingItemModel model;

    public RankingItemViewHolder(Context context, View itemView, int rank) {
        super(itemView);
        this.rank = rank;
        positionView = (TextView) itemView.findViewById(R.id.EndRaceRanking_Position);
        nameView = (TextView) itemView.findViewById(R.id.EndRaceRanking_Name);
        timeView = (TextView) itemView.findViewById(R.id.EndRaceRanking_Time);
        bikeView = (ImageView) itemView.findViewById(R.id.EndRaceRanking_Bike);
    }

    public void bind(Context context, RankingItemModel model, RankingItemData data, View.OnClickListener listener) {
        this.model = model;
        positionView.setText(String.valueOf(rank));
        nameView.setText(model.entry.getPlayerName());
        Float time = model.entry.getBestTime();
        // A null or negative best time leaves the time column empty instead of formatting it; a
        // time of -1 shows nothing.
        timeView.setText(time == null || time < 0 ? "" : TimeUtils.formatDecimal(time, false));
        // The bike image needs both a bike on the entry and a drawable source. Otherwise the image
        // is cleared, so a reused row never keeps the previous player's bike.
        if (model.entry.getBike() != null && data != null) {
            bikeView.setImageDrawable(data.getDrawable(context, model.entry.getBike().getImageRes()));
        } else {
            bikeView.setImageDrawable(null);
        }
        itemView.setOnClickListener(listener);
        // The hidden flag is applied last, because a reused view may still carry the visibility of
        // the row it showed before.
        refresh();
    }

    /**
     * Shows or hides the row as its model says.
     */
    public void refresh() {
        // Before the first bind there is no model, and the row keeps its current visibility.
        // INVISIBLE keeps the row's slot, so the rows below stay in place.
        if (model != null) {
            itemView.setVisibility(model.hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The copy that floats above the list stands out from the rows.
     */
    public void applyFloatingStyle() {
        itemView.setBackgroundResource(R.drawable.end_race_ranking_floating_bg);
    }
}
