/*
 * A text banner, white on translucent black, that pulses while startAnimation runs. The animating
 * flag records whether the blink is on, so callers can check it before starting or stopping.
 */
package com.dorrevo.bikerace.duel.views;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shown while the duel connection is lost: a blinking notice until the connection is back.
 */
public class WifiStatusView extends TextView {

    private boolean animating;

    public WifiStatusView(Context context) {
        super(context);
        setText("Connecting...");
        setTextColor(0xffffffff);
        setBackgroundColor(0xaa000000);
        setPadding(30, 20, 30, 20);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        animating = true;
        // Fades to 30% opacity over 500 ms and back again, so each pulse lasts one second; it
        // repeats until stopAnimation clears it.
        Animation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        startAnimation(blink);
    }

    public void stopAnimation() {
        animating = false;
        clearAnimation();
    }
}
