/*
 * Rides world 1's first level under the physics for three simulated seconds. Each frame is fed to
 * a TrajectoryRecorder, and one reference position is kept for each tenth of a second. The
 * finished RecordedPath is then replayed through ReplayCursor onto a ghost bike, and each
 * reference tenth must land within 0.011 of the ridden position on both axes.
 */
package com.dorrevo.bikerace.multiplayer;

import static org.junit.Assert.assertEquals;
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

/** A ride recorded as the race loop records it replays on a ghost bike along the same positions. */
@RunWith(RobolectricTestRunner.class)
public class ReplayCursorTest {

    @Test
    public void recordedRideReplaysAlongTheSamePositions() {
        Level level = WorldCatalog.createWorld(1, RuntimeEnvironment.getApplication()).getLevel(0);
        Bike bike = Bike.create(Bike.BikeType.REGULAR, level.getStart());
        bike.reset(level.getStart());
        Physics physics = new Physics(bike, 0);
        physics.setGeometry(level.getGeometry());
        TrajectoryRecorder recorder = new TrajectoryRecorder();
        // The pose at the first frame of each tenth of a second, which is the one recorded.
        List<Vector2> ridden = new ArrayList<Vector2>();
        while (physics.getTime() < 3) {
            // Each frame first lets the Robolectric main looper run 16 ms, so work posted to the
            // main thread keeps pace with the simulated frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            physics.update();
            bike.physicsBody = physics.simulate(bike.physicsBody, true, false, 0);
            // An entry is added only when the tenths count passes the list size. With two entries
            // held, a frame at 0.23 s gives 2, so it becomes entry 2. Entry i is therefore the
            // first frame at or after i/10 s.
            if (ridden.size() <= (int) (physics.getTime() * 10)) {
                ridden.add(new Vector2(bike.getBodyPosition()));
            }
            recorder.record(bike, physics.getTime());
        }
        RecordedPath path = recorder.finishRecording(bike, physics.getTime());

        Bike ghost = Bike.create(Bike.BikeType.GHOST, level.getStart());
        ghost.reset(level.getStart());
        ReplayCursor cursor = new ReplayCursor(path, physics.getTime());
        // The loop starts at 1 and stops before the last entry, so the starting pose and the final
        // tenth, where recording ends, are not compared.
        for (int i = 1; i < ridden.size() - 1; i++) {
            cursor.applyAt(i / 10.0F, ghost);
            assertEquals(ridden.get(i).x, ghost.getBodyPosition().x, 0.011);
            assertEquals(ridden.get(i).y, ghost.getBodyPosition().y, 0.011);
        }
    }
}
