package com.dorrevo.bikerace.duel.ghost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.duel.DuelClient;
import com.dorrevo.bikerace.duel.model.DuelMatch;

/**
 * Keeps the frames of the player's live duel run, which finishRace sends to the duel server.
 */
public class GhostRecorder {

    private final List<GhostFrame> frames = new ArrayList<>();

    /**
     * The frames go out with the finishRace message, not one by one, so neither the client nor
     * the match is kept.
     */
    public GhostRecorder(DuelClient client, DuelMatch match) {
    }

    /**
     * time is the run's elapsed time in seconds.
     */
    public void addFrame(DuelFrame frame, Bike.BikeType type, int source, double time) {
        double delta = frames.isEmpty() ? 0.0 : time - frames.get(frames.size() - 1).time;
        frames.add(new GhostFrame().build(frame, type, source, time, delta));
    }

    /**
     * The recorded frames in order, as a JSON array of GhostFrame.toJson objects.
     */
    public JSONArray getFrames() throws JSONException {
        JSONArray array = new JSONArray();
        for (GhostFrame frame : frames)
            array.put(frame.toJson());
        return array;
    }
}
