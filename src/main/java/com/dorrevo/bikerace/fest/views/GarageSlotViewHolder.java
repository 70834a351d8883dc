/*
 * Binds one slot model to a recycled grid tile: bind picks the tile's picture from the slot's
 * type, writes a reward or level caption for the types that have one, and copies the slot's
 * enabled, selected and click state onto the item view. The two child views are looked up once, in
 * the constructor, and reused for every later bind.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.fest.garage.GarageScreen;
import com.fastmotorrace.xgame.R;

/**
 * One tile of the garage grid (layout fest_garage_slot).
 */
public class GarageSlotViewHolder extends RecyclerView.ViewHolder {

    private final ImageView image;
    private final TextView text;

    public GarageSlotViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.Fest_GarageSlot_Image);
        text = (TextView) itemView.findViewById(R.id.Fest_GarageSlot_Text);
    }

    public void bind(Context context, GarageScreen.GarageMode mode, GarageSlot slot) {
        // Cleared first because only chest slots and levelled full slots set a caption; without
        // this, an image-only tile would keep the text of the slot it showed before.
        text.setText("");
        switch (slot.type) {
            case CHEST:
                image.setImageResource(R.drawable.fest_garage_chest);
                text.setText(String.valueOf(slot.reward));
                break;
            case FULL:
                image.setImageResource(FestUtils.cardIconRes(slot.bike));
                // A full slot with no level shows the bike icon and no caption.
                if (slot.level != null) {
                    text.setText(context.getString(R.string.Fest_GarageSlot_Level, slot.level.getLevel()));
                }
                break;
            case INCOMPLETE:
                image.setImageResource(FestUtils.getPartIconRes(slot.part.getBike(), slot.part.getDefinition()));
                break;
            case ADD_SLOT:
                image.setImageResource(R.drawable.fest_garage_add_slot);
                break;
            case CATALOG:
                image.setImageResource(R.drawable.fest_garage_catalog);
                break;
            default:
                image.setImageResource(R.drawable.fest_garage_empty);
                break;
        }
        itemView.setEnabled(slot.enabled);
        // A disabled tile is drawn at half opacity, 0.5 instead of 1.
        itemView.setAlpha(slot.enabled ? 1f : 0.5f);
        itemView.setSelected(slot.selected);
        itemView.setOnClickListener(slot.listener);
    }
}
