/*
 * Holds one mutable flag, whether the current search has found a match; it starts false.
 */
package com.dorrevo.bikerace.duel.matchmaking;

/**
 * Where the current search stands.
 */
public class MatchState {

    private boolean matchFound;

    public boolean isMatchFound() {
        return matchFound;
    }

    public void setMatchFound(boolean matchFound) {
        this.matchFound = matchFound;
    }
}
