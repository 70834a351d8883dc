package com.dorrevo.bikerace.fest;

/**
 * Powers a bike can have. AbilitiesDescriptionDialog indexes its name, description and panel
 * arrays by ordinal, so the order here follows those arrays.
 */
public enum BikeAbility {
    ACROBATIC,
    GHOST,
    REVERSE,
    HOG,
    ALLWHEEL,
    EXTRACHANCE,
    TURBO,
    UNBREAKABLE,
    LOWGRAVITY
}
