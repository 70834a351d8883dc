/*
 * Drives the billing manager with a recording listener and checks both the callbacks it gets and
 * the purchases it keeps. The manager is built with the public half of a fresh RSA key, and the
 * main looper is idled after each call so posted callbacks run before the assertions. Two
 * purchases are then placed through TestPurchases, one signed over its own JSON and one signed
 * over other JSON; only the first survives the purchase refresh, until it is consumed.
 */
package com.eldatec.libs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.TestPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Nothing is bought through Play's stand-in; of the purchases Play lists, only those signed with the
 * app's key count, and a consumed one is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void onlySignedPurchasesCount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        final List<String> calls = new ArrayList<>();
        BillingListener listener = (BillingListener) Proxy.newProxyInstance(BillingListener.class.getClassLoader(),
                new Class<?>[]{BillingListener.class}, (proxy, method, args) -> {
                    // A PurchaseInfo argument is recorded by its SKU, so an entry reads like
                    // "onPurchaseFinished bike FAILED".
                    Object first = (args[0] instanceof PurchaseInfo) ? ((PurchaseInfo) args[0]).getSku() : args[0];
                    calls.add(method.getName() + " " + first + (args.length > 1 ? " " + args[1] : ""));
                    return null;
                });
        // The key goes in as single-line Base64 of the public key's encoded form, the same key
        // whose private half signs the purchases below.
        BillingManager billing = BillingManager.init(activity)
                .withGoogle(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), Arrays.asList("fest_gempack_0", "bike"))
                .withListener(listener)
                .build();
        billing.updateProductsList();
        billing.requestPurchase("bike", activity, "Shop", new HashMap<String, String>());
        // Runs the work the manager posted to the main looper, so the start, product and purchase
        // callbacks are recorded before the next step.
        shadowOf(Looper.getMainLooper()).idle();

        // The test's own purchases: one signed with the app's key, one whose signature is not its own.
        IInAppBillingService play = IInAppBillingService.getInstance();
        // Signed over exactly this data string, so the signature matches the purchase.
        TestPurchases.add("inapp", purchase("fest_gempack_0", "t1"), sign(keys, purchase("fest_gempack_0", "t1")));
        // Signed over JSON with token t3 while the data says t2; the bytes differ, so the
        // signature does not match this purchase.
        TestPurchases.add("inapp", purchase("bike", "t2"), sign(keys, purchase("bike", "t3")));
        billing.updatePurchasesList();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, billing.getPurchases().size());
        assertEquals("fest_gempack_0", billing.getPurchases().get(0).getSku());

        billing.consumeProduct("fest_gempack_0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.getPurchases().isEmpty());
        // The purchase request for bike ends FAILED, and the refresh and the consume both report
        // true.
        assertEquals(Arrays.asList("onBillingStarted true", "onProductsUpdateFinished true", "onPurchaseFinished bike FAILED",
                "onPurchasesUpdateFinished true", "onConsumeFinished fest_gempack_0 true"), calls);
        play.consumePurchase(3, activity.getPackageName(), "t2");
    }

    private static String purchase(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0,\"purchaseTime\":0}";
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // Signs the UTF-8 bytes of the exact string, so changing any character, such as the token,
        // gives a signature that no longer fits it.
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
