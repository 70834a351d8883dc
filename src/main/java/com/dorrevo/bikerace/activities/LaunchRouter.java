package com.dorrevo.bikerace.activities;

import android.app.Activity;

import com.fastmotorrace.xgame.R;

/**
 * Takes a launch to the screen its extras ask for. A multiplayer notification starts the game with
 * the "open multiplayer" extra; the multiplayer screen is then opened once the main screen is
 * resumed.
 */
public class LaunchRouter {

    private static boolean multiplayerPending = false;

    public static void route(Activity activity, ActivityExtras.ExtrasReader extras) {
        if (extras.getOpenMulti()) {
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
