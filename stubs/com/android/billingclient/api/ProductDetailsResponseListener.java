/*
 * Stand-in for Google Play Billing Library's ProductDetailsResponseListener (com.android.billingclient:billing, served
 * only from Google's repository). 
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
