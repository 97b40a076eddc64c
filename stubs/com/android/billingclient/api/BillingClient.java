// Stand-in for Play Billing 1.x's BillingClient (com.android.billingclient:billing), which Maven Central does not
// serve. It reaches no store and answers unpaid: every purchase flow ends as cancelled by the user. Only a test may
// set it paid (setPaidForTest), after which a purchase flow answers OK.
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient {

    /** Response codes of billing calls. */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static boolean paidForTest;

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return paidForTest ? BillingResponse.OK : BillingResponse.USER_CANCELED;
    }
}
