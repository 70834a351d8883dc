/*
 * Activity base that launches a multiplayer match. On the UI thread it shows the LOADING
 * background, configures MultiplayerManager with the game, starts PlayActivity with the match
 * extras and finishes itself. onStop clears the background and releases the LOADING bitmap
 * acquired for it.
 */
package com.dorrevo.bikerace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer.GameType;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;

public abstract class MultiplayerStartActivity extends BaseFacebookActivity {

    protected MultiplayerStartActivity() {
        super();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases only when a content view exists, matching the acquire in performFacebookLogin.
        // A stop with no earlier acquire is absorbed by release keeping the count at zero.
        View contentView = getContentView();
        if (contentView != null) {
            contentView.setBackgroundResource(0);
            BitmapCache.getInstance().release(BitmapCache.BackgroundType.LOADING);
        }
    }

    protected void startMultiplayerMatch(final MultiplayerGame game, final ErrorReporter.RankingSyncSettings mpSettings) {

        final MultiplayerStartActivity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The loading screen is shown before the manager is configured and the next
                // activity is launched.
                performFacebookLogin();

                MultiplayerManager manager = MultiplayerManager.getInstance();
                // The game is set first, then the manager is reset, then busy is cleared, in that
                // order.
                manager.setMultiplayerGame(game);
                manager.reset();
                manager.setBusy(false);

                // The game id goes into the shop offer id extra and the request id into the
                // Facebook request extra, with the game type fixed to MULTI_PLAYER.
                Bundle params = new ActivityExtras.ExtrasBuilder()
                .setShopOfferId(game.getGameId())
                .setFbRequest(game.getRequestId())
                .setGameType(GameType.MULTI_PLAYER)
                .setWorldHighlight(game.getWorld())
                .setIntentCreationTimeNow()
                .getBundle();

                Intent i = new Intent();
                i.setClass(activity, PlayActivity.class);
                i.putExtras(params);

                startActivityInternal(i, R.anim.hold, R.anim.hold);
                overridePendingTransition(R.anim.hold, R.anim.hold);
                // The activity finishes right after the launch, which leads to its onStop
                // releasing the LOADING background.
                finish();

                ErrorReporter.getInstance().trackMultiplayerStart(game.getGameId(), game.getRequestId(), GameProgress.getInstance().getLevel(), mpSettings);
            }
        });
    }

    /**
     * Sets the layout font, then uses the acquired LOADING drawable as the background and makes
     * the view visible. Needs a non-null content view.
     */
    private void performFacebookLogin() {
        setDefaultLayoutFont(getContentView());
        View contentView = getContentView();
        contentView.setBackgroundDrawable(BitmapCache.getInstance().acquire(BitmapCache.BackgroundType.LOADING));
        contentView.setVisibility(View.VISIBLE);
        getContentView().invalidate();
    }
}
