package com.dorrevo.bikerace.activities;

import android.app.Activity;

import com.fastmotorrace.xgame.R;

/**
 * Takes a launch to the screen its extras ask for. A multiplayer notification starts the game with
 * the "open multiplayer" extra, and a screen returns to the main one's multiplayer screen (from a
 * group, a race); the multiplayer screen is then opened afresh once the main screen is resumed.
 */
public class LaunchRouter {

    private static boolean multiplayerPending = false;

    public static void route(Activity activity, ActivityExtras.ExtrasReader extras) {
        // the main screen's own first fragment, made from the same extras, is not made twice
        if (extras.getOpenMulti() || (extras.getMainFragment() == MainActivity.MenuScreen.MULTIPLAYER_MAIN
                && ((BaseActivity) activity).getCurrentFragment() != null)) {
            multiplayerPending = true;
        }
    }

    public static void route(Activity activity, Class<?> activityClass) {
        if (multiplayerPending && activityClass == MainActivity.class) {
            multiplayerPending = false;
            ((BaseActivity) activity).setFragment(R.id.MainMenu_Root, MainActivity.MenuScreen.MULTIPLAYER_MAIN.createScreen());
        }
    }
}
