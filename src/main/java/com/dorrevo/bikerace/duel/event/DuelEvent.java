package com.dorrevo.bikerace.duel.event;

/**
 * What the player won in the last match, shown flying into the header on the duel main screen.
 */
public class DuelEvent {

    private final int coins;
    private final int trophies;

    public DuelEvent(int coins, int trophies) {
        this.coins = coins;
        this.trophies = trophies;
    }

    public int getCoins() {
        return coins;
    }

    public int getTrophies() {
        return trophies;
    }
}
