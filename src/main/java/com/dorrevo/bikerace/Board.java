package com.dorrevo.bikerace;

import com.dorrevo.engine.a.Vector2;

/**
 * One straight piece of a track, from start to end. Both constructors copy the vectors, so the
 * caller may go on changing the ones it passed.
 */
public class Board {

    public Vector2 start;

    public Vector2 end;

    public Board(Vector2 start, Vector2 end) {
        this.start = new Vector2(start);
        this.end = new Vector2(end);
    }

    public Board(Board other) {
        this(other.start, other.end);
    }

    /**
     * Direction from start to end, in radians.
     */
    public float angle() {
        return (float) Math.atan2(end.y - start.y, end.x - start.x);
    }
}
