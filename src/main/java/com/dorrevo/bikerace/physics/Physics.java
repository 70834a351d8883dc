package com.dorrevo.bikerace.physics;

import android.graphics.RectF;
import android.os.SystemClock;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.track.TrackSegments;
import com.dorrevo.engine.c.ParticleGroup;

/**
 * Steps one Bike on a level's track. update runs once a frame and measures the frame; simulate
 * turns the frame time into fixed steps of gravity, the bike's springs, rider lean and wheel
 * contacts with the boards near the bike. Crashes are not decided here: the caller tests
 * Bike.hitsBoard after simulate.
 */
public class Physics
{
    /**
     * Longest frame counted, so a frame after a stall does not run a burst of steps.
     */
    private static final float MAX_FRAME_DELTA = 0.25F;

    /**
     * Angular momentum a full lean of 1 asks for, before the bike's mass factor. The tilt the
     * renderer passes is clamped to ±0.5, which on a regular bike is about one turn a second.
     */
    private static final float LEAN_MOMENTUM = 1.7F;

    /**
     * Rate per second at which the spin approaches the lean's target.
     */
    private static final float LEAN_RATE = 4.0F;

    /**
     * Set by each step: true when the wheel touched a board in that step.
     */
    public boolean frontGrounded = false;
    public boolean rearGrounded = false;

    private Bike bike;
    private TrackSegments geometry = null;
    private TrackSegments nearBoards = new TrackSegments();
    private RectF bikeBounds = new RectF();
    private PhysicsSnapshot clock;
    private float frameDelta = 0;
    private float stepDelta = 0;
    private long lastFrameTime = -1;
    private boolean paused = false;

    /**
     * level is the bike level of a duel, which picks the time step; 0 outside duels. bike may be
     * null until setBike.
     */
    public Physics(Bike bike, int level)
    {
        this.bike = bike;
        clock = new PhysicsSnapshot(getTimeStep(level));
    }

    /**
     * Every physics version steps at 1/240 s. The bike's contact spring (stiffness 4900, damping
     * 112) needs steps well under 1/112 s to settle, and a wheel within 0.1 of a board touches it,
     * so a step must not carry a wheel 0.1 further: at 1/240 s that is a speed of 24.
     */
    public static float getTimeStep(int physicsVersion)
    {
        return 1.0F / 240.0F;
    }

    public void setBike(Bike bike)
    {
        this.bike = bike;
    }

    public void setGeometry(TrackSegments geometry)
    {
        this.geometry = geometry;
    }

    /**
     * Measures the time since the previous frame; the first frame measures 0.
     */
    public void update()
    {
        long now = SystemClock.uptimeMillis();
        frameDelta = lastFrameTime < 0 ? 0.0F : Math.min((now - lastFrameTime) / 1000.0F, MAX_FRAME_DELTA);
        lastFrameTime = now;
    }

    /**
     * Back to time 0, not paused. The frame clock keeps running.
     */
    public void reset()
    {
        clock.reset();
        stepDelta = 0;
        frontGrounded = false;
        rearGrounded = false;
        paused = false;
    }

    /**
     * While paused, simulate and stepReplay do not advance the time.
     */
    public void pause()
    {
        paused = true;
    }

    public void resume()
    {
        paused = false;
    }

    /**
     * Advances the time by this frame's steps without moving the bike, for runs that a replay
     * drives.
     */
    public void stepReplay()
    {
        int steps = paused ? 0 : clock.advance(frameDelta);
        stepDelta = steps * clock.getStep();
    }

    /**
     * Runs this frame's steps on body, which becomes the bike's physics body, and returns it. The
     * rider input sets the bike's state unless it has crashed; tilt leans the bike, positive
     * counter-clockwise (back).
     */
    public ParticleGroup simulate(ParticleGroup body, boolean accelerating, boolean braking, float tilt)
    {
        if (body != bike.physicsBody)
        {
            // Keeps the wheels' turn from the body in use, which a body from elsewhere lacks.
            body.copyStateFrom(bike.physicsBody);
            bike.attachPhysicsBody(body);
        }
        if (!bike.isCrashed())
            bike.setState(accelerating ? Bike.BikeState.ACCELERATING
                    : braking ? Bike.BikeState.BRAKING : Bike.BikeState.IDLE);
        int steps = paused ? 0 : clock.advance(frameDelta);
        stepDelta = steps * clock.getStep();
        for (int i = 0; i < steps; i++)
            step(clock.getStep(), tilt);
        return bike.physicsBody;
    }

    private void step(float dt, float tilt)
    {
        ParticleGroup group = bike.physicsBody;
        group.applyForce(bike.getGravity(), dt);
        bike.update(dt);
        // A crashed rider no longer leans. The mass factor makes heavy (acrobatic) bikes turn
        // faster.
        if (tilt != 0 && !bike.isCrashed())
            group.rotateVelocities(group.computeRotationRatio(tilt * LEAN_MOMENTUM * bike.mass, LEAN_RATE, dt));
        int count = 0;
        if (geometry != null)
        {
            bike.getBounds(bikeBounds);
            geometry.collectIntersecting(bikeBounds, nearBoards);
            count = nearBoards.getSegmentCount();
        }
        rearGrounded = false;
        frontGrounded = false;
        for (int i = 0; i < count; i++)
        {
            if (bike.computeRearWheelForce(nearBoards.getSegment(i), dt) > 0)
                rearGrounded = true;
        }
        // The front wheel of an all-wheel bike drives only while the rear wheel is off the track.
        for (int i = 0; i < count; i++)
        {
            if (bike.computeFrontWheelForce(nearBoards.getSegment(i), dt, rearGrounded) > 0)
                frontGrounded = true;
        }
        for (int i = 0; i < count; i++)
            bike.computeBodyForce(nearBoards.getSegment(i), dt);
        group.advance(dt);
    }

    public float getTime()
    {
        return (float) clock.getElapsed();
    }

    public double getElapsed()
    {
        return clock.getElapsed();
    }

    public float getFrameDelta()
    {
        return frameDelta;
    }

    /**
     * Physics time the last simulate or stepReplay advanced.
     */
    public float getStepDelta()
    {
        return stepDelta;
    }
}
