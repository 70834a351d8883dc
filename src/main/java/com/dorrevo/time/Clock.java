package com.dorrevo.time;

import java.util.Date;

/**
 * The game's wall clock: every date the game compares (events, offers, expiries) is read here.
 */
public class Clock {

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }
}
