package com.dorrevo.bikerace.duel.ghost;

import com.dorrevo.bikerace.duel.model.DuelResult;

/**
 * Hears the duel server's notices about a running race.
 */
public interface DuelListener {

    void onDisconnect();

    void onResult(DuelResult result);

    /**
     * endTime is the race's end, in seconds on the clock of TimeUtils.realtimeMillis() / 1000.
     */
    void onTimeout(double endTime);
}
