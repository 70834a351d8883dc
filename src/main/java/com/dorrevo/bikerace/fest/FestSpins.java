/*
 * Runs one gem-machine spin against the tournaments server and reports the outcome through a
 * SpinListener. spin first checks FestData.canRequest, then posts an empty body to the player's
 * machine_spins path. The Reply turns a 403 into the not-enough-gems case; otherwise it reads the
 * JSON body's type, item and quantity into a bike or part definition from Eligibility.
 */
package com.dorrevo.bikerace.fest;

import org.json.JSONObject;

/**
 * The gem machine's spins: a spin costs gems on the tournaments server
 * (POST /players/{id}/machine_spins) and wins a bike or a part of one.
 */
public class FestSpins {
    public interface SpinListener {
        void onSpun(FestBikeLevel.FestDefinition bike, FestBikePart part);

        void onNotEnoughGems();

        void onSpinFailed();
    }

    private final FestStorage storage;
    private final Eligibility eligibility;
    private final FestData data;

    public FestSpins(FestStorage storage, Eligibility eligibility, FestData data) {
        this.storage = storage;
        this.eligibility = eligibility;
        this.data = data;
    }

    /**
     * When no request may be made, the listener hears onSpinFailed at once and nothing is sent.
     */
    public void spin(final SpinListener listener) {
        if (!data.canRequest()) {
            listener.onSpinFailed();
            return;
        }
        data.getClient().post(FestPaths.MachinePaths.machineSpinsPath(data.getPlayerId()), "", null, 201, new FestData.Reply() {
            @Override
            void done(int status, String body) {
                try {
                    if (status == 403) {
                        listener.onNotEnoughGems();
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    // Any type other than BIKE is taken as a part: onSpun gets a null bike for a
                    // part and a null part for a bike.
                    if (json.getString("type").equals("BIKE")) {
                        listener.onSpun(eligibility.getDefinition(json.getString("item")), null);
                    } else {
                        listener.onSpun(null, eligibility.getPartDefinition("", json.getString("item"), json.getInt("quantity")));
                    }
                } catch (Exception e) {
                    // Catches a body that isn't JSON or lacks type, item or quantity, and also any
                    // exception thrown inside the listener's own onSpun, so a listener can hear
                    // onSpun followed by onSpinFailed.
                    listener.onSpinFailed();
                }
            }
        }, "player");
    }
}
