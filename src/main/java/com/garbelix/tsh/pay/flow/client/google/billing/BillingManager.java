/*
 * Wraps a Google Play BillingClient for one Activity. The constructor builds the client with
 * pending one-time purchases enabled and this object as purchase listener, then connects and
 * reports success or failure to BillingUpdatesListener. Each request goes through
 * executeServiceRequest, which runs it at once when connected or reconnects first. Product detail
 * queries feed productDetailsCache, which launchPurchaseFlow falls back to. Purchase results come
 * back through onPurchasesUpdated, converted with the productType recorded by the last
 * initiatePurchaseFlow, and consumptions are deduplicated by token.
 */
package com.garbelix.tsh.pay.flow.client.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.tsh.pay.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.GPCPaymentClientSkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails);
    }
    public interface PaymentClientProductDetailsResponseListener {
        void onClientProductDetailsResponse(BillingResult result, List<GPCPaymentClientSkuDetails> productDetails);
    }

    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases);
    }

    // Default value of setupResponseCode until the billing client setup has finished
    public static final int NO_RESPONSE_CODE = -1;
    public static final String LOG_TAG = "BillingManager";

    public final Activity activity;
    public final BillingUpdatesListener updatesListener;
    public BillingClient billingClient;

    // Client状态
    public boolean serviceConnected;

    /**
     * setupResponseCode is written after the success or error runnable has run, so during the
     * first onBillingClientSetupFinished callback getSetupResponseCode still returns
     * NO_RESPONSE_CODE.
     */
    public final List<Purchase> purchases = new ArrayList<>();

    public int setupResponseCode = NO_RESPONSE_CODE;

    /**
     * Kept to one entry per product id by updateProductDetails, and read by
     * findCachedProductDetails when a launch has no fresh details.
     */
    public List<ProductDetails> productDetailsCache = new ArrayList<>();

    // Type of the purchase flow being initiated, used in the onPurchasesUpdated() callback
    public String productType = BillingClient.ProductType.INAPP;

    // 待消费的token，以免重复消费
    public Set<String> pendingConsumeTokens;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(int responseCode, String debugMessage, List<GPCPaymentClientPurchase> purchases);

        void onConsumeFinished(String token, int result);

        void onBillingClientSetupFail();
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        LogUtils.d(LOG_TAG, "Creating Billing client.");
        this.activity = activity;
        this.updatesListener = updatesListener;
        final PendingPurchasesParams startPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts().build();
        // setListener(this) routes every purchase update from the client into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(
                        startPurchasesParams) // configure pending purchases, as required
                .setListener(this).build();
        LogUtils.d(LOG_TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                updatesListener.onBillingClientSetupFinished();
            }
        }, new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFail();
            }
        });
    }

    public void destroy() {
        LogUtils.d(LOG_TAG, "Destroying the manager.");
        // The client is ended and set to null only when it reports ready.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public Context getContext() {
        return activity;
    }

    public int getSetupResponseCode() {
        return setupResponseCode;
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        LogUtils.i(LOG_TAG, "onPurchasesUpdated:" + result.getDebugMessage());
        // A null list from the library becomes an empty list through convertPurchases. Each
        // purchase is tagged with the shared productType field, not with the type of the purchase
        // itself.
        updatesListener.onPurchasesUpdated(result.getResponseCode(), result.getDebugMessage(), convertPurchases(productType, list));
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(String productId, String productType, final String productDetailsToken, String payload) {
        // Recorded here because onPurchasesUpdated has no other way to know the type.
        // startPurchaseFlow called directly leaves the field unchanged.
        this.productType = productType;
        startPurchaseFlow(productId, null, productType, productDetailsToken, payload);
    }

    public void startPurchaseFlow(String productId, ArrayList<String> productIds, String productType, final String productDetailsToken, String payload) {
        // The task is built from productIds and productId. productDetailsToken is not passed on to
        // it.
        executeServiceRequest(new PurchaseFlowTask(BillingManager.this, productIds, productId, productType, payload));
    }

    public final List<GPCPaymentClientSkuDetails> convertToSkuDetails(String productType, final List<ProductDetails> productDetails) {
        // An entry whose conversion throws is logged and dropped, so the result can be shorter
        // than the input. The input list must be non-null.
        List<GPCPaymentClientSkuDetails> skuDetails = new ArrayList<>();
        for (ProductDetails details : productDetails) {
            try {
                skuDetails.add(new GPCPaymentClientSkuDetails(productType, details));
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "Convert SkuDetails", e);
            }
        }
        return skuDetails;
    }

    public final List<GPCPaymentClientPurchase> convertPurchases(String productType, List<Purchase> purchases) {
        List<GPCPaymentClientPurchase> purchasesNew = new ArrayList<>();
        if (purchases != null) {
            for (Purchase details : purchases) {
                try {
                    purchasesNew.add(new GPCPaymentClientPurchase(productType, details));
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Convert Purchases", e);
                }
            }
        }
        return purchasesNew;
    }

    public final void launchPurchaseFlow(ProductDetails productDetails, String productId, String accountInfo, BillingResult result) {
        // Details found by a fresh query take priority; the cache is used only when none were
        // passed.
        if (productDetails == null) {
            productDetails = findCachedProductDetails(productId);
        }
        if (productDetails != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            // The account and profile identifiers come from parsing accountInfo. If parsing gives
            // null, the flow still launches without them.
            BillingObfuscatedIdHelper.BillingAccountInfo obfuscated = BillingObfuscatedIdHelper.parseAccountInfo(accountInfo);
            if (obfuscated != null) {
                builder.setObfuscatedAccountId(obfuscated.accountId);
                builder.setObfuscatedProfileId(obfuscated.profileId);
            } else {
                LogUtils.e(LOG_TAG, "obfuscated data is null! payload:" + accountInfo);
            }

            List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
            paramsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
            builder.setProductDetailsParamsList(paramsList);

            BillingFlowParams flowParams = builder.build();
            // Launch the billing flow
            billingClient.launchBillingFlow(activity, flowParams);
        } else {
            // With no details at all, the query result's code and message are sent on as a
            // purchase update with an empty list, so the caller learns of the failure through
            // onPurchasesUpdated. result must be non-null here.
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(result.getResponseCode()).setDebugMessage(result.getDebugMessage()).build(), null);
        }
    }

    public final ProductDetails findProductDetailsInResult(List<ProductDetails> productDetails, String productId) {
        // Returns the first entry whose product id matches, or null for a null or empty list.
        if (productDetails == null || productDetails.isEmpty()) return null;
        for (ProductDetails details : productDetails) {
            if (TextUtils.equals(productId, details.getProductId())) {
                LogUtils.d(LOG_TAG, "findProductDetailsFromCache find product details from query result! productId:" + productId);
                return details;
            }
        }
        return null;
    }

    public final ProductDetails findCachedProductDetails(String productId) {
        for (ProductDetails details : productDetailsCache) {
            if (TextUtils.equals(productId, details.getProductId())) {
                return details;
            }
        }
        return null;
    }

    public void queryPaymentClientProductDetails(final String productType, final List<String> productIds, final PaymentClientProductDetailsResponseListener listener) {
        queryProductDetails(productType, productIds, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
                if (productDetails != null) {
                    List<GPCPaymentClientSkuDetails> clientDetails = convertToSkuDetails(productType, productDetails);
                    listener.onClientProductDetailsResponse(result, clientDetails);
                } else {
                    listener.onClientProductDetailsResponse(result, null);
                }
            }
        });
    }

    /**
     * Query Sku details list from Google Play
     */
    public void queryProductDetails(final String productType, final List<String> productIds, final ProductDetailsResponseListener listener) {
        // An empty id list is answered synchronously with OK and an empty list, without using the
        // client.
        if (productIds == null || productIds.isEmpty()) {
            BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).setDebugMessage("queryProductDetailsAsync empty sku list").build();
            listener.onProductDetailsResponse(result, new ArrayList<ProductDetails>());
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                for (final String productId : productIds) {
                    QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
                    // Every product in one query gets the same productType.
                    product.setProductId(productId).setProductType(productType);
                    productList.add(product.build());
                }
                params.setProductList(productList);
                try {
                    billingClient.queryProductDetailsAsync(
                            params.build(),
                            new com.android.billingclient.api.ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(
                                        BillingResult billingResult,
                                        QueryProductDetailsResult queryProductDetailsResult
                                ) {
                                    LogUtils.d(LOG_TAG, "querySkuDetailsAsync:" + billingResult.getDebugMessage());
                                    // The cache is updated before the listener runs, so the
                                    // listener can already find these details through
                                    // findCachedProductDetails.
                                    updateProductDetails(queryProductDetailsResult.getProductDetailsList());
                                    listener.onProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList());
                                }
                            }
                    );
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "querySkuDetailsAsync!", e);
                    BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("querySkuDetailsAsync exception").build();
                    // A thrown exception is reported as ERROR with a null list, which
                    // queryPaymentClientProductDetails passes on as null.
                    listener.onProductDetailsResponse(result, null);
                }
            }
        });
    }

    /**
     * Upserts by product id. Example: a cache of [a, b] updated with [b', c] becomes [a, b', c],
     * since the replaced b' moves to the end before c is added.
     */
    public final void updateProductDetails(List<ProductDetails> productDetails) {
        if (productDetails != null) {
            for (ProductDetails details : productDetails) {
                if (containsProductDetails(details)) {
                    replaceProductDetails(details);
                } else {
                    addProductDetails(details);
                }
            }
        }
    }

    public final void addProductDetails(ProductDetails details) {
        productDetailsCache.add(details);
    }

    public final boolean containsProductDetails(ProductDetails details) {
        for (ProductDetails detailsInCache : productDetailsCache) {
            if (TextUtils.equals(details.getProductId(), detailsInCache.getProductId())) {
                return true;
            }
        }
        return false;
    }

    public final void replaceProductDetails(ProductDetails details) {
        for (ProductDetails detailsInCache : productDetailsCache) {
            if (TextUtils.equals(details.getProductId(), detailsInCache.getProductId())) {
                // The loop breaks right after changing the list, so the for-each iterator never
                // advances past the change.
                productDetailsCache.remove(detailsInCache);
                productDetailsCache.add(details);
                break;
            }
        }
    }

    public void queryPurchases(final String productType, final QueryPurchasesListener listener) {
        executeServiceRequest(new QueryPurchasesTask(BillingManager.this, productType, listener));
    }

    public void acknowledgePurchase3(final String purchaseToken, final String productDetailsToken, final AcknowledgePurchaseResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchaseToken);
                    // The value of productDetailsToken has no effect on the parameters built.
                    TextUtils.isEmpty(productDetailsToken);
                    AcknowledgePurchaseParams params = builder.build();
                    billingClient.acknowledgePurchase(params, listener);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "acknowledgePurchaseAsync!!", e);
                    BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("acknowledgePurchaseAsync exception").build();
                    // On a thrown exception the listener gets ERROR synchronously, on the calling
                    // thread.
                    listener.onAcknowledgePurchaseResponse(result);
                }
            }
        });
    }

    public void consumePurchase(final String token, final String developerPayload) {
        // The set is created lazily on the first call; there is nothing to check against yet.
        if (pendingConsumeTokens == null) {
            pendingConsumeTokens = new HashSet<>();
        } else if (pendingConsumeTokens.contains(token)) {
            LogUtils.i(LOG_TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingConsumeTokens.add(token);
        // Generating Consume Response listener
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            /**
             * Called to notify that a consumption has occurred.
             *
             * This callback will be called in response to {@link BillingClient#consumeAsync}.
             *
             * @param billingResult The final result of the {@link BillingClient#consumeAsync} operation.
             * @param purchaseToken The purchase token provided in the {@link ConsumeParams} that was used
             * in the {@link BillingClient#consumeAsync} call.
             */
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(LOG_TAG, "consumeAsync:" + billingResult.getDebugMessage());
                // The token is removed whatever the outcome, so a failed consume can be requested
                // again.
                pendingConsumeTokens.remove(purchaseToken);
                updatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(token);
                    TextUtils.isEmpty(developerPayload);
                    ConsumeParams params = builder.build();
                    billingClient.consumeAsync(params, listener);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "consumeAsync!!", e);
                    BillingResult result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("consumeAsync exception").build();
                    // The exception path goes through the same listener, so the token is still
                    // released and onConsumeFinished still fires.
                    listener.onConsumeResponse(result, token);
                }
            }
        });
    }

    /**
     * Check if subscriptions are supported by the current version of Google Play
     */
    public boolean areSubscriptionsSupported3() {
        // Requires a non-null billingClient, so it must not run after destroy has cleared it.
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = result.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public void startConnection(final Runnable executeOnSuccess, final Runnable executeOnError) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                LogUtils.d(LOG_TAG, "Setup finished. Response message: " + billingResult.getDebugMessage());
                LogUtils.d(LOG_TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // The flag is set before the success runnable runs, so a request made inside
                    // it through executeServiceRequest runs directly instead of reconnecting
                    // again.
                    serviceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    serviceConnected = false;
                    if (null != executeOnError) {
                        executeOnError.run();
                    }
                }
                setupResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(LOG_TAG, "onBillingServiceDisconnected");
                // Only the flag is cleared; the next executeServiceRequest starts the reconnect.
                serviceConnected = false;
            }
        });
    }

    /**
     * Execute the specified action when BillingClient.okay
     */
    public final void executeServiceRequest(Runnable runnable) {
        if (serviceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startConnection(runnable, runnable);
        }
    }
}
