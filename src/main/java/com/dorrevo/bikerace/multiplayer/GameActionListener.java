/*
 * Callback invoked with the MultiplayerGame an action was taken on.
 */
package com.dorrevo.bikerace.multiplayer;

public interface GameActionListener {
    void onGameAction(MultiplayerGame game);
}
