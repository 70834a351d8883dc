package com.dorrevo.bikerace.duel.ghost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.c.Particle;
import com.dorrevo.engine.c.ParticleGroup;

/**
 * One timed frame of a duel run, as recorded and as sent to the duel server.
 */
public class GhostFrame {

    public DuelFrame frame;
    public Bike.BikeType type;
    // 0 for a frame recorded in a run, 1 for a frame built to stand in for a missing run.
    public int source;
    // Seconds from the start of the run.
    public double time;
    // Seconds since the previous frame of the run.
    public double delta;

    public GhostFrame build(DuelFrame frame, Bike.BikeType type, int source, double time, double delta) {
        this.frame = frame;
        this.type = type;
        this.source = source;
        this.time = time;
        this.delta = delta;
        return this;
    }

    /**
     * The body holds the bike's particles in body, front wheel, rear wheel order; each is
     * [x, y, vx, vy, angle, angularVelocity, mass].
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", time);
        json.put("delta", delta);
        json.put("source", source);
        json.put("type", type == null ? JSONObject.NULL : type.name());
        json.put("accelerating", frame.accelerating);
        json.put("braking", frame.braking);
        json.put("flipped", frame.flipped);
        json.put("tilt", (double) frame.tilt);
        JSONArray body = new JSONArray();
        ParticleGroup group = frame.body;
        if (group != null) {
            for (int i = 0; i < group.getCount(); i++) {
                Particle particle = group.getParticle(i);
                JSONArray values = new JSONArray();
                values.put((double) particle.position.x);
                values.put((double) particle.position.y);
                values.put((double) particle.velocity.x);
                values.put((double) particle.velocity.y);
                values.put((double) particle.angle);
                values.put((double) particle.angularVelocity);
                values.put((double) particle.mass);
                body.put(values);
            }
        }
        json.put("body", body);
        return json;
    }

    /**
     * The frames of a run as toJson wrote them; an empty list for a missing array.
     */
    public static List<GhostFrame> parse(JSONArray array) throws JSONException {
        List<GhostFrame> frames = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ParticleGroup group = new ParticleGroup();
            JSONArray body = json.getJSONArray("body");
            for (int j = 0; j < body.length(); j++) {
                JSONArray v = body.getJSONArray(j);
                group.addParticle(new Particle(new Vector2((float) v.getDouble(0), (float) v.getDouble(1)),
                        new Vector2((float) v.getDouble(2), (float) v.getDouble(3)), (float) v.getDouble(6),
                        (float) v.getDouble(4), (float) v.getDouble(5)));
            }
            DuelFrame frame = new DuelFrame(group, json.getBoolean("accelerating"), json.getBoolean("braking"),
                    json.getBoolean("flipped"), (float) json.getDouble("tilt"));
            Bike.BikeType type = json.isNull("type") ? null : Bike.BikeType.valueOf(json.getString("type"));
            frames.add(new GhostFrame().build(frame, type, json.getInt("source"), json.getDouble("time"), json.getDouble("delta")));
        }
        return frames;
    }
}
