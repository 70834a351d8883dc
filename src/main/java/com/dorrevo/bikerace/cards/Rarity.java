package com.dorrevo.bikerace.cards;

/**
 * How rare a bike card is, in the fest's order (0 common to 4 legendary).
 */
public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    SUPER_RARE,
    LEGENDARY
}
