/*
 * Turns a list of ranking entries into ranked rows. Each entry is wrapped in its own
 * RankingItemModel, and rows are inflated as needed and bound with a 1-based rank taken from their
 * position. A tap passes the row's entry and view to the listener. hideItem, insertItem and
 * removeItem each change the model list first and then tell the RecyclerView about that single
 * position, so it can animate the change.
 */
package com.dorrevo.bikerace.ranking.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevo.bikerace.ranking.RankingEntry;
import com.dorrevo.engine.graphics.RankingItemData;
import com.fastmotorrace.xgame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an end-of-race ranking list, in rank order.
 */
public class RankingItemsAdapter extends RecyclerView.Adapter<RankingItemViewHolder> {
    private final Context context;
    private final RankingItemData data;
    private final List<RankingItemModel> items = new ArrayList<RankingItemModel>();
    private final RankingSinglePlayerView.ItemAnimationListener listener;

    /**
     * listener hears a tapped row's entry.
     */
    public RankingItemsAdapter(Context context, List<RankingEntry> entries, RankingItemData data,
            RankingSinglePlayerView.ItemAnimationListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        for (RankingEntry entry : entries) {
            items.add(new RankingItemModel(entry));
        }
    }

    @Override
    public RankingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rank 0 is only a starting value; onBindViewHolder sets the real rank every time the
        // holder is bound.
        return new RankingItemViewHolder(context, LayoutInflater.from(context).inflate(R.layout.end_race_ranking_item, parent, false), 0);
    }

    @Override
    public void onBindViewHolder(final RankingItemViewHolder holder, int position) {
        // The rank comes from the current position, so a row bound again after an insert or remove
        // shows its new rank.
        holder.rank = position + 1;
        final RankingItemModel item = items.get(position);
        holder.bind(context, item, data, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured at bind time, so a tap reports the entry this holder was
                // bound to.
                listener.onItemSelected(item.entry, holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RankingItemModel getItem(int position) {
        return items.get(position);
    }

    public void hideItem(int position) {
        // The model stays in the list, so the row keeps its slot; only that position is bound
        // again, which turns it invisible.
        items.get(position).hidden = true;
        notifyItemChanged(position);
    }

    public void insertItem(int position, RankingItemModel item) {
        // Rows after the insert point shift down by one; inserting at 2 into 5 rows moves the old
        // row 2 to position 3.
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        items.clear();
    }
}
