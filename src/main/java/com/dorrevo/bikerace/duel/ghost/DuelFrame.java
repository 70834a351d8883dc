package com.dorrevo.bikerace.duel.ghost;

import com.dorrevo.engine.c.ParticleGroup;

/**
 * One step of a duel run: the bike's body and the controls held at that step.
 */
public class DuelFrame {
    public ParticleGroup body;
    public boolean accelerating;
    public boolean braking;
    public boolean flipped;
    public float tilt;

    public DuelFrame() {
    }

    public DuelFrame(ParticleGroup body, boolean accelerating, boolean braking, boolean flipped, float tilt) {
        this.body = body;
        this.accelerating = accelerating;
        this.braking = braking;
        this.flipped = flipped;
        this.tilt = tilt;
    }
}
