/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which no
 * registry serves. Only the members the app calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
