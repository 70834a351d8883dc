package com.dorrevo.bikerace.duel;

/**
 * The duel server connection's state, told to the duel activity.
 */
public interface DuelEventListener {
    void onConnectionLost();

    void onConnectionStabilized();

    void onOutdated();

    void onMaintenance();
}
