/*
 * Adds an AchievementView across the top of the window's content frame and takes it out again
 * after a delay, through a post on that same view.
 */
package com.dorrevo.bikerace.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrevo.bikerace.achievements.Achievement;
import com.dorrevo.bikerace.achievements.AchievementNotice;

/**
 * Shows an achievement's notice at the top of a screen for a few seconds.
 */
public class NotificationPresenter {

    private static final long SHOW_TIME = 3000;

    public static void show(View root, Achievement achievement, AchievementNotice notice) {
        final ViewGroup content = (ViewGroup) root.getRootView().findViewById(android.R.id.content);
        // Without a content frame under the root, nothing is shown.
        if (content == null) {
            return;
        }
        final AchievementView view = new AchievementView(root.getContext(), achievement, false, false);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The removal runs after SHOW_TIME, 3000 ms, and takes out only this view, so notices
        // shown together leave one by one.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(view);
            }
        }, SHOW_TIME);
    }
}
