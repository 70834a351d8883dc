/*
 * Fills a horizontal row with one icon for each part slot of a bike type, in the order the slot
 * enum declares them.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.fest.FestBikePart;
import com.dorrevo.bikerace.fest.FestUtils;

/**
 * The four parts of a fest bike (suit, helmet, front and back), side by side.
 */
public class PartInfoView extends LinearLayout {

    public PartInfoView(Context context) {
        this(context, null);
    }

    public PartInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setup(BikeType type) {
        // Cleared first so that calling setup again for another bike replaces the icons instead of
        // adding a second set after them.
        removeAllViews();
        for (FestBikePart.PartSlot slot : FestBikePart.PartSlot.values()) {
            ImageView part = new ImageView(getContext());
            part.setImageResource(FestUtils.getPartIconRes(type, slot));
            // Zero width with weight 1 gives every icon an equal share of the row's width.
            addView(part, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
