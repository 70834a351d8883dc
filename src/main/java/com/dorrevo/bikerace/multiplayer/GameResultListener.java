/*
 * Callback that receives a finished multiplayer game together with its race result.
 */
package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.GameRenderer;

public interface GameResultListener {
    void onGameResult(MultiplayerGame game, GameRenderer.RaceResult result);
}
