/*
 * Runs one Google Play repayment purchase at a time. initialize builds a payment client, an items
 * loading manager and a transaction querier around one shared PlatformHelper, then prepares the
 * client asynchronously. The preparation callback sets the prepared and available flags that
 * isAvailable checks. repay stores the chosen GPCRepaymentItem and starts a purchase, and the
 * IPurchaseStateListener callbacks turn each client outcome into an IRepaymentListener call that
 * carries the stored item. queryProducts loads payment items, keeps those of category 11 as
 * GPCProduct entries, and then queries transactions to report whether an existing purchase matches
 * one of them. destroy releases the helpers and resets the flags so initialize can run again.
 */
package com.garbelix.tsh.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.error.utils.ExceptionUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.ops.PaymentClient;
import com.garbelix.ops.PlatformHelper;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.tsh.pay.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.GPCPaymentGatewayResult;
import com.garbelix.tsh.pay.bean.GPCProduct;
import com.garbelix.tsh.pay.bean.GPCPurchaseFailureType;
import com.garbelix.tsh.pay.bean.GPCRepaymentItem;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.composing.PaymentItemsLoadingManager;
import com.garbelix.tsh.pay.flow.listener.ILoadItemsListener;
import com.garbelix.tsh.pay.flow.listener.IPurchaseStateListener;
import com.garbelix.tsh.pay.flow.listener.IQueryRepaymentProductsListener;
import com.garbelix.tsh.pay.flow.listener.IRepaymentListener;
import com.garbelix.tsh.pay.flow.purchase.TransactionQuerier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Repayment implements IRepayment, IPurchaseStateListener {

    public static final String TAG = "Repayment";

    /**
     * Claimed by compareAndSet in initialize and released when preparation reports back. While it
     * is set, a second initialize is refused and isAvailable returns false.
     */
    public AtomicBoolean initializing = new AtomicBoolean(false);

    /**
     * Receives every purchase outcome. It is set only by initialize, so repay and the purchase
     * callbacks need initialize to have run first.
     */
    public IRepaymentListener listener;

    /**
     * Its user id is read once in initialize as the purchase account. A proxy passed to
     * setRepaymentCompatProxy therefore only takes effect if it is set before initialize.
     */
    public RepaymentCompatProxy compatProxy = new RepaymentDefaultCompatProxy();

    /**
     * Built in initialize and handed to both the payment client and the items loading manager, so
     * the two share one helper.
     */
    public PlatformHelper platformHelper;

    public PaymentClient paymentClient;

    public PaymentItemsLoadingManager itemsLoadingManager;
    public TransactionQuerier transactionQuerier;

    /**
     * The item from the latest successful repay call, which every purchase callback reports. A new
     * repay replaces it, so only one purchase is tracked at a time.
     */
    public GPCRepaymentItem repaymentItem;
    /**
     * Set once preparation reports back, whether or not it succeeded. Because initialize returns
     * early while this is true, a failed preparation cannot be retried until destroy clears it.
     */
    public boolean prepared = false;
    /**
     * True only when the preparation callback reported no exception.
     */
    public boolean available = false;

    /**
     * All three must hold: preparation has finished, it succeeded, and no initialization is in
     * flight.
     */
    public final boolean isAvailable() {
        return available && !initializing.get() && prepared;
    }

    /**
     * Resets the flags so a later initialize is accepted. The listener and the last repayment item
     * are left as they are.
     */
    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        initializing = new AtomicBoolean(false);
        prepared = false;
        available = false;
        platformHelper = null;
        // Each helper is destroyed before its reference is cleared. The null checks let destroy
        // run before initialize or more than once.
        if (paymentClient != null) {
            paymentClient.destroy();
            paymentClient = null;
        }
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
            itemsLoadingManager = null;
        }
        if (transactionQuerier != null) {
            transactionQuerier.destroy();
            transactionQuerier = null;
        }
    }

    /**
     * Builds the helpers and starts preparation. It returns at once if preparation already
     * finished or if another initialize call is running.
     */
    @Override
    public void initialize(Activity activity, IRepaymentListener listener) {
        LogUtils.i(TAG, "initialize");
        if (prepared) {
            LogUtils.w(TAG, "Do not repeatedly call initialize !");
            return;
        }
        // The atomic compare-and-set lets only one concurrent caller proceed. The flag is released
        // in the preparation callback, not here.
        if (!initializing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
            return;
        }
        this.listener = listener;

        platformHelper = new PlatformHelper(PaymentType.GOOGLE_PLAY);

        // The same account id goes to both the payment client and the items loader.
        String purchaseAccount = compatProxy.getUserId();

        paymentClient = new PaymentClient(
                activity,
                PaymentType.GOOGLE_PLAY,
                CompatProxyManager.sharedInstance().getProxy().getGameId(),
                purchaseAccount,
                platformHelper
        );
        itemsLoadingManager = new PaymentItemsLoadingManager(activity,
                PaymentType.GOOGLE_PLAY,
                purchaseAccount,
                "android",
                platformHelper
        );
        transactionQuerier = new TransactionQuerier(activity, PaymentType.GOOGLE_PLAY);
        // Result arrives in onGPCPurchasePreparingFinished
        paymentClient.prepare(this);
    }

    /**
     * Forwards the result to the client built in initialize and returns its answer, so it must
     * only be called after initialize.
     */
    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogUtils.i(TAG, "onActivityResult:" + requestCode);
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses the listener call by failure type. GPC_GATEWAY goes to onGatewayFailed, while
     * IAB_CANCELED and every other type go to onTransactionPurchaseFailed, each with its own fixed
     * code. The incoming exception is only printed.
     */
    @Override
    public void onGPCPurchaseFailed(final GPCException exception, final GPCPurchaseFailureType failureType, final GPCPaymentClientPurchase purchase) {
        LogUtils.i(TAG, "onGPCPurchaseFailed");
        exception.printReadableUniqueCode();
        if (failureType == GPCPurchaseFailureType.GPC_GATEWAY) {
            listener.onGatewayFailed(ExceptionUtils.instantiatedException("220204", "10"), repaymentItem);
        } else if (failureType == GPCPurchaseFailureType.IAB_CANCELED) {
            listener.onTransactionPurchaseFailed(ExceptionUtils.instantiatedException("220203", "10"), repaymentItem);
        } else {
            listener.onTransactionPurchaseFailed(ExceptionUtils.instantiatedException("220202", "10"), repaymentItem);
        }
    }

    /**
     * A pending purchase of the same item is reported as a transaction failure with a distinct
     * code. The purchase token is not used.
     */
    @Override
    public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String purchaseToken) {
        LogUtils.i(TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
        listener.onTransactionPurchaseFailed(ExceptionUtils.instantiatedException("220205", "10"), repaymentItem);
    }

    /**
     * Reports success for the stored item with a none exception. The incoming exception is not
     * inspected, and the gateway result is only logged when it is present.
     */
    @Override
    public void onGPCPurchaseFinished(final GPCException exception, final GPCPaymentClientPurchase purchase, final GPCPaymentGatewayResult gpcPaymentGatewayResult) {
        LogUtils.i(TAG, "onGPCPurchaseFinished");
        if (gpcPaymentGatewayResult != null) {
            LogUtils.i(TAG, "GPCPaymentGatewayResult:" + gpcPaymentGatewayResult.deliveryState());
        }
        listener.onTransactionPurchaseFinished(GPCException.noneException(), repaymentItem);
    }

    /**
     * Finishes what initialize started. It marks preparation done and releases the initializing
     * flag, so isAvailable can become true only here and only on a none exception.
     */
    @Override
    public void onGPCPurchasePreparingFinished(final GPCException exception) {
        LogUtils.i(TAG, "onGPCPurchasePreparingFinished");
        prepared = true;
        initializing.set(false);
        if (exception.isNone()) {
            available = true;
        } else {
            available = false;
            exception.printReadableUniqueCode();
        }
    }

    /**
     * Passed on as a repayment failure with the same code that repay uses when the client is
     * unavailable.
     */
    @Override
    public void onGPCPurchaseStartingFinished(final GPCException exception) {
        LogUtils.i(TAG, "onGPCPurchaseStartingFinished");
        listener.onRepaymentFailed(ExceptionUtils.instantiatedException("220201", "10"), repaymentItem);
    }

    /**
     * Reported as purchased for the stored item. The platform purchase object is not forwarded.
     */
    @Override
    public void onGPCPurchaseSuccessFromPlatfrom(final GPCPaymentClientPurchase purchase) {
        LogUtils.i(TAG, "onGPCPurchaseSuccessFromPlatfrom");
        listener.onTransactionPurchasePurchased(GPCException.noneException(), repaymentItem);
    }

    @Override
    public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem item) {
    }

    /**
     * Uses the loader built in initialize, so initialize must have run. The listener given here is
     * separate from the one given to initialize, and it receives a single onQueried call.
     */
    @Override
    public void queryProducts(final IQueryRepaymentProductsListener listener) {
        LogUtils.i(TAG, "queryProducts");
        itemsLoadingManager.loadItems(new ProductQueryAdapter(transactionQuerier, listener));
    }

    /**
     * Requires isAvailable to be true. Otherwise it fails at once without starting a purchase.
     */
    @Override
    public void repay(GPCRepaymentItem item) {
        LogUtils.i(TAG, "repay");
        if (!isAvailable()) {
            LogUtils.i(TAG, "isAvailable false");
            // Reports the item passed in, not the stored one, because nothing has been stored yet.
            listener.onRepaymentFailed(ExceptionUtils.instantiatedException("220201", "10"), item);
            return;
        }
        listener.onTransactionPurchasePurchasing(GPCException.noneException(), item);
        // Stored before the purchase starts so that the asynchronous callbacks can report this
        // item.
        repaymentItem = item;
        paymentClient.purchase(item.id, null);
    }

    @Override
    public void setRepaymentCompatProxy(RepaymentCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * Chains the item load into a transaction query and merges both results into one onQueried
     * call.
     */
    public static class ProductQueryAdapter implements ILoadItemsListener {

        public TransactionQuerier querier;

        public IQueryRepaymentProductsListener listener;

        public ProductQueryAdapter(TransactionQuerier querier, IQueryRepaymentProductsListener listener) {
            this.querier = querier;
            this.listener = listener;
        }

        /**
         * On a load error the exception is passed through with false and an empty list, and no
         * transaction query runs.
         */
        @Override
        public void onPaymentItemsLoadFinished(GPCException exception, final List<GPCGameItem> items) {
            LogUtils.i(TAG, "onPaymentItemsLoadFinished");
            if (exception.isOccurred()) {
                listener.onQueried(exception, false, new ArrayList<GPCProduct>());
                return;
            }
            queryTransactions(items);
        }

        /**
         * Converts the items first so that the completion callback can match orders against the
         * same product list. With a null listener nothing is queried and no callback is made.
         */
        public final void queryTransactions(final List<GPCGameItem> items) {
            final List<GPCProduct> products = toGPCProducts(items);
            if (listener != null) {
                querier.query(new TransactionQuerier.GPCQueryTransactionListener() {
                    @Override
                    public void onQueriedFinish(GPCException exception, List<GPCPaymentClientPurchase> orders) {
                        LogUtils.i(TAG, "query transactions finish");
                        // The query exception is ignored, so onQueried always receives a none
                        // exception. Null or empty orders count as no match.
                        listener.onQueried(GPCException.noneException(), containsMatchingPurchase(orders, products), products);
                    }
                });
            }
        }

        /**
         * Returns true at the first order whose SKU equals any product id. Null or empty orders or
         * products give false. For example, order SKUs "7" and "9" against product ids "3" and "9"
         * return true when "9" meets "9".
         */
        public final boolean containsMatchingPurchase(List<GPCPaymentClientPurchase> orders, List<GPCProduct> products) {
            if (orders == null || orders.size() <= 0) {
                return false;
            }
            if (products != null && products.size() > 0) {
                for (GPCPaymentClientPurchase pchase : orders) {
                    for (GPCProduct p : products) {
                        if (TextUtils.equals(p.id, pchase.getSku())) {
                            LogUtils.i(TAG, "find a order with same order id from orders.");
                            return true;
                        } else {
                            continue;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Keeps only items whose category is 11 and copies prices from each item's purchase. Null
         * or empty input gives an empty list, never null.
         */
        public final List<GPCProduct> toGPCProducts(List<GPCGameItem> items) {
            List<GPCProduct> products = new ArrayList<>();
            if (items != null && items.size() > 0) {
                for (GPCGameItem ITEM : items) {
                    if (ITEM.getCategory() == 11) {
                        GPCProduct p = new GPCProduct();
                        // The numeric id becomes its decimal string, so id 42 becomes "42". This
                        // is the form containsMatchingPurchase compares with order SKUs.
                        p.id = String.valueOf(ITEM.getId());
                        p.price = ITEM.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        p.currencySymbol = "";
                        p.currencyCode = ITEM.getPurchase().getThirdPlatformPriceCurrencyCode();
                        p.priceAmountMicros = ITEM.getPurchase().getGooglePlayPriceAmountMicros();
                        products.add(p);
                    }
                }
            }
            return products;
        }
    }
}
