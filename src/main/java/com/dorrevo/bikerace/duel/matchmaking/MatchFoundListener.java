/*
 * Callbacks for one matchmaking search: an estimated wait in seconds, the found match, or an error
 * with its status code.
 */
package com.dorrevo.bikerace.duel.matchmaking;

import com.dorrevo.bikerace.duel.model.DuelMatch;

/**
 * The matchmaker's answers to a search.
 */
public interface MatchFoundListener {
    void onEstimatedTime(float estimatedSeconds);

    void onMatchFound(DuelMatch duelMatch);

    void onMatchError(String errorMessage, int statusCode);
}
