// Stand-in for Google Play's in-app billing service, version 3 (com.android.vending.billing.IInAppBillingService,
// the Play Store's service that an app binds to; served by no registry). Its methods, bundle keys and response
// codes are the service's own; it is reached in process through getInstance() instead of a bound connection.
// It answers as Play does for a player who buys nothing: billing is supported, each product asked about is
// listed with its id and its own price (as a subscription when its id names one, else as a one-time product), nothing is owned, and a purchase request ends as
// cancelled by the user (no purchase screen is shown). The store's prices are the plain file
// stubs/com/android/vending/billing/products.txt (one product id and its price in dollars a line), read from the
// working directory, where the tests and the stand-in phone run; a product missing from it is not listed, as
// Play answers for an unknown id. What the player owns is kept per product type; only the tests' own code adds
// to it.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IInAppBillingService {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static IInAppBillingService instance;

    // type ("inapp" or "subs") -> owned purchases, each {purchase data, signature}
    final Map<String, ArrayList<String[]>> owned = new HashMap<>();
    // product id -> price text, such as "$2.99"
    private final Map<String, String> prices = new HashMap<>();

    private IInAppBillingService() {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/com/android/vending/billing/products.txt"))) {
                String[] fields = line.split(" ");
                prices.put(fields[0], fields[1]);
            }
        } catch (IOException e) {
            // Without the file the store lists no product.
        }
    }

    public static synchronized IInAppBillingService getInstance() {
        if (instance == null) {
            instance = new IInAppBillingService();
        }
        return instance;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String period = getSubscriptionPeriod(sku);
            String price = prices.get(sku);
            if ((price != null) && ((period != null) == "subs".equals(type))) {
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"" + type + "\",\"price\":" + JSONObject.quote(price) + ","
                        + "\"price_amount_micros\":" + new BigDecimal(price.substring(1)).movePointRight(6).longValue()
                        + ",\"price_currency_code\":\"USD\",\"title\":" + JSONObject.quote(sku)
                        + (period != null ? ",\"subscriptionPeriod\":\"" + period + "\"" : "") + "}");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    // The store's subscriptions are the products named as such, billed each week, month or year
    // as their names say; every other product is a one-time product.
    private static String getSubscriptionPeriod(String sku) {
        if (!sku.contains("subscription")) {
            return null;
        }
        return sku.endsWith("weekly") ? "P1W" : sku.endsWith("yearly") ? "P1Y" : "P1M";
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (owned.containsKey(type)) {
            for (String[] purchase : owned.get(type)) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (owned.containsKey("inapp")) {
            for (Iterator<String[]> i = owned.get("inapp").iterator(); i.hasNext(); ) {
                try {
                    if (new JSONObject(i.next()[0]).optString("purchaseToken").equals(purchaseToken)) {
                        i.remove();
                        return RESULT_OK;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
