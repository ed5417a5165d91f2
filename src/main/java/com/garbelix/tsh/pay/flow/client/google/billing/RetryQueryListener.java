/*
 * Handles the first product details response of a PurchaseFlowTask: it launches the purchase if
 * the task's product is present, otherwise it queries once more.
 */
package com.garbelix.tsh.pay.flow.client.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.garbelix.operations.utils.LogUtils;

import java.util.List;

// 重新拉取详情询问
public class RetryQueryListener implements BillingManager.ProductDetailsResponseListener {
    public final PurchaseFlowTask purchaseFlowTask;
    public final List productIds;

    public RetryQueryListener(PurchaseFlowTask purchaseFlowTask, List productIds) {
        this.purchaseFlowTask = purchaseFlowTask;
        this.productIds = productIds;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, final List<ProductDetails> productDetails) {
        LogUtils.d("BillingManager", "initiatePurchaseFlow-querySkuDetailsAsync:" + result.getDebugMessage());
        ProductDetails detailsInCache = purchaseFlowTask.billingManager.findProductDetailsInResult(productDetails, purchaseFlowTask.productId);
        if (detailsInCache == null) {
            // The retry uses the whole productIds list. A null or empty list gets an immediate OK
            // with no details, so LaunchFlowListener then relies on the cache.
            purchaseFlowTask.billingManager.queryProductDetails(purchaseFlowTask.productType, productIds, new LaunchFlowListener(this));
        } else {
            purchaseFlowTask.billingManager.launchPurchaseFlow(detailsInCache, purchaseFlowTask.productId, purchaseFlowTask.payload, result);
        }
    }
}
