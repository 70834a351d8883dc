package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap blurred: shrunk to an eighth and stretched back with filtering.
 */
public class BluredImageView extends ImageView {
    private static final int SCALE = 8;

    public BluredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            Bitmap small = Bitmap.createScaledBitmap(bm, Math.max(1, bm.getWidth() / SCALE), Math.max(1, bm.getHeight() / SCALE), true);
            bm = Bitmap.createScaledBitmap(small, bm.getWidth(), bm.getHeight(), true);
        }
        super.setImageBitmap(bm);
    }
}
