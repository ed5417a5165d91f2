/*
 * Drives a repayment over the Google Play purchase path. initialize builds a shared items cache,
 * the purchase flow, an items loader and a transaction querier, then starts the flow. Readiness
 * comes back through onGPCPurchasePreparingFinished. repay proceeds only once that preparation has
 * finished without error; it stores the item and starts the purchase, and the purchase-state
 * callbacks relay each outcome to the repayment listener with that stored item. queryProducts
 * turns loaded items into products through RepaymentProductsQuery and asks the querier whether any
 * past purchase matches one of them.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.GPCNewPayment;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.flow.purchase.GPCTransactionQuerier;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.garbelix.sdk.utils.modules.DynamicModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.PaymentModule;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCRepayment implements IGPCRepayment, IGPCPurchaseStateListener {

    public static final String TAG = "GPCRepayment";
    public Activity activity;
    public GPCNewPayment paymentFlow;
    public IGPCRepaymentListener listener;

    /**
     * Supplies the user id read once in initialize, so a proxy set through setRepaymentCompatProxy
     * after initialize does not reach the flow or the loader.
     */
    public GPCRepaymentCompatProxy compatProxy = new GPCRepaymentDefaultCompatProxy();

    /**
     * Read only when initialize builds the items loader, so setLoadItemLimit has effect only if
     * called before initialize.
     */
    public int loadItemLimit = 100;

    /**
     * Atomic so that two concurrent initialize calls cannot both pass; it is cleared again in
     * onGPCPurchasePreparingFinished.
     */
    public AtomicBoolean initializing = new AtomicBoolean(false);
    public boolean initialized = false;
    public boolean preparingSucceeded = false;

    /**
     * initialized alone becomes true even when preparation failed, so repay relies on this
     * combined check and not on initialized.
     */
    public final boolean isAvailable() {
        return preparingSucceeded && !initializing.get() && initialized;
    }

    public GPCRepayment() {

    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        // Each helper stays null until initialize runs, so the null checks let destroy be called
        // before or without initialize.
        if (paymentFlow != null) {
            paymentFlow.destroy();
        }

        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }

        if (transactionQuerier != null) {
            transactionQuerier.destroy();
        }
    }

    /**
     * One holder lives for the whole object and is shared by every query, so it keeps the last
     * non-empty product list across calls.
     */
    public static class ProductsHolder {

        public List<IGGProduct> products;

        public void setProducts(List<IGGProduct> products) {
            this.products = products;
        }

        public List<IGGProduct> getProducts() {
            return products;
        }
    }

    public ProductsHolder productsHolder = new ProductsHolder();

    /**
     * Item of the latest repay call, passed back in every purchase callback; callbacks that arrive
     * before any repay carry null.
     */
    public IGGRepaymentItem repaymentItem;

    public GPCPaymentItemsLoadingManager itemsLoadingManager;
    public GPCTransactionQuerier transactionQuerier;
    public PaymentItemsCache itemsCache;

    @Override
    public void initialize(Activity activity, IGPCRepaymentListener listener) {

        LogUtils.i(TAG, "initialize");

        // initialized stays true after a failed preparation, so a failed initialize cannot be
        // retried on the same object.
        if (initialized) {
            LogUtils.w(TAG, "Do not repeatedly call initialize !");
            return;
        }

        if (!initializing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
            return;
        }

        this.activity = activity;

        final GPCSDKConstant.PaymentType paymentType = GPCSDKConstant.PaymentType.GOOGLE_PLAY;
        final String userId = compatProxy.getUserId();


        PaymentModule paymentModule;
        // Prefers the cache owned by the payment module so items are shared with it, and falls
        // back to a private cache when either module or its cache is absent.
        DynamicModule dynamicModule = ModulesManager.module(DynamicModule.class);
        if (dynamicModule != null) {
            paymentModule = dynamicModule.module(PaymentModule.class);
            if (paymentModule != null) {
                itemsCache = paymentModule.getPaymentItemsCacheManager(paymentType);
            }
        }
        if (itemsCache == null) {
            LogUtils.w(TAG, "paymentModule is null.");
            itemsCache = new PaymentItemsCache();
        }

        paymentFlow = new GPCNewPayment(activity, paymentType, GPCConfigurationManager.sharedInstance().configuration().getGameId(), userId, itemsCache);
        GPCPaymentInitParams params = new GPCPaymentInitParams();
        itemsLoadingManager = new GPCPaymentItemsLoadingManager(loadItemLimit, activity, params, paymentType, userId, "android", true, null, itemsCache);
        transactionQuerier = new GPCTransactionQuerier(activity, params, paymentType);

        // The listener is stored before the flow starts.
        this.listener = listener;
        paymentFlow.initialize(params, this);
    }


    @Override
    public boolean onActivityResult(int request, int response, Intent data) {
        LogUtils.i(TAG, "onActivityResult:" + request);
        // paymentFlow is null before initialize, so this must not be called earlier.
        return paymentFlow.onActivityResult(request, response, data);
    }

    @Override
    public void onGPCPurchasePreparingFinished(GPCException exception) {
        LogUtils.i(TAG, "onGPCPurchasePreparingFinished");
        // Set whatever the outcome; only a none exception marks preparation as succeeded.
        initialized = true;
        initializing.set(false);
        if (exception.isNone()) {
            preparingSucceeded = true;
        } else {
            preparingSucceeded = false;
            exception.printReadableUniqueCode();
        }
    }

    @Override
    public void onGPCPurchaseFailed(final GPCException exception, final GPCPayment.GPCPurchaseFailureType type, final GPCPaymentClientPurchase purchase) {
        LogUtils.i(TAG, "onGPCPurchaseFailed");
        exception.printReadableUniqueCode();
        // Gateway failures go to onGatewayFailed; cancellations and every other type go to
        // onTransactionPurchaseFailed, each with its own error code.
        if (type == GPCPayment.GPCPurchaseFailureType.GPC_GATEWAY) {
            listener.onGatewayFailed(GPCExceptionUtils.instantiatedException("121002", "10"), repaymentItem);
        } else if (type == GPCPayment.GPCPurchaseFailureType.IAB_CANCELED) {
            listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException("121004", "10"), repaymentItem);
        } else {
            listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException("121003", "10"), repaymentItem);
        }
    }

    @Override
    public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(final GPCException error, String itemId) {
        LogUtils.i(TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
        listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException("121005", "10"), repaymentItem);
    }

    @Override
    public void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase iabPurchase, GPCPaymentGatewayResult payGatewayResultBean) {
        LogUtils.i(TAG, "onGPCPurchaseFinished");
        if (payGatewayResultBean != null) {
            LogUtils.i(TAG, "GPCPaymentGatewayResult:" + payGatewayResultBean.deliveryState());
        }
        // Success is reported with a none exception whatever exception arrives; the gateway
        // delivery state is only logged.
        listener.onTransactionPurchaseFinished(GPCException.noneException(), repaymentItem);
    }

    @Override
    public void onGPCPurchaseStartingFinished(GPCException error, GPCGameItem gameItem, GPCSubscriptionPayload subscriptionGooglePayload) {
        LogUtils.i(TAG, "onGPCPurchaseStartingFinished");
        // Every call of this callback, with or without an error, is relayed as a repayment
        // failure.
        listener.onRepaymentFailed(GPCExceptionUtils.instantiatedException("121001", "10"), repaymentItem);
    }

    @Override
    public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem oldSubscription, GPCGameItem newSubscription, GPCSubscriptionPayload subscriptionGooglePayload) {

    }

    @Override
    public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase iabPurchase) {
        LogUtils.i(TAG, "onGPCPurchaseSuccessFromPlatfrom");
        listener.onTransactionPurchasePurchased(GPCException.noneException(), repaymentItem);
    }

    @Override
    public void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy) {
        this.compatProxy = proxy;
    }

    @Override
    public void queryProducts(IQueryRepaymentProductsListener listener) {
        LogUtils.i(TAG, "queryProducts");

        // A fresh query object per call, so its started flag limits transaction querying to once
        // per queryProducts call.
        RepaymentProductsQuery repaymentProductsQuery = new RepaymentProductsQuery(transactionQuerier, productsHolder, listener);

        // check cache
        switch (itemsCache.getItemsSource()) {
            // With nothing cached yet, the caller gets an immediate failure with an empty list,
            // and a load is started whose result is ignored here, so a later call can find items.
            case NONE:
                // no cached products yet: report the failure right away
                listener.onQueried(GPCExceptionUtils.instantiatedException("121006", "10"), false, new ArrayList<IGGProduct>());
                // trigger the items loading
                itemsLoadingManager.loadItems(new IGPCLoadItemsListener() {
                    @Override
                    public void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> gameItems) {

                    }
                });

                break;
            // Answers from cached items at once, then refreshes through the loader in the
            // background; the refreshed items are not reported to this caller.
            case LOADED_FROM_CACHE:
                // use cached products to query transactions
                final List<GPCGameItem> gameItemsFromCache = itemsCache.getItems();
                repaymentProductsQuery.onPaymentItemsLoadFinished(GPCException.noneException(), gameItemsFromCache);
                // trigger the items loading
                itemsLoadingManager.loadItems(new IGPCLoadItemsListener() {
                    @Override
                    public void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> gameItems) {

                    }
                });
                break;
            // Items already came from the network, so no reload is started. Any other source value
            // falls to default and the listener is never called.
            case LOADED_FROM_NETWORK:
                final List<GPCGameItem> gameItemsFromNetwork = itemsCache.getItems();
                repaymentProductsQuery.onPaymentItemsLoadFinished(GPCException.noneException(), gameItemsFromNetwork);

                break;
            default:
                break;
        }
    }

    @Override
    public void repay(IGGRepaymentItem repaymentItem) {
        LogUtils.i(TAG, "repay");
        // Fails fast before touching the flow if preparation has not finished or failed.
        if (!isAvailable()) {
            LogUtils.i(TAG, "isAvailable false");
            listener.onRepaymentFailed(GPCExceptionUtils.instantiatedException("121001", "10"), repaymentItem);
            return;
        }
        // Purchasing is announced before the item is stored and the purchase starts.
        listener.onTransactionPurchasePurchasing(GPCException.noneException(), repaymentItem);

        // Overwrites any earlier item, so callbacks from a purchase still in flight report this
        // newer item.
        this.repaymentItem = repaymentItem;
        paymentFlow.pay(repaymentItem.id, (IGGPaymentPayload) null);
    }

    public void setLoadItemLimit(int loadItemLimit) {
        this.loadItemLimit = loadItemLimit;
    }

    public static class RepaymentProductsQuery implements IGPCLoadItemsListener {

        public ProductsHolder productsHolder;
        public GPCTransactionQuerier transactionQuerier;
        public IQueryRepaymentProductsListener listener;

        /**
         * Set on the first queryTransactions call that has a listener; later calls on the same
         * object skip the query.
         */
        public boolean started = false;

        public RepaymentProductsQuery(GPCTransactionQuerier transactionQuerier, ProductsHolder productsHolder, IQueryRepaymentProductsListener listener) {
            this.transactionQuerier = transactionQuerier;
            this.listener = listener;
            this.productsHolder = productsHolder;
        }


        /**
         * Always returns a list, empty for null or empty input. Only items of category 11 become
         * products, and currencySymbol is always empty.
         */
        public final List<IGGProduct> convertToProducts(List<GPCGameItem> items) {

            List<IGGProduct> products = new ArrayList<>();

            if (items != null && items.size() > 0) {

                for (GPCGameItem item : items) {

                    if (item.getCategory() == 11) {

                        IGGProduct product = new IGGProduct();
                        product.id = String.valueOf(item.getId());
                        product.price = item.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        product.currencySymbol = "";
                        product.currencyCode = item.getPurchase().getThirdPlatformPriceCurrencyCode();
                        product.priceAmountMicros = item.getPurchase().getGooglePlayPriceAmountMicros();
                        products.add(product);
                    }
                }
            }

            return products;
        }

        public final void queryTransactions(List<GPCGameItem> items) {

            List<IGGProduct> products = convertToProducts(items);

            // Falls back to the products held from an earlier load; this can be null if the holder
            // was never filled.
            if (products == null || products.size() == 0) {
                products = productsHolder.getProducts();
            }

            // With no listener, nothing is queried and started stays false.
            if (!started && listener != null) {

                started = true;

                final List<IGGProduct> finalProducts = products;
                transactionQuerier.query(new GPCTransactionQuerier.GPCQueryTransactionListener() {

                    @Override
                    public void onQueriedFinish(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
                        LogUtils.i(TAG, "query transactions finish");
                        // The querier's exception is not forwarded; the caller gets a none
                        // exception with the match result and the products used.
                        listener.onQueried(GPCException.noneException(), hasPurchasedProduct(purchases, finalProducts), finalProducts);
                    }
                });
            }
        }

        @Override
        public void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> gameItems) {
            LogUtils.i(TAG, "onPaymentItemsLoadFinished");
            // convert
            List<IGGProduct> products = convertToProducts(gameItems);
            // Stored before querying so the holder keeps the newest non-empty list; an empty
            // conversion leaves the previous list in place for the fallback in queryTransactions.
            storeProducts(products);
            // query
            queryTransactions(gameItems);
        }

        public final void storeProducts(List<IGGProduct> products) {
            if (products != null && products.size() > 0) {
                productsHolder.setProducts(products);
            }
        }

        /**
         * Compares each purchase SKU with each product id and returns on the first match, e.g.
         * product id 301 and SKU 301 give true. Null or empty orders or products give false, and
         * TextUtils.equals tolerates null ids.
         */
        public final boolean hasPurchasedProduct(List<GPCPaymentClientPurchase> orders, List<IGGProduct> products) {

            if (orders != null && orders.size() > 0 && products != null && products.size() > 0) {

                for (GPCPaymentClientPurchase repaymentOrder : orders) {

                    for (IGGProduct repaymentProduct : products) {

                        if (TextUtils.equals(repaymentProduct.id, repaymentOrder.getSku())) {
                            LogUtils.i(TAG, "find a order with same order id from orders.");
                            return true;
                        }
                    }
                }
            }

            return false;
        }

    }


}
