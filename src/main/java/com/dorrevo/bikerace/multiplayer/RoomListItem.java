/*
 * Adapts a Room to a ListRow: the room id is the key, the last attempt time is the timestamp and
 * the play count is the rank.
 */
package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.multiplayer.rooms.Room;

public class RoomListItem extends ListRow {

    private Room room;

    public RoomListItem(Room room) {
        this.room = room;
    }

    @Override
    public String getKey() {
        return room.getRoomId();
    }

    @Override
    public String getName() {
        return room.getRoomName();
    }

    @Override
    public long getTimestamp() {
        return room.getLastAttemptTime();
    }

    @Override
    public boolean isPrivate() {
        // Reports the room's active flag as its private flag. getRowType then uses it to place
        // active rooms among the top items and the rest among the bottom items.
        return room.isActive();
    }

    @Override
    public ListRow.RowType getType() {
        return ListRow.RowType.ROOM;
    }

    @Override
    public Object getPayload() {
        return room;
    }

    @Override
    public int getRank() {
        return room.getPlayCount();
    }

    @Override
    public boolean isOwn() {
        return true;
    }

    @Override
    public RowItem.RowType getRowType() {
        RowItem.RowType rowType = RowItem.RowType.BOTTOM_ITEM;
        if(this.isPrivate()) {
            rowType = RowItem.RowType.TOP_ITEM;
        }
        return rowType;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
