package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.ErrorReporter;

/**
 * Receives a game together with the result reported for it.
 */
public interface GameResultListener {
    void onGameResult(MultiplayerGame game, ErrorReporter.GameResult result);
}
