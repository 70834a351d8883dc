/*
 * Callbacks for each step BillingManager runs: start, product and purchase refreshes, a purchase
 * with its result, consumption, subscription expiry changes, refunds, cancellations and caught
 * exceptions.
 */
package com.eldatec.libs.billing;

/**
 * Receives every answer of a BillingManager, on the main thread.
 */
public interface BillingListener {

    /**
     * How a purchase ended; FAILED covers any store answer not mapped to another value.
     */
    enum PurchaseResult {
        SUCCESS,
        FAILED,
        PRODUCT_ALREADY_OWNED,
        RECEIPT_INVALID,
        SKU_INVALID
    }

    void onBillingStarted(boolean success);

    void onProductsUpdateFinished(boolean success);

    void onPurchasesUpdateFinished(boolean success);

    void onPurchaseFinished(PurchaseInfo purchaseInfo, PurchaseResult result);

    void onConsumeFinished(String sku, boolean success);

    void onException(Exception exception);

    void onSubscriptionExpirationUpdated(PurchaseInfo purchaseInfo);

    void onRefundProduct(String sku);

    void onCancelProduct(String sku);
}
