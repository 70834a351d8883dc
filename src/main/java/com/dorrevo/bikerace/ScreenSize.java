/*
 * Reads the default display's size in pixels once, when the object is built, and scales those
 * fixed dimensions by a factor, cutting the result toward zero.
 */
package com.dorrevo.bikerace;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenSize {
    private Point size;
    
    public ScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
        size = new Point(0, 0);
        // The size is read only here, so it does not change if the display is later rotated or
        // resized.
        wm.getDefaultDisplay().getSize(size);
    }
    
    public int getWidth() {
        return size.x;
    }
    
    public int getHeight() {
        return size.y;
    }
    
    public int scaleWidth(final float factor) {
        // The cast cuts off the fraction: 1080 × 0.333 = 359.64 gives 359.
        return (int) (getWidth() * factor);
    }
    
    public int scaleHeight(final float factor) {
        return (int) (getHeight() * factor);
    }
}
