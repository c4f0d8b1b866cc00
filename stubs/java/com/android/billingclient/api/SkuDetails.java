/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which no
 * registry serves. Only the members the app calls; see BillingClient.
 */
package com.android.billingclient.api;

/** The app reads no member of it; the stand-in sells nothing, so none is made. */
public class SkuDetails {
}
