/*
 * Rides a duel bike through the first level of world 1 for two seconds of physics time. About once
 * per tenth of a second it records a GhostFrame and the bike's body position. It then builds a
 * GhostBot from those frames and checks three things: a second bike lands on each recorded
 * position at that frame's time, halfway between two frames it lands halfway between their
 * positions, and the bot reports done only at the run's end time.
 */
package com.dorrevo.bikerace.duel.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.physics.Physics;
import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.engine.a.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A duel run recorded a frame a tenth replays on the opponent's bike along the recorded positions. */
@RunWith(RobolectricTestRunner.class)
public class GhostBotTest {

    @Test
    public void recordedDuelRunReplaysOnTheGhostBike() {
        Level level = WorldCatalog.createWorld(1, RuntimeEnvironment.getApplication()).getLevel(0);
        Bike bike = Bike.create(Bike.BikeType.DUEL_BLUE, level.getStart());
        bike.reset(level.getStart());
        Physics physics = new Physics(bike, 0);
        physics.setGeometry(level.getGeometry());
        List<GhostFrame> frames = new ArrayList<GhostFrame>();
        List<Vector2> ridden = new ArrayList<Vector2>();
        while (physics.getTime() < 2) {
            // Each physics step is preceded by 16 ms of main-looper time, so anything posted to
            // the looper runs as the ride goes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            physics.update();
            bike.physicsBody = physics.simulate(bike.physicsBody, true, false, 0);
            // Keeps frames one per tenth: with 3 frames stored, the next is added only once
            // (int)(time*10) reaches 3, at 0.3 s; the very first step always records, since 0 <=
            // 0.
            if (frames.size() <= (int) (physics.getTime() * 10)) {
                DuelFrame frame = new DuelFrame(bike.copyPhysicsBody(), true, false, false, 0.0F);
                frames.add(new GhostFrame().build(frame, bike.getType(), 0, physics.getTime(), 0.1));
                ridden.add(new Vector2(bike.getBodyPosition()));
            }
        }
        float endTime = physics.getTime();
        GhostBot bot = new GhostBot(frames, Bike.BikeType.DUEL_RED, 0, null, 0.0, endTime, level.getGeometry());

        Bike ghost = Bike.create(Bike.BikeType.DUEL_RED, level.getStart());
        for (int i = 0; i < frames.size(); i++) {
            // Every frame, looked up at its own time, must yield exactly the position recorded
            // with it, within 0.0001.
            ghost.attachPhysicsBody(bot.getState(frames.get(i).time));
            assertEquals(ridden.get(i).x, ghost.getBodyPosition().x, 0.0001);
            assertEquals(ridden.get(i).y, ghost.getBodyPosition().y, 0.0001);
        }
        // Halfway between two frames the ghost is halfway between their positions.
        double middle = (frames.get(5).time + frames.get(6).time) / 2;
        ghost.attachPhysicsBody(bot.getState(middle));
        assertEquals((ridden.get(5).x + ridden.get(6).x) / 2, ghost.getBodyPosition().x, 0.0001);
        // Half a second before the end time given to the constructor the ghost is still running;
        // at that time it is done.
        assertFalse(bot.isDone(endTime - 0.5F));
        assertTrue(bot.isDone(endTime));
    }
}
