/*
 * Bridges the payment-client interface to a legacy IabHelper for Google Play or Cafe Bazaar, as
 * chosen by the payment type given to the constructor. init must run first. It builds the helper
 * through GPCIabHelperFactory and starts setup, and onIabSetupFinished then moves initState to
 * ready or failed and tells the stored listener. A purchase flow sets purchaseState to purchasing
 * and launches the helper's flow. Its result enters through onActivityResult, which hands it to
 * the helper, which calls onIabPurchaseFinished, and notifyPurchased returns the state to idle.
 * Purchase queries, SKU queries and consumes go through iabhelper objects built on first use,
 * which destroy releases along with the helper.
 */
package com.garbelix.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.GPCIabHelperFactory;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.GPCPurchaseConsumer;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.GPCPurchasesQuerier;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.GPCSkuDetailsQuerier;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play (legacy) and Cafe Bazaar client over the IabHelper; the queries and the consume go
 * through the iabhelper queriers and consumer, each with its own helper.
 */
public class GoogleIabHelperPaymentClient implements IGPCPaymentClient, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    public static final String TAG = "GIHPaymentClient";

    /**
     * Request code of every purchase flow; onActivityResult hands results to the helper.
     */
    public static final int PURCHASE_REQUEST_CODE = 10001 + 43713;

    /**
     * The purchase flow launches from this activity, and the helper, queriers and consumer are all
     * built with it as their context.
     */
    public Activity activity;
    /**
     * Passed to the factory and to each querier or consumer, so all of them bind to the same
     * store.
     */
    public GPCSDKConstant.PaymentType paymentType;
    /**
     * Null until init runs. onActivityResult and destroy check for null, but purchaseFlow calls it
     * inside its try, so a purchase before init is reported as 120306.
     */
    public IabHelper iabHelper;
    // initState: 1 = not started, 2 = setting up, 3 = ready, -1 = failed
    public int initState = 1;
    // purchaseState: 5 = idle, 4 = purchasing
    public int purchaseState = 5;
    /**
     * Kept from init for the asynchronous setup callback; notifyInitialized skips the call when it
     * is null.
     */
    public PaymentClientInitializeListener initializeListener;
    /**
     * Listener of the current flow, replaced by each accepted purchaseFlow and reached only
     * through notifyPurchased.
     */
    public PaymentClientPurchasedListener purchasedListener;
    /**
     * Built by the first queryPurchases and reused by later calls.
     */
    public GPCPurchasesQuerier purchasesQuerier;
    /**
     * Built by the first consume and reused for every later one.
     */
    public GPCPurchaseConsumer purchaseConsumer;
    /**
     * Built by the first querySkuDetails and reused afterwards.
     */
    public GPCSkuDetailsQuerier skuDetailsQuerier;

    /**
     * Only stores its arguments; no store connection is made before init.
     */
    public GoogleIabHelperPaymentClient(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        this.activity = activity;
        this.paymentType = paymentType;
    }

    /**
     * A call while setup runs or after it succeeded (state 2 or 3) is only logged, and that
     * caller's listener never hears back. From state 1 or -1 setup starts again. If building or
     * starting the helper throws, state becomes -1 and the setup error is reported at once;
     * otherwise the answer comes later through onIabSetupFinished.
     */
    @Override
    public synchronized void init(GPCPaymentInitParams initParams, PaymentClientInitializeListener listener) {
        if (initState == 2 || initState == 3) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        // Marked as setting up before the helper is created, so that a repeated call is turned
        // away.
        initState = 2;
        initializeListener = listener;
        try {
            iabHelper = GPCIabHelperFactory.createIabHelper(activity, paymentType);
            iabHelper.startSetup(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error!", e);
            initState = -1;
            notifyInitialized(setupException());
        }
    }

    /**
     * Success makes isAvailable true. Failure leaves state -1, so a later init is allowed to try
     * again.
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            initState = 3;
            notifyInitialized(GPCException.noneException());
        } else {
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.getMessage());
            initState = -1;
            notifyInitialized(setupException());
        }
    }

    /**
     * Setup failures from init and from onIabSetupFinished share this error: code 120303, with the
     * ordinal of IAB_SETUP as the failure type.
     */
    public final GPCException setupException() {
        return GPCExceptionUtils.instantiatedException("120303", "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal());
    }

    public final void notifyInitialized(GPCException exception) {
        if (initializeListener != null) {
            initializeListener.onInitialized(exception);
        }
    }

    /**
     * Both arguments are ignored: every product counts as available once setup has succeeded.
     */
    @Override
    public boolean isAvailable(String productId, boolean inAppProduct) {
        return initState == 3;
    }

    /**
     * Only one flow runs at a time. While state 4 is set, the caller gets "-2" at once and the
     * running flow keeps its listener. sourceInfo reaches the helper in the options bundle under
     * accountId, and productType picks the subscription or in-app launch.
     */
    @Override
    public synchronized void purchaseFlow(String productId, String productType, String sourceInfo, String developerPayload,
                                          GPCPaymentPurchaseParams purchaseParams, PaymentClientPurchasedListener listener) {
        if (purchaseState == 4) {
            listener.onPurchased(GPCException.exception("-2"), null);
            return;
        }
        // Set before launching, so a second call during the flow is refused; only notifyPurchased
        // sets it back to 5.
        purchaseState = 4;
        purchasedListener = listener;
        try {
            Bundle options = new Bundle();
            options.putString("accountId", sourceInfo);
            // TextUtils.equals accepts a null productType, which then takes the in-app branch.
            if (TextUtils.equals(IabHelper.ITEM_TYPE_SUBS, productType)) {
                iabHelper.launchSubscriptionPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, this, developerPayload, options);
            } else {
                iabHelper.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, this, developerPayload, options);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            // A failed launch still goes through notifyPurchased, so the flow state returns to
            // idle.
            notifyPurchased(GPCExceptionUtils.instantiatedException("120306", "10"), null);
        }
    }

    /**
     * Only a verified purchase comes back as a success; a cancel is "-3", anything else "-1".
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isSuccess()) {
            // The single purchase is wrapped in a list so that it goes through the same conversion
            // as query results.
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(info);
            notifyPurchased(GPCException.noneException(), convertPurchases(purchases));
        } else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
            notifyPurchased(GPCException.exception("-3"), null);
        } else {
            notifyPurchased(GPCException.exception("-1"), null);
        }
    }

    /**
     * The state is reset before calling out, so the listener may start a new purchase from inside
     * its callback.
     */
    public final void notifyPurchased(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
        purchaseState = 5;
        if (purchasedListener != null) {
            purchasedListener.onPurchased(exception, purchases);
        }
    }

    @Override
    public synchronized void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        if (purchasesQuerier == null) {
            purchasesQuerier = new GPCPurchasesQuerier(activity, paymentType);
        }
        purchasesQuerier.query(new GPCPurchasesQuerier.GPCQueryTransactionListener() {
            @Override
            public void onQueriedFinish(GPCException exception, List<Purchase> purList) {
                listener.onQueryPurchasesFinished(GPCException.noneException(), convertPurchases(purList));
            }
        });
    }

    @Override
    public synchronized void querySkuDetails(List<String> inAppSkuList, List<String> subscriptionSkuList,
                                             final PaymentClientQuerySkuDetailsResponseListener listener) {
        if (skuDetailsQuerier == null) {
            skuDetailsQuerier = new GPCSkuDetailsQuerier(activity, paymentType);
        }
        skuDetailsQuerier.compose(inAppSkuList, subscriptionSkuList, new GPCSkuDetailsQuerier.GPCPaymentCardsComposedListener() {
            @Override
            public void onPaymentCardsComposed(GPCException exception, List<SkuDetails> cardList) {
                listener.onSkuDetailsResponse(GPCException.noneException(), convertSkuDetails(cardList));
            }
        });
    }

    @Override
    public synchronized void consume(final GPCPaymentClientPurchase purchase, String developerPayload,
                                     final PaymentClientConsumePurchaseListener listener) {
        if (purchaseConsumer == null) {
            purchaseConsumer = new GPCPurchaseConsumer(activity, paymentType);
        }
        Purchase iabPurchase;
        try {
            iabPurchase = new Purchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception e) {
            LogUtils.e(TAG, "consume", e);
            listener.onConsumeFinished(GPCExceptionUtils.instantiatedException("120308", "20"), purchase);
            return;
        }
        purchaseConsumer.consume(iabPurchase, new GPCPurchaseConsumer.GPCConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(Purchase consumed, boolean isSuccess) {
                listener.onConsumeFinished(isSuccess ? GPCException.noneException() : GPCException.exception("-1"), purchase);
            }
        });
    }

    /**
     * IabHelper purchases need no acknowledgement.
     */
    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerPayload, PaymentClientAcknowledgePurchaseListener listener) {
        listener.onAcknowledgeFinished(GPCException.noneException());
    }

    /**
     * A null list stays null; a purchase that cannot be read is dropped.
     */
    public final List<GPCPaymentClientPurchase> convertPurchases(List<Purchase> purchases) {
        // Each helper purchase becomes one client purchase, built from its item type, original
        // JSON and signature, in the same order.
        if (purchases == null) {
            return null;
        }
        List<GPCPaymentClientPurchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            result.add(new GPCPaymentClientPurchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature()));
        }
        return result;
    }

    /**
     * Unlike convertPurchases, a null list here yields an empty list rather than null.
     */
    public final List<GPCPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> skuDetailsList) {
        List<GPCPaymentClientSkuDetails> result = new ArrayList<>();
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                GPCPaymentClientSkuDetails details = new GPCPaymentClientSkuDetails();
                details.setItemType(skuDetails.getItemType());
                details.setSku(skuDetails.getSku());
                details.setType(skuDetails.getType());
                details.setPrice(skuDetails.getPrice());
                details.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                details.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                // The helper gives no price before discount, so the price stands for it.
                details.setOriginalPrice(skuDetails.getPrice());
                // Micros follow the same rule as the price above.
                details.setOriginalPriceAmountMicros(skuDetails.getPriceAmountMicros());
                details.setTitle(skuDetails.getTitle());
                details.setDescription(skuDetails.getDescription());
                details.setJson(skuDetails.getJson());
                result.add(details);
            }
        }
        return result;
    }

    /**
     * Returns false before init; otherwise it returns whatever the helper says about handling this
     * result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Releases the helper with disposeWhenFinished, then each querier or consumer that was built.
     */
    @Override
    public void destroy() {
        if (iabHelper != null) {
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
    }
}
