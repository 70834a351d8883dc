package com.dorrevo.bikerace.worldcup;

import java.util.concurrent.TimeUnit;

/**
 * The cup's group stage: COUNT groups, one a day in turn (0 to COUNT - 1) on the game clock.
 */
class WorldCupGroups {
    static final int COUNT = 4;

    static int groupAt(long now) {
        return (int) (TimeUnit.MILLISECONDS.toDays(now) % COUNT);
    }
}
