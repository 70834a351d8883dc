package com.dorrevo.bikerace.duel.ghost;

import java.util.ArrayList;
import java.util.List;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.duel.DuelClient;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.model.DuelMatch;
import com.dorrevo.bikerace.physics.PhysicsSnapshot;
import com.dorrevo.bikerace.track.TrackSegments;
import com.dorrevo.engine.c.Particle;
import com.dorrevo.engine.c.ParticleGroup;

/**
 * Plays a duel run back from its frames: getState gives the bike's body at a time of the race,
 * between two frames by straight-line blending. A replay bot gets the recorded frames of one
 * side; a live bot gets the run the current match was found against (the opponent's frames
 * come with the duel server's matchFound).
 */
public class GhostBot {

    public boolean reachedFinish = false;

    private final List<GhostFrame> frames;
    // The run's recorded time in seconds; negative when the run did not finish.
    private final float endTime;
    private int cursor = 0;

    public GhostBot(List<GhostFrame> frames, Bike.BikeType type, int physicsVersion, PhysicsSnapshot snapshot,
            double startTime, float endTime, TrackSegments geometry) {
        this.frames = frames;
        this.endTime = endTime;
    }

    public GhostBot(DuelClient client, PhysicsSnapshot snapshot, int physicsVersion, TrackSegments geometry) {
        DuelMatch match = DuelManager.getInstance().getCurrentMatch();
        this.frames = match != null ? match.getOpponentFrames() : new ArrayList<GhostFrame>();
        this.endTime = match != null ? match.getOpponentTime() : -1.0F;
    }

    /**
     * A finished run is done at its recorded time; an unfinished one after its last frame.
     */
    public boolean isDone(float time) {
        if (endTime >= 0.0F)
            return time >= endTime;
        return frames.isEmpty() || time > frames.get(frames.size() - 1).time;
    }

    /**
     * A new group each call, so the bike that takes it never changes the recorded frames. Null when
     * there are no frames. Before the first frame it is the first frame, after the last the last.
     */
    public ParticleGroup getState(double time) {
        if (frames.isEmpty())
            return null;
        if (cursor >= frames.size() || frames.get(cursor).time > time)
            cursor = 0;
        while (cursor + 1 < frames.size() && frames.get(cursor + 1).time <= time)
            cursor++;
        GhostFrame from = frames.get(cursor);
        if (cursor + 1 >= frames.size() || time <= from.time)
            return blend(from.frame.body, null, 0.0F);
        GhostFrame to = frames.get(cursor + 1);
        float amount = (float) ((time - from.time) / (to.time - from.time));
        return blend(from.frame.body, to.frame.body, amount);
    }

    private static ParticleGroup blend(ParticleGroup from, ParticleGroup to, float amount) {
        ParticleGroup result = new ParticleGroup();
        if (from == null)
            return result;
        for (int i = 0; i < from.getCount(); i++) {
            Particle a = from.getParticle(i);
            Particle b = to == null || to.getCount() != from.getCount() ? null : to.getParticle(i);
            if (a == null) {
                result.addParticle(null);
                continue;
            }
            Particle particle = new Particle(a.position, a.velocity, a.mass, a.angle, a.angularVelocity);
            if (b != null) {
                particle.position.x += (b.position.x - a.position.x) * amount;
                particle.position.y += (b.position.y - a.position.y) * amount;
                particle.velocity.x += (b.velocity.x - a.velocity.x) * amount;
                particle.velocity.y += (b.velocity.y - a.velocity.y) * amount;
                // An angle that wrapped round between the frames is not blended.
                if (Math.abs(b.angle - a.angle) < Math.PI)
                    particle.angle += (b.angle - a.angle) * amount;
            }
            result.addParticle(particle);
        }
        return result;
    }
}
