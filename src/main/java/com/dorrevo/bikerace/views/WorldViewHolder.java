/*
 * Shows one world-selection item. The constructor looks up the image, lock, star text and new tag
 * once. bind writes every field of a WorldCard onto them, so a reused holder keeps nothing from
 * its previous card. recycle drops the click listener and the drawable.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

/**
 * Shows a WorldCard: its image (the pressed one while touched), the lock, the stars won out of
 * the card's maximum, the new tag and the highlight. A hidden card takes no space.
 */
public class WorldViewHolder extends RecyclerView.ViewHolder {
    protected ImageView image;
    protected View lock;
    protected TextView stars;
    protected View newTag;

    public WorldViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.WorldItem_Image);
        lock = itemView.findViewById(R.id.WorldItem_Lock);
        stars = (TextView) itemView.findViewById(R.id.WorldItem_Stars);
        newTag = itemView.findViewById(R.id.WorldItem_NewTag);
    }

    public void bind(Context context, WorldCard world) {
        // The pressed state goes in first because a StateListDrawable uses the first entry that
        // matches, and the empty state set matches anything.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(world.pressedImage));
        states.addState(new int[0], context.getResources().getDrawable(world.defaultImage));
        image.setImageDrawable(states);
        itemView.setVisibility(world.hidden ? View.GONE : View.VISIBLE);
        lock.setVisibility(world.locked ? View.VISIBLE : View.GONE);
        // A maxStars of 0 leaves the text empty; 3 stars out of 9 reads " 3/9 ".
        stars.setText(world.maxStars > 0 ? " " + world.stars + "/" + world.maxStars + " " : "");
        newTag.setVisibility(world.showNewTag ? View.VISIBLE : View.GONE);
        itemView.setSelected(world.highlighted);
        // This is set on every bind, even to null, so a card without a listener doesn't keep the
        // previous card's one.
        itemView.setOnClickListener(world.clickListener);
    }

    public void recycle() {
        itemView.setOnClickListener(null);
        image.setImageDrawable(null);
    }
}
