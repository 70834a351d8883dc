/*
 * Orders room rows for the time view. Private rows come before public ones, then the player's own
 * rows, then newer timestamps, then higher rank, then name ignoring case.
 */
package com.dorrevo.bikerace.multiplayer;

import java.util.Comparator;

public class RoomTimeComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        return compareByTime((ListRow) o, (ListRow) o1);
    }

    public int compareByTime(ListRow row1, ListRow row2) {
        long time1 = row1.getTimestamp();
        boolean own1 = row1.isOwn();
        boolean priv1 = row1.isPrivate();
        int rank1 = row1.getRank();
        String name1 = row1.getName();

        long time2 = row2.getTimestamp();
        boolean own2 = row2.isOwn();
        boolean priv2 = row2.isPrivate();
        int rank2 = row2.getRank();
        String name2 = row2.getName();

        if (priv1 == priv2) {
            // Own player first
            if (own1 == own2) {
                // Higher time first
                if (time1 == time2) {
                    if (rank1 > rank2) {
                        return -1;
                    } else if (rank1 == rank2) {

                        if (name1 != null && name2 != null) {
                            return name1.compareToIgnoreCase(name2);
                        } else if (name1 == null && name2 == null) {
                            return 0;
                        } else if (name2 == null) {
                            // No name last!
                            return -1;
                        }

                    }
                } else if (time1 > time2) {
                    return -1;
                }
            } else if (own1) {
                return -1;
            }
        } else if (priv1) {
            return -1;
        }

        // Every case not resolved above returns 1, including the lower rank or lower timestamp and
        // a null name1 against a named row2.
        return 1;
    }
}
