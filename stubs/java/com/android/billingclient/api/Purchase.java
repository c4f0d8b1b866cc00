/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which no
 * registry serves. Only the members the app calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    /**
     * The library's constructor parses purchase JSON and a signature; this one takes the sku
     * directly.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
