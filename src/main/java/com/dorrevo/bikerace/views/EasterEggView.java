package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * One row of the easter egg list: the egg's number and where it lies, dimmed until it is found.
 */
public class EasterEggView extends TextView {

    public EasterEggView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setPadding(8, 8, 8, 8);
    }

    public void bind(String label, boolean unlocked, int position) {
        setText(" " + (position + 1) + ". " + label + " ");
        setAlpha(unlocked ? 1.0f : 0.4f);
    }
}
