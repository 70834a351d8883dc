/*
 * Describes one fest bike part: its bike and slot, plus a level, price and rarity, optionally
 * tagged with an id. The first constructor makes an untagged part, and withId copies every field
 * into a new tagged instance, leaving the receiver unchanged. Equality and hashing include the id,
 * so an untagged part and its tagged copies never compare equal.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

public class FestBikePart {
    public enum PartSlot {
        /**
         * toString returns the lowercase label rather than the constant name, so concatenation
         * yields suit, helmet, front or back.
         */
        SUIT("suit"), HELMET("helmet"), FRONT("front"), BACK("back");

        private String label;

        PartSlot(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private Bike.BikeType bike;
    private PartSlot slot;
    private int level;
    private int price;
    private int rarity;
    private String id;

    FestBikePart(Bike.BikeType bike, PartSlot slot, int level, int price, int rarity) {
        // Both values are required: FestSorter calls ordinal() on each, and equals compares them.
        // Level, price and rarity accept any value.
        if (slot == null || bike == null) {
            throw new IllegalArgumentException("FestBikePart Contructor's arguments cannot be null");
        }
        this.id = null;
        this.bike = bike;
        this.slot = slot;
        this.level = level;
        this.price = price;
        this.rarity = rarity;
    }

    FestBikePart(String id, FestBikePart part) {
        if (part == null || id == null) {
            throw new IllegalArgumentException("FestBikePart Contructor's arguments cannot be null");
        }
        this.id = id;
        this.bike = part.bike;
        this.slot = part.slot;
        this.level = part.level;
        this.price = part.price;
        this.rarity = part.rarity;
    }

    public Bike.BikeType getBike() {
        return bike;
    }

    public PartSlot getDefinition() {
        return slot;
    }

    public int getLevel() {
        return level;
    }

    public int getPrice() {
        return this.price;
    }

    public int getRarity() {
        return rarity;
    }

    public String getId() {
        return this.id;
    }

    public FestBikePart withId(String id) {
        return new FestBikePart(id, this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bike == null) ? 0 : bike.hashCode());
        result = prime * result + ((slot == null) ? 0 : slot.hashCode());
        // Hashes only bike, slot and id, a subset of the fields equals compares, so equal parts
        // always share a hash.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FestBikePart))
            return false;
        FestBikePart other = (FestBikePart) obj;
        // Level takes no part in equality, so two parts that differ only by level are equal; price
        // and rarity do count.
        return bike == other.bike &&
                slot == other.slot &&
                (id == null ? other.id == null : id.equals(other.id)) &&
                price == other.price &&
                rarity == other.rarity;
    }
}
