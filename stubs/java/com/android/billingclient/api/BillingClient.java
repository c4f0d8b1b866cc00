/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which no
 * registry serves. Only the members the app calls. There is no billing service here: the
 * stand-in connects, sells nothing and reports no purchase, so the app stays unpaid. A purchase
 * is reported only after a test's own call to addTestPurchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes of the 1.x API. */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    // purchases the service knows of; only tests add any
    private static final List<Purchase> purchases = new ArrayList<Purchase>();

    /** For tests only: the service reports a purchase of this sku from now on. */
    public static void addTestPurchase(String sku) {
        purchases.add(new Purchase(sku));
    }

    private final PurchasesUpdatedListener listener;
    // answers come later on the main thread, as from the real service
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, and build() accepts a missing listener, where the library's
     * builder throws IllegalArgumentException for either.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** No purchase can be made here: the flow ends as cancelled, without a purchase. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    /** Nothing is for sale: an empty list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * This answers at once, whether or not a connection was started; the library's queryPurchases
     * reports SERVICE_DISCONNECTED until the client is ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>(purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<Purchase> history = new ArrayList<Purchase>(purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onPurchaseHistoryResponse(BillingResponse.OK, history);
            }
        });
    }
}
