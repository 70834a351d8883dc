/*
 * Sorts the room list by first ordering headers against other rows, then handing non-header pairs
 * to a time or name comparator chosen once from the segment control's sort option.
 */
package com.dorrevo.bikerace.multiplayer;

import java.util.Comparator;

public class RoomSortComparator implements Comparator {
    Comparator<ListRow> delegate = null;

    @Override
    public int compare(Object o, Object o1) {
        return compareRooms((ListRow)o, (ListRow)o1);
    }

    /**
     * LEFT_OPTION sorts by name. RIGHT_OPTION and any other option sort by time.
     */
    public RoomSortComparator(MultiplayerToggleSegmentControl.SortingType sortingType) {
        switch (sortingType) {
            case RIGHT_OPTION:
                delegate = new RoomTimeComparator();
                break;
            case LEFT_OPTION:
                delegate = new RoomNameComparator();
                break;
            default:
                delegate = new RoomTimeComparator();
                break;
        }
    }

    public int compareRooms(ListRow c1, ListRow c2) {
        boolean header1 = c1.getType() == ListRow.RowType.HEADER;
        boolean header2 = c2.getType() == ListRow.RowType.HEADER;
        // When either row is a header, the rows are ordered only by RowItem.RowType declaration
        // position, so the delegate never sees a header.
        if (header1 || header2) {
            return compareRowTypes(c1.getRowType(), c2.getRowType());
        } else {
            return delegate.compare(c1, c2);
        }
    }

    public int compareRowTypes(RowItem.RowType type1, RowItem.RowType type2) {
        return Integer.valueOf(type1.ordinal()).compareTo(Integer.valueOf(type2.ordinal()));
    }
}
