package com.eldatec.libs.billing;

import org.json.JSONObject;

/**
 * A product as the store lists it. The micros price is the price in millionths of its currency.
 */
public class ProductInfo {
    final String sku;
    final boolean subscription;
    // ISO 8601 length of one subscription period, such as "P1M"; empty for other products.
    final String subscriptionPeriod;
    private final String price;
    private final String microsPrice;

    ProductInfo(JSONObject details) {
        sku = details.optString("productId");
        subscription = "subs".equals(details.optString("type"));
        subscriptionPeriod = details.optString("subscriptionPeriod");
        price = details.optString("price");
        microsPrice = details.optString("price_amount_micros");
    }

    public String getPrice() {
        return price;
    }

    public String getMicrosPrice() {
        return microsPrice;
    }
}
