package com.dorrevo.bikerace.physics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.TrackSegments;
import com.dorrevo.bikerace.track.WorldCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A bike on world 1 level 1, driven frame by frame as the race loop drives it: Physics steps it,
 * then a board the bike hits crashes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {

    private Level level = WorldCatalog.createWorld(1, RuntimeEnvironment.getApplication()).getLevel(0);
    private Bike bike = Bike.create(Bike.BikeType.REGULAR, level.getStart());
    private Physics physics = new Physics(bike, 0);

    @Test
    public void throttleReachesTheFinishInAPlausibleTimeAndBrakingDoesNot() {
        start();
        assertTrue(ride(true, false) > 0);
        // The time earns at least the first star of the level.
        assertTrue(physics.getTime() + " s", level.getStars(physics.getTime()) > 0);

        start();
        assertTrue(ride(false, true) < 0);
        assertFalse(bike.isCrashed());
    }

    @Test
    public void landingOnTheHeadCrashesAndLandingOnTheWheelsDoesNot() {
        start();
        bike.updateRider(level.getStart().x, level.getStart().y + 1, 0, 0);
        ride(false, false);
        assertFalse(bike.isCrashed());

        start();
        bike.updateRider(level.getStart().x, level.getStart().y + 1, (float) Math.PI, 0);
        ride(false, false);
        assertTrue(bike.isCrashed());
    }

    private void start() {
        bike.reset(level.getStart());
        physics.reset();
        physics.setBike(bike);
        physics.setGeometry(level.getGeometry());
    }

    /**
     * Runs 16 ms frames for up to 20 s; returns the time the bike passed the finish, or -1.
     */
    private float ride(boolean accelerating, boolean braking) {
        TrackSegments boards = level.getGeometry();
        while (physics.getTime() < 20 && !bike.isCrashed()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            physics.update();
            bike.physicsBody = physics.simulate(bike.physicsBody, accelerating, braking, 0);
            for (int i = 0; i < boards.getSegmentCount(); i++) {
                if (bike.hitsBoard(boards.getSegment(i))) {
                    bike.setState(Bike.BikeState.CRASHED);
                }
            }
            if (bike.getBodyPosition().x > level.getFinish().x && bike.getBodyPosition().y > level.getFinish().y) {
                return physics.getTime();
            }
        }
        return -1;
    }
}
