/*
 * Shows the help layout and sends the player back to the options screen of MainActivity, with a
 * fade, either when the background is tapped or when an exit is requested. The soundtrack starts
 * only once the activity is both resumed and holding window focus. Because either of those can
 * happen last, the check is made in both onResume and onWindowFocusChanged. A dialog action opens
 * ShopActivity with the offer id, and sets this class as the screen to return to.
 */
package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameRenderer.GameType;

public class HelpActivity extends BaseActivity {
    /**
     * Builds the same options-screen intent as onExitRequested, so a tap anywhere on the
     * background leaves the help screen the same way as an exit.
     */
    private View.OnClickListener optionsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Bundle extras = (new ActivityExtras.ExtrasBuilder()).setMainFragment(MainActivity.MenuScreen.OPTIONS).getBundle();
            Intent i = new Intent();
            i.setClass(HelpActivity.this, MainActivity.class);
            i.putExtras(extras);
            startActivityInternal(i, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.help);

            View v;
            v = getContentView();
            // If the layout lacks that id, findViewById returns null and this call throws, which
            // lands in the Exception branch below.
            v.setOnClickListener(optionsClickListener);

        } catch (Exception e) {
            if (GameConfig.isDebug()) e.printStackTrace();
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            onBackPressed();
        } catch (Error e) {
            if (GameConfig.isDebug()) e.printStackTrace();
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            throw e;
        }
    }

    public void onResume() {
        try {
            super.onResume();
            // Without focus the music waits; onWindowFocusChanged starts it once focus arrives
            // while resumed.
            if (this.hasWindowFocus()) {
                ((BikeRaceApplication) getApplication()).getSoundtrackController().play();
            }
        } catch (Exception e) {
            if (GameConfig.isDebug()) e.printStackTrace();
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
        } catch (Error e) {
            if (GameConfig.isDebug()) e.printStackTrace();
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
            throw e;
        }
    }

    @Override
    public void onExitRequested() {
        Bundle extras = (new ActivityExtras.ExtrasBuilder()).setMainFragment(MainActivity.MenuScreen.OPTIONS).getBundle();
        Intent i = new Intent();
        i.setClass(HelpActivity.this, MainActivity.class);
        i.putExtras(extras);
        startActivityInternal(i, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Mirrors onResume, covering the case where focus arrives after the resume.
        if (isActivityResumed() && hasFocus) {
            ((BikeRaceApplication) getApplication()).getSoundtrackController().play();
        }
    }

    protected View getContentView() {
        return findViewById(R.id.Help_Background);
    }

    protected BitmapCache.BackgroundType createBackground() {
        return BitmapCache.BackgroundType.HELP;
    }

    @Override
    protected boolean handleDialogAction(String offerId) {
        // The shop is told to come back to this help screen afterwards; returning true reports the
        // action as taken.
        Bundle extras = new ActivityExtras.ExtrasBuilder().setReturnToActivity(HelpActivity.class)
                .setGameType(GameType.SINGLE_PLAYER).setShopOfferId(offerId).getBundle();
        Intent i = new Intent();
        i.setClass(this, ShopActivity.class);
        i.putExtras(extras);
        startActivityInternal(i, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        return true;
    }

}
