/*
 * Lazily creates one shared instance. Its refreshGarage asks the tournaments data held by the fest
 * manager to load again.
 */
package com.dorrevo.bikerace.garage;

import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;

/**
 * The player's fest garage, reloaded from the tournaments server when its bikes change.
 */
public class GarageManager {

    private static GarageManager instance;

    public static synchronized GarageManager getInstance() {
        if (instance == null) {
            instance = new GarageManager();
        }
        return instance;
    }

    public void refreshGarage() {
        // The load's outcome is not acted on here: the success, failure and error callbacks are
        // all empty, so a caller gets no signal when the load ends.
        FestManager2.getInstance().getTournaments().load(new FestData.LoadListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onError() {
            }
        });
    }
}
