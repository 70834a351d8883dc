/*
 * Orders room rows by name view: private before public, then the player's own rows, then higher
 * rank, then name ignoring case, with nameless rows last.
 */
package com.dorrevo.bikerace.multiplayer;

import java.util.Comparator;

public class RoomNameComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        return compareByName((ListRow) o, (ListRow) o1);
    }

    public int compareByName(ListRow row1, ListRow row2) {
        int rank1 = row1.getRank();
        boolean own1 = row1.isOwn();
        boolean priv1 = row1.isPrivate();
        String name1 = row1.getName();

        int rank2 = row2.getRank();
        boolean own2 = row2.isOwn();
        boolean priv2 = row2.isPrivate();
        String name2 = row2.getName();

        // Every case that does not return -1 falls through to 1. For example, ranks 3 and 5 give
        // 1, so the rank-5 row comes first, and a null name1 against a real name2 also gives 1.
        if (priv1 == priv2) {
            // Own player first
            if (own1 == own2) {
                // Higher rank first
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
            } else if (own1) {
                return -1;
            }
        } else if (priv1) {
            return -1;
        }

        return 1;
    }
}
