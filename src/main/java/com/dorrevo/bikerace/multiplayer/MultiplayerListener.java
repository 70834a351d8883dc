package com.dorrevo.bikerace.multiplayer;

/**
 * Told by a multiplayer race when the player's run of the game has been handed over to be sent.
 */
public interface MultiplayerListener {
    public void onGameSent();
}
