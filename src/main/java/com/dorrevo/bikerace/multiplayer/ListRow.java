/*
 * Base for rows in the multiplayer room list. Each row supplies a key, name, timestamp, privacy,
 * ownership, rank and payload, and RowType tells rooms, games and headers apart.
 */
package com.dorrevo.bikerace.multiplayer;

public abstract class ListRow implements RowItem {

    public enum RowType {
        ROOM, GAME, HEADER
    }

    public abstract String getKey();

    public abstract String getName();

    public abstract long getTimestamp();

    public abstract boolean isPrivate();

    public abstract RowType getType();

    public abstract Object getPayload();

    public abstract int getRank();

    public abstract boolean isOwn();

    /**
     * Rows are equal when their keys are equal, and hashCode uses the same key so equal rows hash
     * alike.
     */
    public boolean equals(Object o) {
        return getKey().equals(((ListRow)o).getKey());
    };

    public int hashCode() {
        return getKey().hashCode();
    }
}
