package com.dorrevo.bikerace.physics;

/**
 * Fixed-step clock of a simulation. Frame time is added as it comes and handed out in whole
 * steps, so a run steps the same way whatever the frame rate. Frame time short of a step waits
 * for the next frame.
 */
public class PhysicsSnapshot
{
    private float step;
    private float pending = 0;
    private double elapsed = 0;

    public PhysicsSnapshot(float step)
    {
        this.step = step;
    }

    public void reset()
    {
        pending = 0;
        elapsed = 0;
    }

    /**
     * Adds frameDelta and returns the number of whole steps now due; elapsed counts them. For
     * example, with a step of 1/240 s, frames of 16 ms give 3 or 4 steps, 3.84 on average.
     */
    public int advance(float frameDelta)
    {
        pending += frameDelta;
        int steps = (int) (pending / step);
        pending -= steps * step;
        elapsed += steps * (double) step;
        return steps;
    }

    public float getStep()
    {
        return step;
    }

    public double getElapsed()
    {
        return elapsed;
    }
}
