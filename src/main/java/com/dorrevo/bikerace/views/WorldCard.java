package com.dorrevo.bikerace.views;

import android.view.View;

/**
 * One card of the world selection: a world, a world pack or a special card (soon, user levels,
 * shop). The fragment sets the state fields up against the progress; WorldViewHolder shows them.
 */
public class WorldCard {
    public final int id;
    public final int defaultImage;
    public final int pressedImage;
    public boolean configured = false;
    public boolean locked = false;
    public boolean hidden = false;
    public boolean highlighted = false;
    public boolean showNewTag = false;
    public int stars = 0;
    public int maxStars;
    public View.OnClickListener clickListener = null;

    /**
     * The six flags mark groups of cards (purchasable worlds, special cards, holiday cards and
     * the like); the card's look depends only on the fields above.
     */
    public WorldCard(int id, int defaultImage, int pressedImage, boolean purchasable, int maxStars,
            boolean special, boolean holiday, boolean advanced, boolean extra, boolean event) {
        this.id = id;
        this.defaultImage = defaultImage;
        this.pressedImage = pressedImage;
        this.maxStars = maxStars;
    }
}
