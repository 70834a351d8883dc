/*
 * Row contract for sectioned lists: each row reports its section slot, selectability and enabled
 * state.
 */
package com.dorrevo.bikerace.multiplayer;

public interface RowItem {
    static enum RowType{
        TOP_HEADER,
        TOP_ITEM,
        BOTTOM_HEADER,
        BOTTOM_ITEM;
    }

    abstract RowType getRowType();
    abstract boolean isSelectable();
    abstract boolean isEnabled();
}
