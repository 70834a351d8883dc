package com.dorrevo.bikerace.fest;

/**
 * A reward a tournament gives: a whole bike, or a part of one, by item id and quantity.
 */
public class RewardEntry {

    public enum Type {
        BIKE,
        PART
    }

    private final Type type;
    private final String item;
    private final int quantity;

    public RewardEntry(Type type, String item, int quantity) {
        this.type = type;
        this.item = item;
        this.quantity = quantity;
    }

    public Type getType() {
        return type;
    }

    public String getItem() {
        return item;
    }

    public int getQuantity() {
        return quantity;
    }
}
