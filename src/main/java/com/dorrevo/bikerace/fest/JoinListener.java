/*
 * Called with a participant's record, recorded path and score, plus a listener to signal
 * completion.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.multiplayer.RecordedPath;

public interface JoinListener {
    public void onJoin(FestTournamentRecord playerEntry, RecordedPath replay, float score, CompletionListener completion);
}
