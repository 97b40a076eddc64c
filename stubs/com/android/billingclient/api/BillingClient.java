// Stand-in for Play Billing 1.x's BillingClient (com.android.billingclient:billing), which Maven Central does not
// serve. It reaches no store: the store's products and prices are the records of products.json beside it, and
// every purchase flow ends as cancelled by the user (unpaid). Only a test may set it paid (setPaidForTest), after
// which a purchase flow answers OK. Results reach their listeners on the main looper, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes of billing calls. */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    private static boolean paidForTest;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always answers OK without any store behind it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    JSONArray products = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    for (int i = 0; i < products.length(); i++) {
                        SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                        if (params.skus.contains(details.getSku()) && details.getType().equals(params.skuType)) {
                            found.add(details);
                        }
                    }
                } catch (Exception e) {
                    listener.onSkuDetailsResponse(BillingResponse.ERROR, null);
                    return;
                }
                listener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The library opens the purchase screen. This stub shows nothing and answers USER_CANCELED
        // unless a test set it paid.
        return paidForTest ? BillingResponse.OK : BillingResponse.USER_CANCELED;
    }
}
