/*
 * Most public calls post their work to a main-thread Handler; requestPurchase instead calls the
 * store at once and posts only its callback. Product details are fetched in batches for both the
 * one-time and the subscription type, and kept by SKU. The purchase list is rebuilt from the
 * store's pages and replaced whole only when every page succeeds. Whether a purchase is a
 * subscription is read from the kept products, so updateProductsList should be posted before
 * updatePurchasesList; the FIFO handler then runs them in that order. A purchase goes from
 * requestPurchase through Play's screen to handleActivityResult, and both paths end in
 * finishPurchase.
 */
package com.eldatec.libs.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.core.Logger;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Google Play in-app billing (version 3) for the game's products: lists their details and the
 * player's purchases, buys and consumes. A purchase counts only when its signature matches the
 * app's public key. Every answer reaches the listener on the main thread, after the call that
 * asked for it has returned.
 */
public class BillingManager {

    /**
     * The billing API version passed on every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * handleActivityResult matches this code to recognize the result of the purchase screen.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    // Play answers at most 20 products per details request.
    private static final int DETAILS_BATCH_SIZE = 20;

    /**
     * The store response codes this class tells apart; any other non-zero code is treated as a
     * failure.
     */
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_ERROR = 6;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    /**
     * purchaseState values that readPurchase reports and drops; any other state is kept.
     */
    private static final int PURCHASE_STATE_CANCELED = 1;
    private static final int PURCHASE_STATE_REFUNDED = 2;

    /**
     * Each list and details query runs once per type, one-time products first, then subscriptions.
     */
    private static final String[] PRODUCT_TYPES = new String[]{"inapp", "subs"};

    private final Context context;
    private final String publicKey;
    /**
     * Copied from the builder's ordered set, so each SKU appears once, in the order it was first
     * added.
     */
    private final List<String> productIds;
    private final AnalyticsManager analytics;
    /**
     * The payload builder is asked for its values at each purchase request, not at build time.
     */
    private final PayloadBuilder payloadBuilder;
    private final CustomPlayerIdProvider customPlayerId;
    private final boolean debug;
    /**
     * Bound to the main looper, so posted work runs on the UI thread in the order it was posted,
     * whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps SKU to details and is filled by updateProductsList; entries are added or overwritten
     * but never removed.
     */
    private final Map<String, ProductInfo> products = new HashMap<>();

    /**
     * Null when none was given or after onDestroy; every callback checks it before use.
     */
    private BillingListener listener;
    /**
     * Starts from the builder's value and is only ever raised to true here, by an owned or bought
     * purchase.
     */
    private boolean payingUser;
    private IInAppBillingService service;
    /**
     * Replaced whole by a successful updatePurchasesList; handleActivityResult appends to it and
     * consumeProduct removes from it.
     */
    private List<PurchaseInfo> purchases = new ArrayList<>();
    /**
     * Set by requestPurchase and cleared by finishPurchase; while it is null, handleActivityResult
     * ignores results.
     */
    private String pendingSku = null;
    /**
     * Analytics parameters for the purchase in flight, location included; finishPurchase adds sku
     * and result to them.
     */
    private Map<String, String> pendingTags = null;

    public static Builder init(Context context) {
        return new Builder(context);
    }

    /**
     * Copies every builder setting, the product set into a list of its own.
     */
    private BillingManager(Builder builder) {
        context = builder.context;
        publicKey = builder.publicKey;
        productIds = new ArrayList<>(builder.productIds);
        analytics = builder.analytics;
        listener = builder.listener;
        payingUser = builder.payingUser;
        payloadBuilder = builder.payloadBuilder;
        customPlayerId = builder.customPlayerId;
        debug = builder.debug;

        // Play's billing service, reached in process rather than bound.
        service = IInAppBillingService.getInstance();
        // Posting defers the check, so onBillingStarted arrives only after build() returns and the
        // caller has had a chance to keep the manager.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean available = checkIfBillingIsAvailable();
                log("billing started: %b", available);
                if (listener != null) {
                    listener.onBillingStarted(available);
                }
            }
        });
    }

    public boolean isPayingUser() {
        return payingUser;
    }

    /**
     * Null until updateProductsList has found the product at the store.
     */
    public ProductInfo getProduct(String sku) {
        return products.get(sku);
    }

    public List<PurchaseInfo> getPurchases() {
        // Hands out a new list, so callers can't change the kept one.
        return new ArrayList<>(purchases);
    }

    /**
     * Asks whether one-time products are supported; a null service, a non-OK code or an exception
     * all give false.
     */
    public boolean checkIfBillingIsAvailable() {
        try {
            return (service != null) && (service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp") == RESPONSE_OK);
        } catch (Exception e) {
            reportException(e);
            return false;
        }
    }

    /**
     * One failed batch marks the whole update as failed, but the other batches still run and fill
     * products.
     */
    public void updateProductsList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                try {
                    for (String type : PRODUCT_TYPES) {
                        // Steps through the SKUs in slices of at most 20, for each type. With 45
                        // SKUs the slices are 0 to 19, 20 to 39 and 40 to 44.
                        for (int i = 0; i < productIds.size(); i += DETAILS_BATCH_SIZE) {
                            Bundle query = new Bundle();
                            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(productIds.subList(i, Math.min(i + DETAILS_BATCH_SIZE, productIds.size()))));
                            Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), type, query);
                            if (answer.getInt("RESPONSE_CODE") != RESPONSE_OK) {
                                success = false;
                                // A failed batch is skipped rather than ending the loop, so
                                // products found in later batches are still kept.
                                continue;
                            }
                            // Each entry is a JSON string whose own sku keys the map, so a SKU
                            // returned under both types ends with the subscription's details.
                            for (String details : answer.getStringArrayList("DETAILS_LIST")) {
                                ProductInfo product = new ProductInfo(new JSONObject(details));
                                products.put(product.sku, product);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the remaining batches, but the products already stored
                    // stay.
                    success = false;
                    reportException(e);
                }
                log("products updated: %b, %d products", success, products.size());
                if (listener != null) {
                    listener.onProductsUpdateFinished(success);
                }
            }
        });
    }

    /**
     * A cancelled or refunded purchase is reported and dropped; one whose signature does not match
     * is dropped. A subscription whose expiry moved since the last update is reported.
     */
    public void updatePurchasesList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                // Collected apart from purchases, so a failed update leaves the previous list
                // untouched.
                List<PurchaseInfo> owned = new ArrayList<>();
                try {
                    for (String type : PRODUCT_TYPES) {
                        String continuationToken = null;
                        // Pages through the store's list: each answer may carry a continuation
                        // token for the next page, and a null token ends the type.
                        do {
                            Bundle answer = service.getPurchases(API_VERSION, context.getPackageName(), type, continuationToken);
                            if (answer.getInt("RESPONSE_CODE") != RESPONSE_OK) {
                                success = false;
                                // A bad response ends this type's paging, but the next type is
                                // still queried; success stays false, so nothing is replaced.
                                break;
                            }
                            List<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            List<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            // The data and signature lists run in parallel: entry i of one is
                            // signed by entry i of the other.
                            for (int i = 0; i < data.size(); i++) {
                                // Entries rejected by readPurchase come back as null and are left
                                // out.
                                PurchaseInfo purchase = readPurchase(data.get(i), signatures.get(i));
                                if (purchase != null) {
                                    owned.add(purchase);
                                }
                            }
                            continuationToken = answer.getString("INAPP_CONTINUATION_TOKEN");
                        } while (continuationToken != null);
                    }
                } catch (Exception e) {
                    success = false;
                    reportException(e);
                }

                if (success) {
                    // The old list is kept only long enough to compare subscription expiries.
                    List<PurchaseInfo> previous = purchases;
                    purchases = owned;
                    // An empty result leaves payingUser as it was, so it never goes back to false.
                    if (!owned.isEmpty()) {
                        payingUser = true;
                    }
                    for (PurchaseInfo purchase : owned) {
                        PurchaseInfo before = findPurchase(previous, purchase.getSku());
                        // This fires only for a subscription that was already owned and whose
                        // computed end moved. The end is worked out from the current time, so once
                        // a P1M period passes, the next update moves it a month on and fires.
                        if (purchase.isSubscription() && (before != null) && (before.getSubscriptionExpireTime() != purchase.getSubscriptionExpireTime()) && (listener != null)) {
                            listener.onSubscriptionExpirationUpdated(purchase);
                        }
                    }
                }
                log("purchases updated: %b, %d owned", success, purchases.size());
                if (listener != null) {
                    listener.onPurchasesUpdateFinished(success);
                }
            }
        });
    }

    /**
     * Consumes the first kept purchase with this SKU, using its token; if none is kept, the
     * listener gets false and the store is not asked.
     */
    public void consumeProduct(final String sku) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                PurchaseInfo purchase = findPurchase(purchases, sku);
                try {
                    if (purchase != null) {
                        success = (service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token) == RESPONSE_OK);
                    }
                } catch (Exception e) {
                    reportException(e);
                }
                if (success) {
                    // The purchase is dropped locally only on success, so a failed consume leaves
                    // it in place to try again.
                    purchases.remove(purchase);
                }
                log("consumed %s: %b", sku, success);
                if (listener != null) {
                    listener.onConsumeFinished(sku, success);
                }
            }
        });
    }

    /**
     * Opens Play's purchase screen; its outcome comes back through handleActivityResult. The
     * payload builder's values and the custom player id are stored with the purchase; the location
     * and the tags go to analytics with the outcome.
     */
    public void requestPurchase(String sku, Activity activity, String location, Map<String, String> tags) {
        // Pending state is set before any store call, so handleActivityResult can match the result
        // and finishPurchase can report the tags even when the call throws.
        pendingSku = sku;
        // The tags are copied, so adding location leaves the caller's map unchanged.
        pendingTags = new HashMap<>(tags);
        pendingTags.put("location", location);
        try {
            ProductInfo product = products.get(sku);
            // The type must match how the product is sold; a product whose details are not loaded
            // is bought as a one-time product.
            String type = ((product != null) && product.subscription) ? "subs" : "inapp";
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, type, buildPayload(location));
            int response = answer.getInt("RESPONSE_CODE");
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            // Only an OK code together with an intent opens the screen; otherwise the store's code
            // is mapped and the purchase ends at once.
            if ((response == RESPONSE_OK) && (buyIntent != null)) {
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
            } else {
                finishPurchase(new PurchaseInfo(sku), toPurchaseResult(response));
            }
        } catch (Exception e) {
            // Any exception, from building the payload included, ends the purchase as FAILED.
            reportException(e);
            finishPurchase(new PurchaseInfo(sku), BillingListener.PurchaseResult.FAILED);
        }
    }

    /**
     * Takes the outcome of the purchase screen; results of other requests are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no purchase in flight, means the result belongs elsewhere.
        if ((requestCode != PURCHASE_REQUEST_CODE) || (pendingSku == null)) {
            return;
        }
        // Starts as a bare SKU, so a failure still reports which product was asked for.
        PurchaseInfo purchase = new PurchaseInfo(pendingSku);
        BillingListener.PurchaseResult result;
        // No data gives RESPONSE_ERROR, and data without a code counts as OK. For example,
        // RESULT_CANCELED with a code-less intent takes the else branch with 0 and maps to FAILED.
        int response = (data == null) ? RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        if ((resultCode == Activity.RESULT_OK) && (response == RESPONSE_OK)) {
            // The receipt must pass readPurchase; a bad signature, unreadable JSON or a cancelled
            // or refunded state all give RECEIPT_INVALID, and nothing is kept.
            PurchaseInfo bought = readPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            if (bought == null) {
                result = BillingListener.PurchaseResult.RECEIPT_INVALID;
            } else {
                purchase = bought;
                // Added at once, so consumeProduct can find the purchase before the next
                // updatePurchasesList.
                purchases.add(bought);
                payingUser = true;
                result = BillingListener.PurchaseResult.SUCCESS;
            }
        } else {
            result = toPurchaseResult(response);
        }
        finishPurchase(purchase, result);
    }

    /**
     * Removes every posted task, so queued queries and undelivered results are dropped, then
     * detaches the listener and the service.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        service = null;
    }

    /**
     * Every ending of a purchase comes here. Pending state is cleared at once, so a later result
     * for the same screen is ignored, while the listener call is posted.
     */
    private void finishPurchase(final PurchaseInfo purchase, final BillingListener.PurchaseResult result) {
        // With no pending tags, only sku and result are sent.
        Map<String, String> params = (pendingTags == null) ? new HashMap<String, String>() : pendingTags;
        params.put("sku", purchase.getSku());
        params.put("result", result.name());
        pendingSku = null;
        pendingTags = null;
        if (analytics != null) {
            analytics.sendEvent("PurchaseFinished", params);
        }
        log("purchase of %s: %s", purchase.getSku(), result);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseFinished(purchase, result);
                }
            }
        });
    }

    /**
     * Code 7 maps to already owned, code 4 to an invalid SKU, and anything else to FAILED.
     */
    private BillingListener.PurchaseResult toPurchaseResult(int response) {
        if (response == RESPONSE_ITEM_ALREADY_OWNED) {
            return BillingListener.PurchaseResult.PRODUCT_ALREADY_OWNED;
        }
        if (response == RESPONSE_ITEM_UNAVAILABLE) {
            return BillingListener.PurchaseResult.SKU_INVALID;
        }
        return BillingListener.PurchaseResult.FAILED;
    }

    /**
     * The payload takes the builder's values first, then custom_player_id, then location, so a
     * builder key with either of those names is overwritten.
     */
    private String buildPayload(String location) throws Exception {
        JSONObject payload = new JSONObject();
        if (payloadBuilder != null) {
            Map<String, String> values = payloadBuilder.onPayloadRequested();
            for (String key : values.keySet()) {
                payload.put(key, values.get(key));
            }
        }
        if (customPlayerId != null) {
            payload.put("custom_player_id", customPlayerId.onCustomPlayerIdRequested());
        }
        payload.put("location", location);
        return payload.toString();
    }

    /**
     * Null for a purchase that fails the signature check, can't be read, or was cancelled or
     * refunded (reported to the listener).
     */
    private PurchaseInfo readPurchase(String data, String signature) {
        // The signature is checked before parsing, so unsigned data never reaches the cancel or
        // refund callbacks.
        if (!isSignatureValid(data, signature)) {
            Logger.warn(this, "Purchase with an invalid signature dropped: %s", data);
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            String sku = json.getString("productId");
            int state = json.optInt("purchaseState");
            // These callbacks fire on every read that sees the state, so a listener may hear about
            // the same purchase on each update.
            if ((state == PURCHASE_STATE_CANCELED) && (listener != null)) {
                listener.onCancelProduct(sku);
            } else if ((state == PURCHASE_STATE_REFUNDED) && (listener != null)) {
                listener.onRefundProduct(sku);
            }
            if ((state == PURCHASE_STATE_CANCELED) || (state == PURCHASE_STATE_REFUNDED)) {
                return null;
            }
            ProductInfo product = products.get(sku);
            boolean subscription = (product != null) && product.subscription;
            // The expiry is computed locally from the purchase time and the product's period;
            // one-time purchases get 0.
            long expireTime = subscription ? getPeriodEnd(json.getLong("purchaseTime"), product.subscriptionPeriod) : 0;
            return new PurchaseInfo(sku, json.getString("purchaseToken"), subscription, expireTime);
        } catch (Exception e) {
            reportException(e);
            return null;
        }
    }

    private boolean isSignatureValid(String data, String signature) {
        try {
            // The key is decoded from Base64 X.509 form on every call; any decoding or
            // verification error counts as an invalid signature.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            // The SHA1withRSA signature covers the exact UTF-8 bytes of the JSON string as
            // received.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.warn(this, e);
            return false;
        }
    }

    /**
     * The end of the subscription period running now: whole periods (such as "P1W", "P3M" or
     * "P1Y") counted from the purchase time. 0 when the period is unknown.
     */
    private static long getPeriodEnd(long purchaseTime, String period) {
        // The shortest form handled has three characters, such as P1W.
        if ((period == null) || (period.length() < 3)) {
            return 0;
        }
        // The amount is the text between the leading P and the unit letter, so P3M gives 3. Text
        // that is not a number throws, and readPurchase's catch turns that into null.
        int amount = Integer.parseInt(period.substring(1, period.length() - 1));
        int field;
        switch (period.charAt(period.length() - 1)) {
            case 'D':
                field = Calendar.DAY_OF_YEAR;
                break;
            case 'W':
                field = Calendar.WEEK_OF_YEAR;
                break;
            case 'M':
                field = Calendar.MONTH;
                break;
            case 'Y':
                field = Calendar.YEAR;
                break;
            default:
                // Any other final letter gives 0.
                return 0;
        }
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(purchaseTime);
        // At least one period is always added, then more until the end lies after now. Bought on
        // the 10th with P1M and checked on the 20th two months later, the ends tried are one, two,
        // then three months on, and the third is returned.
        do {
            end.add(field, amount);
        } while (end.getTimeInMillis() <= System.currentTimeMillis());
        return end.getTimeInMillis();
    }

    /**
     * Returns the first purchase with a matching SKU, or null.
     */
    private static PurchaseInfo findPurchase(List<PurchaseInfo> list, String sku) {
        for (PurchaseInfo purchase : list) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Always logs, and also tells the listener if one is still set.
     */
    private void reportException(Exception e) {
        Logger.warn(this, e);
        if (listener != null) {
            listener.onException(e);
        }
    }

    /**
     * Writes only when debug was set on the builder.
     */
    private void log(String message, Object... args) {
        if (debug) {
            Logger.log(this, message, args);
        }
    }

    /**
     * Collects the settings for one manager; each build() call makes a new manager that posts its
     * own start check.
     */
    public static class Builder {
        private final Context context;
        private String publicKey = null;
        // Products named by withGoogle and withProducts, each once.
        private final Set<String> productIds = new LinkedHashSet<>();
        private AnalyticsManager analytics = null;
        private BillingListener listener = null;
        private boolean payingUser = false;
        private PayloadBuilder payloadBuilder = null;
        private CustomPlayerIdProvider customPlayerId = null;
        private boolean debug = false;

        private Builder(Context context) {
            // Keeps the application context, so the manager does not hold on to an activity.
            this.context = context.getApplicationContext();
        }

        /**
         * The app's Base64 RSA public key from the Play Console, and the products sold on Play.
         */
        public Builder withGoogle(String publicKey, List<String> skus) {
            // Calling this again replaces the key but adds to the SKUs already collected.
            this.publicKey = publicKey;
            productIds.addAll(skus);
            return this;
        }

        public Builder withProducts(List<String> products) {
            // Adds products without a key; signatures are still checked against the key given to
            // withGoogle.
            productIds.addAll(products);
            return this;
        }

        public Builder withAnalytics(AnalyticsManager analytics) {
            this.analytics = analytics;
            return this;
        }

        public Builder withListener(BillingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPayingUser(boolean payingUser) {
            // Only the starting value; an owned or bought purchase later sets it to true
            // regardless.
            this.payingUser = payingUser;
            return this;
        }

        public Builder withPayloadBuilder(PayloadBuilder payloadBuilder) {
            this.payloadBuilder = payloadBuilder;
            return this;
        }

        public Builder withCustomPlayerId(CustomPlayerIdProvider customPlayerId) {
            this.customPlayerId = customPlayerId;
            return this;
        }

        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public BillingManager build() {
            return new BillingManager(this);
        }
    }
}
