package com.dorrevo.bikerace.duel;

/**
 * The OK of a duel popup that leads back to the main menu.
 */
public interface MainMenuCallback {
    void onMainMenu();
}
