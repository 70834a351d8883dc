package com.dorrevo.bikerace.duel.views;

import android.content.Context;
import android.widget.TextView;

/**
 * A notice that drops in at the top of the duel screen for a few seconds, then leaves and asks
 * the activity to remove it.
 */
public class AlertView extends TextView {

    private final DuelActivity activity;

    public AlertView(Context context, DuelActivity activity) {
        super(context);
        this.activity = activity;
        setTextColor(0xffffffff);
        setBackgroundColor(0xdd202020);
        setPadding(30, 20, 30, 20);
    }

    public void show() {
        setTranslationY(-200f);
        animate().translationY(0f).setStartDelay(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().translationY(-200f).setStartDelay(3000).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeAlertView();
                    }
                }).start();
            }
        }).start();
    }
}
