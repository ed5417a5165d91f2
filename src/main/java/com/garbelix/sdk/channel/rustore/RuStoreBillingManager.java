package com.garbelix.sdk.channel.rustore;

import android.content.Intent;

import java.util.List;

/**
 * The RuStore payment channel as the payment client sees it. Results carry code 0 on success;
 * a cancelled payment is -3 and any other failure -1.
 */
public interface RuStoreBillingManager {

    /**
     * The version of the bundled RuStore billing library.
     */
    String getRuStoreVersion();

    /**
     * Sets the RuStore client up again after a failed setup; the listener hears the outcome.
     */
    void initRuStoreBilling();

    /**
     * Pays the product under the gateway's order id; the outcome goes to onPurchasesUpdated.
     */
    void initiatePurchaseFlow(String productId, String gameId, String developerPayload, String orderId);

    void queryPurchases(QueryPurchasesListener listener);

    void querySkuDetailsAsync(List<String> productIds, QueryProductsListener listener);

    /**
     * Confirms the paid purchase to RuStore, which ends it.
     */
    void consumeAsync(String purchaseId, String developerPayload, ConsumePurchaseListener listener);

    /**
     * The one purchase comes back as a one-item list, through the same listener type as
     * queryPurchases.
     */
    void getPurchaseInfoById(String purchaseId, QueryPurchasesListener listener);

    /**
     * Hands RuStore the intent of its payment deeplink.
     */
    void onNewIntent(Intent intent);

    /**
     * Drops the client. initRuStoreBilling must run again before any call that uses it.
     */
    void destroy();

    interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        /**
         * The result is null when the payment did not complete.
         */
        void onPurchasesUpdated(int responseCode, RustorePurchaseResultInfo purchaseResultInfo);

        void onConsumeFinished(String purchaseToken, int result);
    }

    interface QueryPurchasesListener {
        /**
         * purchases is null whenever responseCode is not 0.
         */
        void onQueryPurchasesFinished(int responseCode, String message, List<RustorePurchaseInfo> purchases);
    }

    interface QueryProductsListener {
        /**
         * products is null whenever responseCode is not 0.
         */
        void onQueryProductsFinished(int responseCode, String message, List<RustoreProductInfo> products);
    }

    interface ConsumePurchaseListener {
        void onConsumePurchaseFinished(int code, String message);
    }
}
