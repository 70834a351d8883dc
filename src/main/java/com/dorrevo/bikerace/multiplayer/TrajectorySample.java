package com.dorrevo.bikerace.multiplayer;

import java.io.Serializable;

/**
 * One recorded pose of a bike: position and angle, each scaled by ReplayCursor.scale and
 * truncated.
 */
public class TrajectorySample implements Serializable {

    private static final long serialVersionUID = 1L;

    public final long positionX;
    public final long positionY;
    public final long angle;

    public TrajectorySample(long positionX, long positionY, long angle) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.angle = angle;
    }
}
