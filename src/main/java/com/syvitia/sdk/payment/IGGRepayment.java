/*
 * Runs a Google Play repayment purchase on top of the SDK's payment flow, item loader and
 * transaction querier, and passes their callbacks on to a single IIGGRepaymentListener. initialize
 * builds the three components with the IGG ID from the compat proxy and starts the payment flow
 * with this object as its listener. repay becomes usable only once onIGGPurchasePreparingFinished
 * arrives with success. repay stores its item in pendingItem, and the purchase callbacks report
 * against that stored item. queryProducts loads items, caches the repayment products in a shared
 * ProductHolder, then queries existing transactions and reports whether any of them matches a
 * product.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.flow.IGGNewPayment;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.purchase.IGGTransactionQuerier;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGRepayment implements IIGGRepayment,IIGGPurchaseStateListener {

    private static final String TAG = "IGGRepayment";

    /**
     * Consulted only inside initialize, so replacing it later does not change the components
     * already built.
     */
    private IGGRepaymentCompatProxy compatProxy = new IGGRepaymentDefaultCompatProxy();

    /**
     * Set by compareAndSet in initialize and cleared in onIGGPurchasePreparingFinished, so two
     * overlapping initialize calls cannot both proceed.
     */
    private AtomicBoolean initializing = new AtomicBoolean(false);

    /**
     * initialized means preparing has finished, whether or not it succeeded; ready is true only if
     * it finished with a none exception.
     */
    private boolean initialized = false;
    private boolean ready = false; // ready is false if failed to initialize

    private Activity activity;
    private IGGNewPayment paymentFlow;
    private IGGPaymentItemsLoadingManager itemsLoadingManager;
    private IGGTransactionQuerier transactionQuerier;
    private IIGGRepaymentListener repaymentListener;

    /**
     * A single slot: a repay made before the previous one's callbacks arrive overwrites it, and
     * those callbacks then report the newer item.
     */
    private IGGRepaymentItem pendingItem;

    /**
     * Shared with every RepaymentProductsLoader that queryProducts creates, so products cached by
     * one query act as the fallback for later ones.
     */
    private ProductHolder productHolder = new ProductHolder();


    /**
     * Takes effect only if called before initialize, because the proxy is read there.
     */
    @Override
    public void setRepaymentCompatProxy(IGGRepaymentCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * The initialized check runs before the compareAndSet, so a finished instance is turned away
     * without touching the flag. Completion is signalled through onIGGPurchasePreparingFinished,
     * not by this method returning.
     */
    @Override
    public void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener repaymentListener) {
        if (initialized) {
            LogUtils.w(TAG, "Do not repeatedly call initialize !");
            return;
        }

        if (!initializing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
            return;
        }

        this.activity = activity;
        String iggid = compatProxy.getIGGID();

        paymentFlow = new IGGNewPayment(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, IGGConfigurationManager
                .sharedInstance().configuration().getGameId(), iggid);
        itemsLoadingManager = new IGGPaymentItemsLoadingManager(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY,
                iggid, "android", true);
        transactionQuerier = new IGGTransactionQuerier(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        this.repaymentListener = repaymentListener;
        paymentFlow.initialize(this);
    }

    /**
     * Each component is null-checked, so this can run before initialize has built them.
     */
    @Override
    public void destroy() {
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
     * True only after preparing has succeeded and while no initialize is in progress.
     */
    private boolean isAvailable() {
        return ready && !initializing.get() && initialized;
    }

    /**
     * When unavailable, fails at once with 120701 and leaves pendingItem as it was. Otherwise it
     * reports purchasing first, then starts the flow with the item id as SKU and no payload.
     */
    @Override
    public void repay(IGGRepaymentItem item) {
        if (!isAvailable()) {
            repaymentListener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), item);
            return;
        }

        repaymentListener.onTransactionPurchasePurchasing(IGGException.noneException(), item);

        pendingItem = item;
        paymentFlow.pay(item.id, null);
    }

    /**
     * Each call makes a new loader, so the queryStarted guard applies per call while the product
     * cache is shared.
     */
    @Override
    public void queryProducts(IQueryRepaymentProductsListener listener) {
        itemsLoadingManager.loadItems(new RepaymentProductsLoader(transactionQuerier, productHolder, listener));
    }

    /**
     * Returns the payment flow's answer on whether this result belonged to it.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return paymentFlow.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ends initialization whatever the outcome. After a failure ready stays false, so repay keeps
     * failing, and initialize returns early because initialized is now true.
     */
    @Override
    public void onIGGPurchasePreparingFinished(IGGException exception) {
        initialized = true;
        initializing.set(false);
        if (exception.isNone()) {
            ready = true;
        } else {
            ready = false;
        }
    }

    /**
     * Reports failure with 120701 for pendingItem, whatever the passed exception holds.
     */
    @Override
    public void onIGGPurchaseStartingFinished(IGGException iggException) {
        repaymentListener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), pendingItem);
    }

    /**
     * Reports the finish for pendingItem with a none exception; the purchase and gateway result
     * are not passed on.
     */
    @Override
    public void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase iggPaymentClientPurchase, IGGPaymentGatewayResult iggPaymentGatewayResult) {
        repaymentListener.onTransactionPurchaseFinished(IGGException.noneException(), pendingItem);
    }

    /**
     * Gateway failures go to onGatewayFailed with 120702. IAB cancellation and every other type go
     * to onTransactionPurchaseFailed, with 120704 and 120703 respectively.
     */
    @Override
    public void onIGGPurchaseFailed(IGGException iggException, IGGPayment.IGGPurchaseFailureType iggPurchaseFailureType, IGGPaymentClientPurchase iggPaymentClientPurchase) {
        if (iggPurchaseFailureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
            repaymentListener.onGatewayFailed(IGGExceptionUtils.instantiatedIGGException("120702", "10"), pendingItem);

        } else if (iggPurchaseFailureType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
            repaymentListener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120704", "10"), pendingItem);

        } else {
            repaymentListener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120703", "10"), pendingItem);
        }
    }

    @Override
    public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase iggPaymentClientPurchase) {
        repaymentListener.onTransactionPurchasePurchased(IGGException.noneException(), pendingItem);
    }

    /**
     * Empty, so this notice is dropped.
     */
    @Override
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem iggGameItem) {
    }


    /**
     * Serves one queryProducts call: whichever item list arrives first, cached or freshly loaded,
     * triggers a single transaction query.
     */
    private static class RepaymentProductsLoader implements IIGGLoadItemsListener {
        private IGGTransactionQuerier transactionQuerier;
        private IQueryRepaymentProductsListener listener;
        private ProductHolder productHolder;

        /**
         * Set as the query starts, so a second item callback neither queries again nor notifies
         * the listener twice.
         */
        private boolean queryStarted = false;

        public RepaymentProductsLoader(IGGTransactionQuerier transactionQuerier, ProductHolder productHolder,
                                       IQueryRepaymentProductsListener listener) {
            this.transactionQuerier = transactionQuerier;
            this.listener = listener;
            this.productHolder = productHolder;
        }

        /**
         * Caches before querying, so the fallback in queryTransactions can already see these
         * products.
         */
        @Override
        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items) {
            List<IGGProduct> products = toProducts(items);

            cacheProducts(products);

            queryTransactions(items);
        }

        @Override
        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> cachedItems) {
            queryTransactions(cachedItems);
        }

        private void queryTransactions(List<IGGGameItem> items) {
            List<IGGProduct> products = toProducts(items);
            // If the items hold no repayment products, falls back to an earlier cache, which stays
            // null until some load has cached one.
            if (products == null || products.size() == 0) products = productHolder.getProducts();

            // With a null listener no query is made.
            if (!queryStarted && listener != null) {
                queryStarted = true;
                final List<IGGProduct> productList = products;
                transactionQuerier.queryTransactions(new IGGTransactionQuerier.IGGQueryTransactionListener() {
                    @Override
                    public void onQueriedFinish(com.syvitia.sdk.error.IGGException exception, List<IGGPaymentClientPurchase> orders) {
                        LogUtils.i(TAG, "query transactions finish");
                        // Passes a none exception whatever the querier reported, together with the
                        // product list chosen above.
                        listener.onQueried(IGGException.noneException(), hasMatchingOrder(orders, productList), productList);
                    }
                });
            }
        }

        /**
         * Compares every product id with every order SKU and stops at the first match; product id
         * "42" and an order with SKU "42" give true. Null or empty lists give false.
         */
        private boolean hasMatchingOrder(List<IGGPaymentClientPurchase> orders, List<IGGProduct> products) {
            if (orders != null && orders.size() > 0) {
                if (products != null && products.size() > 0) {
                    for (IGGPaymentClientPurchase order : orders) {
                        for (IGGProduct product : products) {
                            if (TextUtils.equals(product.id, order.getSku())) {
                                LogUtils.i(TAG, "find a order with same order id from orders.");
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Empty lists are skipped, so an empty load never wipes an earlier cache.
         */
        private void cacheProducts(List<IGGProduct> products) {
            if (products != null && products.size() > 0) {
                productHolder.setProducts(products);
            }
        }

        /**
         * Keeps only items in category 11, so categories 11, 3, 11 give two products. The id
         * becomes a string, the currency symbol is left empty, and an empty list is returned
         * rather than null.
         */
        private List<IGGProduct> toProducts(List<IGGGameItem> items) {
            List<IGGProduct> products = new ArrayList<>();
            if (items != null && items.size() > 0) {
                for (IGGGameItem item : items) {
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
    }

    /**
     * A mutable box that lets the outer instance and its loaders share one product list.
     */
    private static class ProductHolder {
        private List<IGGProduct> products;

        public void setProducts(List<IGGProduct> products) {
            this.products = products;
        }

        public List<IGGProduct> getProducts() {
            return products;
        }
    }
}
