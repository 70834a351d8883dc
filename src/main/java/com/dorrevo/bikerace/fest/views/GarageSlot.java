/*
 * Holds what one tile of the garage grid shows and the listener for a tap on it; every field is
 * fixed at construction except selected. Both public constructors feed the private one. The first
 * takes a FestBikeLevel and derives the bike type from it, while the second takes a bike type and
 * leaves the level null.
 */
package com.dorrevo.bikerace.fest.views;

import android.view.View;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.FestBikePart;

/**
 * What one tile of the garage grid shows, and what a tap on it does.
 */
public class GarageSlot {

    public enum Type {
        EMPTY,
        CHEST,
        FULL,
        INCOMPLETE,
        ADD_SLOT,
        CATALOG
    }

    final Type type;
    final View.OnClickListener listener;
    final int chestType;
    final boolean activesOnly;
    final int reward;
    final Bike.BikeType bike;
    final FestBikeLevel level;
    final FestBikePart part;
    final boolean enabled;
    final boolean interactible;
    /**
     * The only field that changes after construction, through setSelected.
     */
    boolean selected;

    public GarageSlot(Type type, View.OnClickListener listener, int chestType, boolean activesOnly, int reward, FestBikeLevel level,
                      FestBikePart part, boolean enabled, boolean interactible, boolean selected) {
        // With a null level, the bike type is null too.
        this(type, listener, chestType, activesOnly, reward, level, level != null ? level.getBike() : null, part, enabled, interactible, selected);
    }

    public GarageSlot(Type type, View.OnClickListener listener, int chestType, boolean activesOnly, int reward, Bike.BikeType bike,
                      FestBikePart part, boolean enabled, boolean interactible, boolean selected) {
        // On this path the level is always null, and the bike type is the one given.
        this(type, listener, chestType, activesOnly, reward, null, bike, part, enabled, interactible, selected);
    }

    private GarageSlot(Type type, View.OnClickListener listener, int chestType, boolean activesOnly, int reward, FestBikeLevel level,
                       Bike.BikeType bike, FestBikePart part, boolean enabled, boolean interactible, boolean selected) {
        this.type = type;
        this.listener = listener;
        this.chestType = chestType;
        this.activesOnly = activesOnly;
        this.reward = reward;
        this.level = level;
        this.bike = bike;
        this.part = part;
        this.enabled = enabled;
        this.interactible = interactible;
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
