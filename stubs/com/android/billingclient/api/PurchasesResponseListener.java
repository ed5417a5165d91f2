/*
 * Stand-in for Google Play Billing Library's PurchasesResponseListener (com.android.billingclient:billing, served
 * only from Google's repository). 
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
