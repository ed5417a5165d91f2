/*
 * Stand-in for Google Play Billing Library's ConsumeResponseListener (com.android.billingclient:billing, served
 * only from Google's repository). 
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
