package com.eldatec.libs.billing;

/**
 * A purchase the player owns, or the product a purchase request was for.
 */
public class PurchaseInfo {
    private final String sku;
    final String token;
    private final boolean subscription;
    // 0 when unknown or not a subscription.
    private final long subscriptionExpireTime;

    PurchaseInfo(String sku) {
        this(sku, null, false, 0);
    }

    PurchaseInfo(String sku, String token, boolean subscription, long subscriptionExpireTime) {
        this.sku = sku;
        this.token = token;
        this.subscription = subscription;
        this.subscriptionExpireTime = subscriptionExpireTime;
    }

    public String getSku() {
        return sku;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public long getSubscriptionExpireTime() {
        return subscriptionExpireTime;
    }
}
