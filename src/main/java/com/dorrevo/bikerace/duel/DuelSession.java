package com.dorrevo.bikerace.duel;

import com.dorrevo.bikerace.duel.event.DuelEvent;

/**
 * The duel screens' view of the duel: the manager, what the last match won, and whether the
 * duel main screen is active and shown.
 */
public class DuelSession {

    private static DuelSession instance;

    // Set when a match ends, shown by the main screen when it comes back.
    public DuelEvent pendingEvent;
    public boolean pendingRefresh;
    private boolean active;
    private boolean visible;

    public static DuelSession getInstance() {
        if (instance == null)
            instance = new DuelSession();
        return instance;
    }

    public DuelManager getDuelManager() {
        return DuelManager.getInstance();
    }

    public boolean isReady() {
        return DuelManager.getInstance().isReady();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Leaving the duel: the connection closes.
     */
    public static void end() {
        DuelManager.getInstance().disconnect();
    }
}
