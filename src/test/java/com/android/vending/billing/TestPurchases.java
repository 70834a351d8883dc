package com.android.vending.billing;

import java.util.ArrayList;

/**
 * The tests' own purchases: what a player who paid owns at Play's billing stand-in, which itself
 * answers unpaid.
 */
public class TestPurchases {

    public static void add(String type, String purchaseData, String signature) {
        IInAppBillingService play = IInAppBillingService.getInstance();
        synchronized (play) {
            if (!play.owned.containsKey(type)) {
                play.owned.put(type, new ArrayList<String[]>());
            }
            play.owned.get(type).add(new String[]{purchaseData, signature});
        }
    }
}
