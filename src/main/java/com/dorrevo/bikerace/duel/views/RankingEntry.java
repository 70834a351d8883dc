package com.dorrevo.bikerace.duel.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.duel.model.DuelPlayerEntry;

/**
 * A row of the duel ranking: position, country, name and trophies. The row of the player whose id
 * the holder was made with is highlighted.
 */
public class RankingEntry extends RecyclerView.ViewHolder {

    private final String playerId;
    private final TextView position;
    private final TextView country;
    private final TextView name;
    private final TextView trophies;

    public RankingEntry(View itemView, String playerId) {
        super(itemView);
        this.playerId = playerId;
        position = (TextView) itemView.findViewById(R.id.DuelRankingEntry_Position);
        country = (TextView) itemView.findViewById(R.id.DuelRankingEntry_Country);
        name = (TextView) itemView.findViewById(R.id.DuelRankingEntry_Name);
        trophies = (TextView) itemView.findViewById(R.id.DuelRankingEntry_Trophies);
    }

    /**
     * A null listener leaves the row without a click action.
     */
    public void bind(Context context, DuelPlayerEntry entry, View.OnClickListener listener) {
        position.setText(" " + entry.getPosition() + " ");
        String code = entry.getCountryCode();
        country.setText(code != null ? code.toUpperCase() : "");
        name.setText(entry.getName());
        trophies.setText(" " + entry.getTrophies() + " ");
        boolean isPlayer = entry.getId() != null && entry.getId().equals(playerId);
        itemView.setBackgroundColor(isPlayer ? 0x38ffd7ae : 0);
        itemView.setOnClickListener(listener);
    }
}
