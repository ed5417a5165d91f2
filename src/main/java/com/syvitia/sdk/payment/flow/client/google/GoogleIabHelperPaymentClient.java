/*
 * Adapts the IabHelper in-app billing helper to the SDK's IIGGPaymentClient interface. init builds
 * a helper through a factory and waits for its setup callback. purchaseFlow launches a one-time or
 * subscription purchase whose result returns through onActivityResult and then
 * onIabPurchaseFinished. Purchase queries, consumption and SKU lookups go to helper objects
 * created on first use and then reused. Two int fields track setup and purchase progress so that a
 * second setup or an overlapping purchase is turned away. IabHelper purchase and SKU types are
 * converted to the SDK's own beans before they reach listeners, and destroy releases the helper
 * and every delegate that was created.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.trivialdrives.util.IabBroadcastReceiver;
import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGIabHelperFactory;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGPurchaseConsumer;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGPurchasesQuerier;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGSkuDetailsQuerier;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The client passes itself as the setup and purchase-finished listener, so IabHelper callbacks
 * land in onIabSetupFinished and onIabPurchaseFinished below.
 */
public class GoogleIabHelperPaymentClient
        implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener, IIGGPaymentClient {
    private static final String TAG = "GIHPaymentClient";

    private Activity activity;
    /**
     * Stays null until init runs, so onActivityResult returns false before then, and a purchase
     * launched with a null helper throws inside the try and is reported as error 120306.
     */
    private IabHelper iabHelper;

    // initState: 1 = not started, 2 = setting up, 3 = ready, -1 = failed
    private int initState = 1;
    // purchaseState: 5 = idle, 4 = purchasing, -2 = launch failed
    private int purchaseState = 5;
    /**
     * Replaced by each accepted purchaseFlow call; onPurchasesUpdated reports only to the most
     * recent one.
     */
    private IGGPaymentClientPurchasedListener purchasedListener;
    private IGGPaymentClientInitializeListener paymentClientInitializeListener;
    /**
     * This field and the next two are created lazily by their first query, consume or lookup call,
     * reused afterwards, and destroyed in destroy.
     */
    private IGGPurchasesQuerier purchasesQuerier;
    private IGGPurchaseConsumer purchaseConsumer;
    private IGGSkuDetailsQuerier skuDetailsQuerier;
    private IGGSDKConstant.PaymentType paymentType;

    public GoogleIabHelperPaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this.iabHelper = null;
        this.activity = activity;
        this.paymentType = paymentType;
    }

    @Override
    public synchronized void init(final IGGPaymentClientInitializeListener paymentClientInitializeListener) {
        // A repeat call while setup is running or finished is ignored without notifying the new
        // listener; states 1 and -1 fall through, so a failed setup can be retried.
        if (initState == 3 || initState == 2) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        // The state is marked before startSetup so that a state recorded by the setup callback is
        // not overwritten afterwards.
        initState = 2;
        this.paymentClientInitializeListener = paymentClientInitializeListener;
        try {
            iabHelper = IGGIabHelperFactory.create(activity, paymentType);
            iabHelper.startSetup(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error!", e);
            initState = -1;
            // A factory or startSetup exception is reported through the same listener path as a
            // failed setup result, with the IAB_SETUP failure code.
            onInitialized(exceptionForSetupIabHelper());
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.toString());
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.getMessage());
            // Setting -1 rather than leaving 2 lets init be called again after a failed setup.
            initState = -1;
            onInitialized(exceptionForSetupIabHelper());
        } else {
            initState = 3;
            onInitialized(IGGException.noneException());
        }
    }

    private IGGException exceptionForSetupIabHelper() {
        // Code "120303" with "10", tagged with the IAB_SETUP ordinal of the purchase failure type.
        return IGGExceptionUtils.instantiatedIGGException("120303", "10",
                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
    }

    /**
     * The listener is whatever init received, possibly null, so it is checked before use.
     */
    private void onInitialized(IGGException e) {
        if (paymentClientInitializeListener != null) {
            paymentClientInitializeListener.onInitialized(e);
        }
    }

    /**
     * The request code given to both launch methods, so that handleActivityResult can recognise
     * the returning result; 10001 + 43713 = 53714.
     */
    private static final int PURCHASE_QUEST_CODE = 10001 + 43713;

    @Override
    public synchronized void purchaseFlow(String productId, String productType, String accountId, String reserved,
                                          IGGPaymentClientPurchasedListener purchasedListener) {
        // An overlapping request is rejected to its own listener with "-2", and the stored
        // listener is not replaced, so the purchase in progress still reports to its original
        // caller.
        if (purchaseState == 4) {
            purchasedListener.onPurchased(IGGException.exception("-2"), null);
            return;
        }
        purchaseState = 4;
        // The listener is stored before the launch because the result arrives later through
        // onIabPurchaseFinished.
        this.purchasedListener = purchasedListener;

        try {
            Bundle options = new Bundle();
            // The account id travels to the helper inside the options bundle, alongside the
            // reserved payload.
            options.putString("accountId", accountId);
            // Only the exact type "subs" starts a subscription; any other value, null included,
            // starts a one-time purchase.
            if (TextUtils.equals("subs", productType)) {
                iabHelper.launchSubscriptionPurchaseFlow(activity, productId, PURCHASE_QUEST_CODE, this, reserved,
                        options);
            } else {
                iabHelper.launchPurchaseFlow(activity, productId, PURCHASE_QUEST_CODE, this, reserved, options);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            // onPurchasesUpdated immediately resets the state to 5, so -2 is visible only during
            // that callback.
            purchaseState = -2;
            onPurchasesUpdated(IGGExceptionUtils.instantiatedIGGException("120306", "10"), null);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isSuccess()) {
            List<Purchase> purchases = new ArrayList<>();
            // A successful result carries one purchase, which is wrapped in a list to match the
            // listener's list signature.
            purchases.add(info);
            onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchases));
        } else {
            if (!result.isSuccess() && result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                // Cancellation by the user is reported as "-3"; every other failure falls to "-1".
                onPurchasesUpdated(IGGException.exception("-3"), null);
            } else {
                onPurchasesUpdated(IGGException.exception("-1"), null);
            }
        }
    }

    /**
     * The listener runs before the state returns to idle, so a purchaseFlow started from inside a
     * success or cancel callback still sees state 4 and is rejected with "-2".
     */
    private void onPurchasesUpdated(IGGException iggException, List<IGGPaymentClientPurchase> purchases) {
        if (purchasedListener != null) {
            purchasedListener.onPurchased(iggException, purchases);
        }
        purchaseState = 5;
    }

    @Override
    public synchronized void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        if (purchasesQuerier == null) {
            purchasesQuerier = new IGGPurchasesQuerier(activity, paymentType);
        }
        purchasesQuerier.query(new IGGPurchasesQuerier.IGGQueryTransactionListener() {
            @Override
            public void onQueriedFinish(IGGException e, List<Purchase> purchaseList) {
                // A null purchase list reaches the listener as null, because convertPurchases
                // passes null through.
                listener.onQueryPurchasesFinished(IGGException.noneException(),
                        convertPurchases(purchaseList));
            }
        });
    }

    // IabHelper purchases need no acknowledgement, so this always succeeds.
    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase pcPurchase, String extraData,
                                    final IGGPaymentClientAcknowledgePurchaseListener listener) {
        listener.onAcknowledgeFinished(IGGException.noneException());
    }

    /**
     * Null in gives null out; a purchase whose conversion throws is logged and dropped, so three
     * inputs with one bad entry yield a list of two.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return null;
        }
        List<IGGPaymentClientPurchase> pcPurchases = new ArrayList<>();
        for (Purchase iabHelperPurchase : purchases) {
            try {
                pcPurchases.add(new IGGPaymentClientPurchase(iabHelperPurchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return pcPurchases;
    }

    @Override
    public synchronized void consume(IGGPaymentClientPurchase pcPurchase, String extraData,
                                     final IGGPaymentClientConsumePurchaseListener listener) {
        if (purchaseConsumer == null) {
            purchaseConsumer = new IGGPurchaseConsumer(activity, paymentType);
        }
        // When the bean cannot be turned back into an IabHelper purchase, the caller gets error
        // 120308 with "20" and its own unchanged purchase object.
        Purchase iabHelperPurchase = pcPurchase.createIabHelperPurchase();
        if (iabHelperPurchase != null) {
            purchaseConsumer.consume(iabHelperPurchase, new IGGPurchaseConsumer.IGGConsumePurchaseListener() {
                @Override
                public void onConsumeFinished(Purchase iabHelperPurchase, boolean isSuccessful) {
                    if (isSuccessful) {
                        // Both outcomes wrap the purchase handed back by the consumer's callback,
                        // not the caller's original object.
                        listener.onConsumeFinished(IGGException.noneException(),
                                new IGGPaymentClientPurchase(iabHelperPurchase));
                    } else {
                        listener.onConsumeFinished(IGGException.exception("-1"),
                                new IGGPaymentClientPurchase(iabHelperPurchase));
                    }
                }
            });
        } else {
            listener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120308", "20"), pcPurchase);
        }
    }

    @Override
    public synchronized void querySkuDetails(List<String> productIdList, List<String> productTypeList,
                                             final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        if (skuDetailsQuerier == null) {
            skuDetailsQuerier = new IGGSkuDetailsQuerier(activity, paymentType);
        }
        // The querier takes the product types first and the product ids second, the reverse of
        // this method's parameter order.
        skuDetailsQuerier.compose(productTypeList, productIdList,
                new IGGSkuDetailsQuerier.IGGPaymentCardsComposedListener() {
                    @Override
                    public void onPaymentCardsComposed(IGGException iggException, List<SkuDetails> skuDetails) {
                        listener.onSkuDetailsResponse(IGGException.noneException(), convertSkuDetails(skuDetails));
                    }
                });
    }

    /**
     * Unlike convertPurchases, a null input gives an empty list; entries that fail to convert are
     * logged and skipped.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> skuDetails) {
        List<IGGPaymentClientSkuDetails> pcSkuDetails = new ArrayList<>();
        if (skuDetails != null) {
            for (SkuDetails skuDetail : skuDetails) {
                try {
                    pcSkuDetails.add(new IGGPaymentClientSkuDetails(skuDetail));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return pcSkuDetails;
    }

    @Override
    public void destroy() {
        if (iabHelper != null) {
            // disposeWhenFinished lets an operation already in progress complete before the helper
            // releases its resources.
            iabHelper.disposeWhenFinished();
        }
        if (purchasesQuerier != null) {
            purchasesQuerier.destroy();
        }
        if (purchaseConsumer != null) {
            purchaseConsumer.destroy();
        }
        if (skuDetailsQuerier != null) {
            skuDetailsQuerier.destroy();
        }
        unregisterIabBroadcastReceiver();
    }

    private IabBroadcastReceiver iabBroadcastReceiver;

    private void unregisterIabBroadcastReceiver() {
        try {
            if (iabBroadcastReceiver != null) {
                // Unregistering goes through the context supplied by ModulesManager rather than
                // the activity; any failure is logged and swallowed so that destroy still returns
                // normally.
                ModulesManager.contextModule().getContext().unregisterReceiver(iabBroadcastReceiver);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterIabBroadcastReceiver!", e);
        }
    }

    @Override
    public boolean onActivityResult(int i, int i1, Intent intent) {
        if (iabHelper == null) {
            return false;
        } else {
            return iabHelper.handleActivityResult(i, i1, intent);
        }
    }
}
