package com.dorrevo.bikerace.worldcup;

/**
 * Callbacks for a selected bike, a general update, and an item changed at an index.
 */
public interface WorldCupListener {
    void onSelected(WorldCupBike bike);
    void onUpdate();
    void onItemChanged(int index, WorldCupBike bike);

}
