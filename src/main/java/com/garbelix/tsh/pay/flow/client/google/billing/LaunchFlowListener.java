/*
 * Handles the second product details query of a purchase flow: it takes the task's product from
 * the response and launches the purchase, or reports the failure.
 */
package com.garbelix.tsh.pay.flow.client.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

// 发起付款
public class LaunchFlowListener implements BillingManager.ProductDetailsResponseListener {
    public final RetryQueryListener retryQueryListener;

    public LaunchFlowListener(RetryQueryListener retryQueryListener) {
        this.retryQueryListener = retryQueryListener;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
        // If the response lacks the product, launchPurchaseFlow falls back to the cache, then
        // reports the result as an empty purchase update; there is no further retry.
        ProductDetails details = retryQueryListener.purchaseFlowTask.billingManager.findProductDetailsInResult(productDetails, retryQueryListener.purchaseFlowTask.productId);
        retryQueryListener.purchaseFlowTask.billingManager.launchPurchaseFlow(details, retryQueryListener.purchaseFlowTask.productId, retryQueryListener.purchaseFlowTask.payload, result);
    }
}
