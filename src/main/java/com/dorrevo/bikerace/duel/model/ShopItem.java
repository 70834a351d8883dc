package com.dorrevo.bikerace.duel.model;

/**
 * One card of the duel shop: a gem pack sold by product id, or the pot card (empty product id).
 * The price text starts as a label and is replaced by the store price once products load.
 */
public class ShopItem {

    private final int index;
    private final String productId;
    private final String title;
    private String price;
    private final int amount;

    public ShopItem(int index, String productId, String title, String price, int amount) {
        this.index = index;
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.amount = amount;
    }

    public int getIndex() {
        return index;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getAmount() {
        return amount;
    }
}
