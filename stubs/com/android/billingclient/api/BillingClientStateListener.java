/*
 * Stand-in for Google Play Billing Library's BillingClientStateListener (com.android.billingclient:billing, served
 * only from Google's repository). 
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
