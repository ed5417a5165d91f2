/*
 * Wraps a Play Billing BillingClient for one Activity. It connects at construction, queries
 * product details and purchases, launches purchase flows, and acknowledges or consumes purchases,
 * converting library objects into the SDK's GPC bean types. Most operations go through
 * executeWhenReady, which runs the work at once when the connected flag is set and otherwise
 * starts a new connection first. Product details from every query are merged into
 * productDetailsList, and launchPurchaseFlow falls back on that cache when a fresh query misses
 * the product. Results reach callers through the BillingUpdatesListener given at construction or
 * through per-call listeners. Purchase updates carry the product type last set by
 * initiatePurchaseFlow and the country code cached after connecting.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentParams;
import com.garbelix.sdk.payment.bean.GPCSubscriptionOfferDetails;
import com.garbelix.sdk.payment.PurchaseExtraParams;
import com.garbelix.util.CollectionUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "BillingManager";
    /**
     * Built in the constructor with this object as its purchases listener; destroy ends its
     * connection and clears the field.
     */
    public BillingClient billingClient;

    /**
     * Receives the setup outcome, every consume result and every purchase update; callbacks call
     * it without a null check.
     */
    public final BillingUpdatesListener listener;
    public final Activity activity;
    public final List<Purchase> purchases = new ArrayList<>();
    /**
     * Tokens whose consume call is in flight, created by the first consumePurchase call. A repeat
     * request for a token in this set is dropped until that token's response removes it.
     */
    public Set<String> consumingTokens;
    public final static int UNSET_RESPONSE_CODE = -1;
    /**
     * Result code of the most recent setup attempt. It stays UNSET_RESPONSE_CODE (-1) until the
     * first onBillingSetupFinished and is read through getResponseCode2.
     */
    public int responseCode = UNSET_RESPONSE_CODE;
    /**
     * True only between a successful setup and either a service disconnect or a failed setup;
     * executeWhenReady reads it to decide whether to reconnect first.
     */
    public boolean connected;
    /**
     * Product type stamped on purchases reported by onPurchasesUpdated. initiatePurchaseFlow
     * overwrites it, so updates take the type of the last flow started, or "inapp" before any
     * flow.
     */
    public String productType = "inapp";
    /**
     * Cache of ProductDetails returned by queryProductDetails, kept to one entry per product id by
     * updateProductDetailsList.
     */
    public List<ProductDetails> productDetailsList = new ArrayList<>();
    /**
     * Appended to purchase-update debug messages; replaced only when the billing config fetched
     * after a successful connection holds a non-empty code.
     */
    public String countryCode = "unknow";
    public SDKTask task = new SDKTask();

    /**
     * Returns the Activity given at construction, which is also the context the BillingClient was
     * built with.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * Callbacks owned by the manager's creator: setup success or failure from the constructor's
     * connection attempt, each consume result, and each purchase update converted to GPC beans.
     */
    public interface BillingUpdatesListener {

        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(int responseCode, String debugMessage, List<GPCPaymentClientPurchase> purchases);

    }


    /**
     * Listener to the updates that happen when queried product details list are received.
     */
    public interface ProductDetailsResponseListener {
        /**
         * The list is null when the details request threw before reaching the library.
         */
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    /**
     * Listener to the updates that happen when queried product details list are received.
     */
    public interface PaymentClientProductDetailsResponseListener {
        /**
         * Receives null when the details list was null, and OK with an empty list when no ids were
         * asked for.
         */
        void onClientProductDetailsResponse(BillingResult billingResult, List<GPCPaymentClientSkuDetails> skuDetailsList);
    }

    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }


    /**
     * Builds the client with pending one-time purchases enabled and this object as purchases
     * listener, then starts connecting right away. The constructor returns before setup completes;
     * the outcome arrives later through onBillingClientSetupFinished or onBillingClientSetupFail.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener listener) {
        LogUtils.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases(params).setListener(this).build();

        LogUtils.d(TAG, "Starting setup.");
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onBillingClientSetupFinished();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onBillingClientSetupFail();
            }
        });
    }

    /**
     * Requests the billing config asynchronously and stores its country code; startConnection
     * calls this after each successful setup. A null config or an empty code keeps the previous
     * value, and an exception thrown by the request itself is only logged.
     */
    public void cacheCountryCode() {
        try {
            billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(),
                    new BillingConfigResponseListener() {
                        @Override
                        public void onBillingConfigResponse(BillingResult result, BillingConfig billingConfig) {
                            int responseCode = result.getResponseCode();
                            LogUtils.d(TAG, "getBillingConfigAsync finished. Response message: " +result.getDebugMessage());
                            LogUtils.d(TAG, "getBillingConfigAsync finished. Response code: " + responseCode);
                            if (billingConfig != null ) {
                             if(!TextUtils.isEmpty(billingConfig.getCountryCode()) ) {
                                 countryCode = billingConfig.getCountryCode();
                             }
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "cacheCurrentUserCountryCode!", e);
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + result.getDebugMessage());
        LogUtils.i(TAG, "onPurchasesUpdated countryCode:" + countryCode);
        // A debug message M becomes "M:unknow" until a country code is cached; a null purchases
        // list reaches the listener as an empty list through convertPurchases.
        listener.onPurchasesUpdated(result.getResponseCode(), result.getDebugMessage() + ":" + countryCode, convertPurchases(productType, purchases));
    }

    /**
     * The connection is ended, and the field cleared, only when the client reports ready.
     */
    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Converts each entry with createSkuDetails and logs and skips any entry that throws, so the
     * result can be shorter than the input; the input list must not be null.
     */
    public final List<GPCPaymentClientSkuDetails> convertToSkuDetails(String itemType, List<ProductDetails> productDetailsList) {
        List<GPCPaymentClientSkuDetails> result = new ArrayList<>();
        for (ProductDetails productDetails : productDetailsList) {
            try {
                result.add(createSkuDetails(itemType, productDetails));
            } catch (Exception ex) {
                LogUtils.e(TAG, "Convert SkuDetails", ex);
            }
        }
        return result;
    }

    /**
     * Deferred purchase request run through executeWhenReady. It queries details for the target
     * sku and any old skus in one request and hands the response to PurchaseFlowQueryListener.
     */
    private class PurchaseFlowTask implements Runnable {
        private String sku;
        private ArrayList<String> oldSkus;
        private String productType;
        private PurchaseExtraParams purchaseExtraParams;
        private String payload;

        PurchaseFlowTask(ArrayList<String> oldSkus, String sku, String productType, PurchaseExtraParams purchaseExtraParams, String payload) {
            this.sku = sku;
            this.oldSkus = oldSkus;
            this.productType = productType;
            this.purchaseExtraParams = purchaseExtraParams;
            this.payload = payload;
        }

        @Override
        public void run() {
            // Old skus join the same query, so their details are cached too, but only the target
            // sku is looked up afterwards.
            List<String> productIds = new ArrayList<>();
            productIds.add(sku);
            if (oldSkus != null) {
                productIds.addAll(oldSkus);
            }
            queryProductDetails(productType, productIds, new PurchaseFlowQueryListener(this, productIds));
        }

    }

    public void queuePurchaseFlow(String sku, ArrayList<String> oldSkus, String productType, String oldProductId, PurchaseExtraParams purchaseExtraParams, String payload) {
        // Going through executeWhenReady means a disconnected client is reconnected before the
        // details query starts.
        executeWhenReady(new PurchaseFlowTask(oldSkus, sku,
                productType, purchaseExtraParams, payload));
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(String sku, String productType,
                                     String oldProductId,
                                     GPCPaymentParams paymentParams, String payload) {
        // Stored before queuing so the later onPurchasesUpdated callback tags purchases with this
        // flow's type; a second flow started before the first completes retags later updates.
        this.productType = productType;
        // Extra params exist only when payment params were given; with none, launchPurchaseFlow
        // sets no offer token or subscription update.
        PurchaseExtraParams extraParams = null;
        if (paymentParams != null) {
            extraParams = new PurchaseExtraParams(paymentParams);
        }
        // No old skus are passed, so the query holds only the target sku.
        queuePurchaseFlow(sku, null,
                productType, oldProductId, extraParams, payload);
    }


    /**
     * Handles the first details response. A match launches the flow at once; a miss triggers
     * exactly one repeat query with the same ids through PurchaseFlowRequeryListener.
     */
    private class PurchaseFlowQueryListener implements ProductDetailsResponseListener {
        private final PurchaseFlowTask task;
        private final List productIds;

        PurchaseFlowQueryListener(PurchaseFlowTask task, List productIds) {
            this.task = task;
            this.productIds = productIds;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            LogUtils.d(TAG, "initiatePurchaseFlow-" + "queryProductDetailsAsync:" + billingResult.getDebugMessage());
            ProductDetails productDetails = findProductDetails(productDetailsList, task.sku);
            if (productDetails == null) {
                queryProductDetails(task.productType, productIds, new PurchaseFlowRequeryListener(this));
            } else {
                launchPurchaseFlow(productDetails, task.sku, task.purchaseExtraParams, task.payload, billingResult);
            }
        }
    }

    /**
     * Handles the repeat query and calls launchPurchaseFlow even with a null match, which then
     * falls back on the cache or reports failure.
     */
    private class PurchaseFlowRequeryListener implements ProductDetailsResponseListener {
        private final PurchaseFlowQueryListener task;

        PurchaseFlowRequeryListener(PurchaseFlowQueryListener task) {
            this.task = task;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            ProductDetails productDetails = findProductDetails(productDetailsList, task.task.sku);
            launchPurchaseFlow(productDetails, task.task.sku, task.task.purchaseExtraParams, task.task.payload, billingResult);
        }
    }

    /**
     * Linear search by product id. A null or empty list, or a sku not present, gives null;
     * TextUtils.equals also treats two nulls as equal.
     */
    public final ProductDetails findProductDetails(List<ProductDetails> productDetailsList, String sku) {
        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            for (ProductDetails productDetails : productDetailsList) {
                if (TextUtils.equals(sku, productDetails.getProductId())) {
                    LogUtils.d(TAG, "findProductDetails: find product details for " + sku);
                    return productDetails;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup, but against the cached productDetailsList instead of a query result.
     */
    public final ProductDetails findProductDetailsById(String sku) {
        for (ProductDetails productDetails : this.productDetailsList) {
            if (TextUtils.equals(sku, productDetails.getProductId())) {
                return productDetails;
            }
        }
        return null;
    }

    public final boolean containsProductDetails(ProductDetails productDetails) {
        for (ProductDetails productDetails1 : this.productDetailsList) {
            if (TextUtils.equals(productDetails.getProductId(), productDetails1.getProductId())) {
                return true;
            }
        }
        return false;
    }

    public final void addProductDetails(ProductDetails productDetails) {
        productDetailsList.add(productDetails);
    }

    /**
     * Removes the first cached entry with the same id and appends the new one, so updated products
     * move to the end. The break ends the loop right after the list changes, so the for-each
     * iterator is never advanced over a modified list.
     */
    public final void replaceProductDetails(ProductDetails productDetails) {
        for (ProductDetails p : productDetailsList) {
            if (TextUtils.equals(productDetails.getProductId(), p.getProductId())) {
                productDetailsList.remove(p);
                productDetailsList.add(productDetails);
                break;
            }
        }
    }

    /**
     * Merges query results into the cache by product id: known ids are replaced and new ones
     * appended. Example: cache [a, b] and results [a', c] give [b, a', c]. A null list changes
     * nothing.
     */
    public final void updateProductDetailsList(List<ProductDetails> productDetailsList) {
        if (productDetailsList != null) {
            for (ProductDetails productDetails : productDetailsList) {
                if (containsProductDetails(productDetails)) {
                    replaceProductDetails(productDetails);
                } else {
                    addProductDetails(productDetails);
                }
            }
        }
    }

    /**
     * Builds BillingFlowParams for one product and opens the purchase screen. If neither the query
     * nor the cache has the product, nothing is launched. Instead a purchase update is sent with
     * the query's code and message and no purchases, so the listener learns of the failure through
     * the usual path.
     */
    public final void launchPurchaseFlow(ProductDetails productDetails, String sku, PurchaseExtraParams purchaseExtraParams, String payload, BillingResult result) {
        if (productDetails == null) {
            productDetails = findProductDetailsById(sku);
        }
        if (productDetails != null) {
            // Account and profile ids are built from the payload and the extra string of the extra
            // params, or from an empty string when there are none. A null result is only logged,
            // and the flow continues without these ids.
            BillingObfuscatedHelper.ObfuscatedAccountInfo obfuscatedAccountInfo = BillingObfuscatedHelper.buildObfuscatedIds(payload, purchaseExtraParams != null ? purchaseExtraParams.getObfuscatedExtra() : "");

            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            if (obfuscatedAccountInfo != null) {
                flowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountInfo.accountId);
                flowParamsBuilder.setObfuscatedProfileId(obfuscatedAccountInfo.profileId);
            } else {
                LogUtils.e(TAG, "obfuscated data is null! payload:" + payload);
            }

            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsParamsBuilder.setProductDetails(productDetails);
            // Type 0 sets only an offer token. Type 1 also adds subscription update params built
            // from the old purchase token. Any other type logs an error but still applies a
            // non-empty offer token.
            if (purchaseExtraParams != null) {
                LogUtils.d(TAG, "purchaseExtraParams.getType():" + purchaseExtraParams.getType());
                if (0 == purchaseExtraParams.getType()) {
                    LogUtils.d(TAG, "purchaseExtraParams.getOfferToken():" + purchaseExtraParams.getOfferToken());
                    if (!TextUtils.isEmpty(purchaseExtraParams.getOfferToken())) {
                        productDetailsParamsBuilder.setOfferToken(purchaseExtraParams.getOfferToken());
                    }
                } else if (1 == purchaseExtraParams.getType()) {
                    LogUtils.d(TAG, "purchaseExtraParams.getOfferToken():" + purchaseExtraParams.getOfferToken());
                    LogUtils.d(TAG, "purchaseExtraParams.getOldPurchaseToken():" + purchaseExtraParams.getOldPurchaseToken());
                    LogUtils.d(TAG, "purchaseExtraParams.getProrationMode():" + purchaseExtraParams.getProrationMode());

                    BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(purchaseExtraParams.getOldPurchaseToken());
                    // A negative proration mode leaves the replacement mode unset on the update
                    // params.
                    if (purchaseExtraParams.getProrationMode() >= 0) {
                        subscriptionUpdateParamsBuilder.setSubscriptionReplacementMode(purchaseExtraParams.getProrationMode());
                    }
                    flowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParamsBuilder.build());
                    if (!TextUtils.isEmpty(purchaseExtraParams.getOfferToken())) {
                        productDetailsParamsBuilder.setOfferToken(purchaseExtraParams.getOfferToken());
                    }
                } else {
                    LogUtils.e(TAG, "purchaseExtraParams.getType() is not defined." + purchaseExtraParams.getType());
                    if (!TextUtils.isEmpty(purchaseExtraParams.getOfferToken())) {
                        productDetailsParamsBuilder.setOfferToken(purchaseExtraParams.getOfferToken());
                    }
                }
            }
            List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
            // Each flow carries exactly one product entry.
            params.add(productDetailsParamsBuilder.build());
            flowParamsBuilder.setProductDetailsParamsList(params);
            BillingFlowParams flowParams = flowParamsBuilder.build();
            // The purchase outcome arrives later through onPurchasesUpdated, not from this call's
            // return value.
            billingClient.launchBillingFlow(activity, flowParams);
        } else {
            // The synthetic result copies the query's code and message; the null purchases list
            // becomes an empty list downstream.
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(result.getResponseCode())
                    .setDebugMessage(result.getDebugMessage()).build(), null);
        }
    }

    /**
     * Queries purchases for one product type. Its listener keeps that type, so converted purchases
     * are tagged with it rather than with the shared productType field.
     */
    private class QueryPurchasesTask implements Runnable {
        private String productType;
        private QueryPurchasesListener queryPurchasesListener;

        QueryPurchasesTask(String productType, QueryPurchasesListener queryPurchasesListener) {
            this.productType = productType;
            this.queryPurchasesListener = queryPurchasesListener;
        }

        @Override
        public void run() {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
            billingClient.queryPurchasesAsync(params, new QueryPurchasesTaskListener(this, productType));
        }
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases(String productType, QueryPurchasesListener queryPurchasesListener) {
        executeWhenReady(new QueryPurchasesTask(productType, queryPurchasesListener));
    }

    /**
     * Start a BillingClient connection
     *
     * @param successRun will be executed after successful connecting
     * @param failureRun will be executed after connection failure
     */
    public void startConnection(final Runnable successRun, final Runnable failureRun) {
        // Each attempt registers a new state listener. On OK the flag is set and the country code
        // fetch starts before successRun runs; otherwise the flag is cleared and failureRun runs.
        // responseCode is stored only after the runnable returns, so code inside a runnable still
        // sees the previous attempt's value.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                LogUtils.d(TAG, "Setup finished. Response message: " +billingResult.getDebugMessage());
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingResponseCode.OK) {
                    connected = true;
                    cacheCountryCode();
                    if (successRun != null) {
                        successRun.run();
                    }
                } else {
                    connected = false;
                    if (failureRun != null) {
                        failureRun.run();
                    }
                }
                BillingManager.this.responseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                // Only clears the flag; nothing is retried here, and the next executeWhenReady
                // call reconnects.
                connected = false;
            }
        });
    }

    /**
     * checks the connection and runs the task
     */
    public final void executeWhenReady(Runnable executeRunnable) {
        // Runs at once when the flag says connected. Otherwise the same runnable is passed as both
        // the success and the failure action, so it runs once after the setup attempt whatever the
        // outcome.
        if (connected) {
            executeRunnable.run();
        } else {
            startConnection(executeRunnable, executeRunnable);
        }
    }

    /**
     * query skus for a specified type
     */
    public void queryProductDetails(final String productType, final List<String> productIds, final ProductDetailsResponseListener listener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {

                // Builds one Product entry per id, all with the same type; productIds must not be
                // null.
                List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();
                for (String productId : productIds) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build();
                    queryProducts.add(product);
                }
                QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder().setProductList(queryProducts);

                try {
                    billingClient.queryProductDetailsAsync(
                            paramsBuilder.build(),
                            new com.android.billingclient.api.ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(
                                        BillingResult billingResult,
                                        QueryProductDetailsResult productDetailsResult) {
                                    LogUtils.d(TAG, "queryProductDetailsAsync:" + billingResult.getDebugMessage());
                                    // The cache is updated before the caller's listener runs, so
                                    // launchPurchaseFlow's cache fallback already sees these
                                    // results.
                                    updateProductDetailsList(productDetailsResult.getProductDetailsList());
                                    listener.onProductDetailsResponse(billingResult, productDetailsResult.getProductDetailsList());
                                }
                            }
                    );
                } catch (Exception ex) {
                    // An exception thrown by the request becomes an ERROR result with a null list,
                    // so the caller's listener is still called once.
                    LogUtils.e(TAG, "queryProductDetailsAsync!", ex);
                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.ERROR)
                            .setDebugMessage("queryProductDetailsAsync exception")
                            .build();
                    listener.onProductDetailsResponse(billingResult, null);
                }
            }


        });
    }

    /**
     * Wraps queryProductDetails and converts its results to GPC sku details. A null or empty id
     * list answers at once with OK and an empty list, without touching the connection; a null
     * result list is passed on as null.
     */
    public void queryClientProductDetails(final String productType, final List<String> productIds, final PaymentClientProductDetailsResponseListener listener) {
        if (productIds != null && !productIds.isEmpty()) {
            queryProductDetails(productType, productIds, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    if (productDetailsList != null) {
                        List<GPCPaymentClientSkuDetails> gpcPaymentClientSkuDetailsList = convertToSkuDetails(productType, productDetailsList);
                        listener.onClientProductDetailsResponse(billingResult, gpcPaymentClientSkuDetailsList);
                    } else {
                        listener.onClientProductDetailsResponse(billingResult, null);
                    }
                }

            });
        } else {
            listener.onClientProductDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), new ArrayList<GPCPaymentClientSkuDetails>());
        }
    }

    /**
     * Acknowledges the purchase with the given token
     */
    public void acknowledgePurchase2(final String purchaseToken, final String developerPayload, final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        // Acknowledges through executeWhenReady. An exception from the request becomes an ERROR
        // result delivered to the same listener, so that listener must not be null.
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                try {

                    AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                    params.setPurchaseToken(purchaseToken);
                    if (!TextUtils.isEmpty(developerPayload)) {
                    }
                    AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                } catch (Exception ex) {
                    LogUtils.e(TAG, "acknowledgePurchaseAsync!!", ex);
                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.ERROR)
                            .setDebugMessage("acknowledgePurchaseAsync exception")
                            .build();
                    acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(billingResult);
                }
            }


        });
    }

    /**
     * Consumes the purchase with the given token, unless it is already being consumed
     */
    public void consumePurchase(final String purchaseToken, final String developerPayload) {
        // A second call for a token still in consumingTokens returns at once, with no callback for
        // that call. The token is removed when its response arrives, and every response, including
        // the synthetic ERROR one, reaches listener.onConsumeFinished.
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        consumingTokens.add(purchaseToken);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "consumeAsync:" + billingResult.getDebugMessage());
                // Removes the token the library reports back, which lets a later retry of the same
                // token go through.
                consumingTokens.remove(purchaseToken);
                listener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
            }
        };

        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                try {

                    ConsumeParams.Builder params = ConsumeParams.newBuilder();
                    params.setPurchaseToken(purchaseToken);
                    if (!TextUtils.isEmpty(developerPayload)) {
                    }
                    ConsumeParams consumeParams = params.build();
                    billingClient.consumeAsync(consumeParams, onConsumeListener);
                } catch (Exception ex) {
                    LogUtils.e(TAG, "consumeAsync!!", ex);
                    BillingResult billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.ERROR)
                            .setDebugMessage("consumeAsync exception")
                            .build();
                    // Routing the synthetic ERROR through the same listener also clears the token
                    // from consumingTokens.
                    onConsumeListener.onConsumeResponse(billingResult, purchaseToken);
                }
            }


        });
    }

    public int getResponseCode2() {
        return responseCode;
    }

    public boolean areSubscriptionsSupported2() {
        // Checks subscription support synchronously on the client; any code other than OK is
        // logged and reported as false.
        BillingResult response = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = response.getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

    private class QueryPurchasesTaskListener implements PurchasesResponseListener {
        private QueryPurchasesTask task;
        private String productType;

        QueryPurchasesTaskListener(QueryPurchasesTask task, String productType) {
            this.task = task;
            this.productType = productType;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
            LogUtils.d(TAG, "onQueryPurchasesFinished,productType:" + productType + ",responseCode:" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
            // With a null list the caller's QueryPurchasesListener is never invoked for this
            // query.
            if (purchasesList != null) {
                task.queryPurchasesListener.onQueryPurchasesFinished(convertPurchases(productType, purchasesList));
            }
        }

    }

    /**
     * Copies id, type, name and description, then fills prices by product type. Inapp products use
     * the one-time offer, and any other type is read as a subscription with its offers. itemType
     * is the caller's requested type, stored apart from the type the library reports.
     */
    public final GPCPaymentClientSkuDetails createSkuDetails(String itemType, ProductDetails productDetail) {
        GPCPaymentClientSkuDetails skuDetails = new GPCPaymentClientSkuDetails();
        LogUtils.d(TAG, "prepare to create ProductDetails :" + productDetail.getProductId());
        skuDetails.setItemType(itemType);
        LogUtils.d(TAG, "ProductDetails ItemType:" + itemType);
        skuDetails.setSku(productDetail.getProductId());
        LogUtils.d(TAG, "ProductDetails Sku:" + skuDetails.getSku());
        skuDetails.setType(productDetail.getProductType());
        LogUtils.d(TAG, "ProductDetails Type:" + skuDetails.getType());
        skuDetails.setTitle(productDetail.getName());
        LogUtils.d(TAG, "ProductDetails Title:" + skuDetails.getTitle());
        skuDetails.setDescription(productDetail.getDescription());
        LogUtils.d(TAG, "ProductDetails Description:" + skuDetails.getDescription());


        // Branches on the type the library reports, not on itemType.
        if (BillingClient.ProductType.INAPP.equals(skuDetails.getType())) {
            if (productDetail.getOneTimePurchaseOfferDetails() != null) {

                skuDetails.setPrice(productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                LogUtils.d(TAG, "ProductDetails FormattedPrice:" + skuDetails.getPrice());
                skuDetails.setPriceAmountMicros(productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                LogUtils.d(TAG, "ProductDetails PriceAmountMicros:" + skuDetails.getPriceAmountMicros());
                skuDetails.setPriceCurrencyCode(productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                LogUtils.d(TAG, "ProductDetails PriceCurrencyCode:" + skuDetails.getPriceCurrencyCode());

                // The original price text is the same formatted price. Only the micros come from
                // the full price, and a null full price is stored as 0.
                skuDetails.setOriginalPrice(productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                LogUtils.d(TAG, "ProductDetails OriginalPrice:" + skuDetails.getOriginalPrice());
                Long originalPriceAmountMicros = productDetail.getOneTimePurchaseOfferDetails().getFullPriceMicros();
                skuDetails.setOriginalPriceAmountMicros(originalPriceAmountMicros == null ? 0 : originalPriceAmountMicros);
                LogUtils.d(TAG, "ProductDetails OriginalPriceAmountMicros:" + skuDetails.getOriginalPriceAmountMicros());

                ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo discountDisplayInfo;
                discountDisplayInfo = productDetail.getOneTimePurchaseOfferDetails().getDiscountDisplayInfo();
                // Discount info is stored as a JSON string in an extend field, and the amount keys
                // appear only when a discount amount exists. Errors while building it are logged,
                // and the field is skipped.
                if (discountDisplayInfo != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("percentageDiscount", discountDisplayInfo.getPercentageDiscount());
                        ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo.DiscountAmount discountAmount = discountDisplayInfo.getDiscountAmount();
                        if (discountAmount != null) {
                            jsonObject.put("discountAmountMicros", discountAmount.getDiscountAmountMicros());
                            LogUtils.d(TAG, "ProductDetails DiscountAmountMicros:" + discountAmount.getDiscountAmountMicros());
                            jsonObject.put("getDiscountAmountCurrencyCode", discountAmount.getDiscountAmountCurrencyCode());
                            LogUtils.d(TAG, "ProductDetails DiscountAmountCurrencyCode:" + discountAmount.getDiscountAmountCurrencyCode());
                            jsonObject.put("getFormattedDiscountAmount", discountAmount.getFormattedDiscountAmount());
                            LogUtils.d(TAG, "ProductDetails FormattedDiscountAmount:" + discountAmount.getFormattedDiscountAmount());

                        }
                        skuDetails.putExtendField("getDiscountDisplayInfo", jsonObject.toString());
                    } catch (Exception e) {
                        LogUtils.e(TAG, "getDiscountDisplayInfo", e);
                    }
                }

                ProductDetails.OneTimePurchaseOfferDetails.LimitedQuantityInfo limitedQuantityInfo;
                limitedQuantityInfo = productDetail.getOneTimePurchaseOfferDetails().getLimitedQuantityInfo();
                // Limited quantity info is stored the same way, under its own extend field.
                if (limitedQuantityInfo != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("remainingQuantity", limitedQuantityInfo.getRemainingQuantity());
                        LogUtils.d(TAG, "ProductDetails RemainingQuantity:" + limitedQuantityInfo.getRemainingQuantity());
                        jsonObject.put("getMaximumQuantity", limitedQuantityInfo.getMaximumQuantity());
                        LogUtils.d(TAG, "ProductDetails MaximumQuantity:" + limitedQuantityInfo.getMaximumQuantity());
                        skuDetails.putExtendField("getLimitedQuantityInfo", jsonObject.toString());
                    } catch (Exception e) {
                        LogUtils.e(TAG, "getLimitedQuantityInfo", e);
                    }
                }

            } else {
                LogUtils.e(TAG, skuDetails.getSku() + ": getOneTimePurchaseOfferDetails is null !!");
            }

        } else {

            // Each subscription offer becomes a GPC offer of type 1 with its tags and token, and
            // each of its pricing phases becomes a contract.
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetail.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                List<GPCSubscriptionOfferDetails> gpcSubscriptionOfferDetailsList = new ArrayList<>();
                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                    GPCSubscriptionOfferDetails offerDetails = new GPCSubscriptionOfferDetails();
                    offerDetails.setType(1);
                    offerDetails.setTags(subscriptionOfferDetails.getOfferTags());
                    LogUtils.d(TAG, "ProductDetails OfferTags:" + CollectionUtils.toArrayString(subscriptionOfferDetails.getOfferTags()));
                    offerDetails.setToken(subscriptionOfferDetails.getOfferToken());
                    LogUtils.d(TAG, "ProductDetails OfferToken:" + subscriptionOfferDetails.getOfferToken());
                    List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
                        contract.setBillingPeriod(pricingPhase.getBillingPeriod());
                        LogUtils.d(TAG, "ProductDetails PricingPhase BillingPeriod:" + pricingPhase.getBillingPeriod());
                        contract.setPrice(pricingPhase.getFormattedPrice());
                        LogUtils.d(TAG, "ProductDetails PricingPhase FormattedPrice:" + pricingPhase.getFormattedPrice());
                        contract.setPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                        LogUtils.d(TAG, "ProductDetails PricingPhase PriceAmountMicros:" + pricingPhase.getPriceAmountMicros());
                        contract.setCurrencyCode(pricingPhase.getPriceCurrencyCode());
                        LogUtils.d(TAG, "ProductDetails PricingPhase PriceCurrencyCode:" + pricingPhase.getPriceCurrencyCode());
                        contract.setBillingCycleCount(pricingPhase.getBillingCycleCount());
                        LogUtils.d(TAG, "ProductDetails PricingPhase BillingCycleCount:" + pricingPhase.getBillingCycleCount());
                        contract.setRecurrenceMode(pricingPhase.getRecurrenceMode());
                        LogUtils.d(TAG, "ProductDetails PricingPhase RecurrenceMode:" + pricingPhase.getRecurrenceMode());
                        // The infinitely recurring phase becomes the offer's base contract and
                        // also sets the sku-level price; every other phase goes to promotion
                        // contracts. Example: phases [one-week free trial, monthly infinite] give
                        // one promotion contract and make the monthly price the sku price. With
                        // several offers, the last infinite phase seen sets the sku price.
                        if (pricingPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                            offerDetails.setOriginalContract(contract);
                            skuDetails.setPrice(pricingPhase.getFormattedPrice());
                            LogUtils.d(TAG, "ProductDetails set default price from original contract FormattedPrice:" + pricingPhase.getFormattedPrice());
                            skuDetails.setPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                            LogUtils.d(TAG, "ProductDetails set default price from original contract PriceAmountMicros:" + pricingPhase.getPriceAmountMicros());
                            skuDetails.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                            LogUtils.d(TAG, "ProductDetails set default price from original contract PriceCurrencyCode:" + pricingPhase.getPriceCurrencyCode());
                            skuDetails.setOriginalPrice(pricingPhase.getFormattedPrice());
                            LogUtils.d(TAG, "ProductDetails set default price from original contract OriginalPrice:" + pricingPhase.getFormattedPrice());
                            skuDetails.setOriginalPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                            LogUtils.d(TAG, "ProductDetails set default price from original contract OriginalPriceAmountMicros:" + pricingPhase.getPriceAmountMicros());
                        } else {
                            offerDetails.getPromotionContracts().add(contract);
                        }
                    }
                    gpcSubscriptionOfferDetailsList.add(offerDetails);
                }
                skuDetails.setSubscriptionOfferDetails(gpcSubscriptionOfferDetailsList);
            } else {
                LogUtils.e(TAG, skuDetails.getSku() + ": getSubscriptionOfferDetails is null !!");
            }
        }
        LogUtils.d(TAG, "create end ProductDetails :" + productDetail.getProductId());

        return skuDetails;
    }

    /**
     * Tags each purchase with the given product type. A null list yields an empty list, and
     * purchases whose conversion throws are logged and left out.
     */
    public final List<GPCPaymentClientPurchase> convertPurchases(String productType, List<Purchase> purchases) {
        List<GPCPaymentClientPurchase> result = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                try {
                    result.add(new GPCPaymentClientPurchase(productType, purchase));
                } catch (Exception ex) {
                    LogUtils.e(TAG, "Convert Purchases", ex);
                }
            }
        }
        return result;
    }
}
