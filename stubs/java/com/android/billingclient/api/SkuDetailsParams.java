/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which no
 * registry serves. Only the members the app calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * The library's SkuDetailsParams has getSkusList and getSkuType; this one has no getters, so the
 * list and type set here are never read back.
 */
public class SkuDetailsParams {
    private List<String> skusList;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
