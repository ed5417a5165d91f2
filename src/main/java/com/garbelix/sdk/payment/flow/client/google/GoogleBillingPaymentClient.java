/*
 * Adapts Google Play Billing, driven through BillingManager, to IGPCPaymentClient. This object is
 * also the BillingManager's callback target for setup, purchase updates and consume completion.
 * init creates the manager, or reconnects it after a failed setup, and the setup callbacks move
 * initState and report to the latest init listener. A purchase flow marks purchaseState busy until
 * onPurchasesUpdated arrives. Consume requests are paired with their completions by purchase token
 * in two maps. Purchase and product-detail queries run an in-app query and then a subscription
 * query, merging both answers into one list for a single listener call.
 */
package com.garbelix.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.billing.BillingManager;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play client over the Billing Library, through BillingManager.
 */
public class GoogleBillingPaymentClient implements IGPCPaymentClient, BillingManager.BillingUpdatesListener {

    public static final String TAG = "GoogleBillingPaymentClient";

    /**
     * Handed to BillingManager when the first init creates it.
     */
    public Activity activity;
    /**
     * Null until the first accepted init, then kept and reused; later inits only restart its
     * connection.
     */
    public BillingManager billingManager;

    // initState: 1 = not started, 2 = setting up, 3 = ready, -1 = failed
    public int initState = 1;
    // purchaseState: 5 = idle, 4 = purchasing
    public int purchaseState = 5;
    /**
     * Replaced by every init that gets past the state check, so setup callbacks report only to the
     * most recent caller.
     */
    public PaymentClientInitializeListener initializeListener;
    /**
     * Listener of the latest accepted purchase flow; onPurchasesUpdated delivers its result here.
     */
    public PaymentClientPurchasedListener purchasedListener;
    /**
     * Keyed by purchase token. consume fills both maps and onConsumeFinished empties them for that
     * token. A second consume of the same token before the first finishes replaces the earlier
     * listener, so only the later one is told.
     */
    public final ConcurrentHashMap<String, GPCPaymentClientPurchase> consumingPurchases = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, PaymentClientConsumePurchaseListener> consumeListeners = new ConcurrentHashMap<>();

    /**
     * Does no billing work; nothing connects until init.
     */
    public GoogleBillingPaymentClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized on the same monitor as purchaseFlow. Trace: first init moves 1 to 2 and creates
     * the manager; if setup fails the state becomes -1; the next init moves -1 to 2 and takes the
     * else branch, because the manager already exists.
     */
    @Override
    public synchronized void init(GPCPaymentInitParams initParams, PaymentClientInitializeListener listener) {
        // A second init while setting up or ready is ignored; after a failure it sets up again.
        if (initState == 2 || initState == 3) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        // Set before any connection work starts, so an init arriving during setup hits the early
        // return above.
        initState = 2;
        initializeListener = listener;
        if (billingManager == null) {
            billingManager = new BillingManager(activity, this);
        } else {
            // The retry routes success and failure to the same callbacks the first-time setup
            // uses, so both paths end in the same state changes.
            billingManager.startConnection(new Runnable() {
                @Override
                public void run() {
                    onBillingClientSetupFinished();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    onBillingClientSetupFail();
                }
            });
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        // State 3 is what isAvailable requires.
        initState = 3;
        if (initializeListener != null) {
            initializeListener.onInitialized(GPCException.noneException());
        }
    }

    @Override
    public void onBillingClientSetupFail() {
        // -1 lets the next init pass the guard and reconnect.
        initState = -1;
        if (initializeListener != null) {
            initializeListener.onInitialized(GPCExceptionUtils.instantiatedException("120303", "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
        }
    }

    @Override
    public boolean isAvailable(String productId, boolean inAppProduct) {
        // productId is not consulted. If initState is not 3, this returns false without touching
        // billingManager. When ready, in-app products are always available, and subscriptions
        // depend on the manager's support check.
        return initState == 3 && (inAppProduct || billingManager.areSubscriptionsSupported2());
    }

    /**
     * Neither this method nor the BillingManager null check looks at initState, so a flow can
     * start while setup is still running.
     */
    @Override
    public synchronized void purchaseFlow(String productId, String productType, String sourceInfo, String developerPayload,
                                          GPCPaymentPurchaseParams purchaseParams, PaymentClientPurchasedListener listener) {
        // One flow at a time: a second one is refused on its own listener, the running one keeps
        // its listener.
        if (purchaseState == 4) {
            listener.onPurchased(GPCException.exception("-2"), null);
            return;
        }
        if (billingManager == null) {
            listener.onPurchased(GPCExceptionUtils.instantiatedException("120303", "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()), null);
            return;
        }
        // Marked busy before handing off to the store; only onPurchasesUpdated sets it back to 5.
        purchaseState = 4;
        purchasedListener = listener;
        // The old product id is taken from purchaseParams when present, and is null otherwise;
        // purchaseParams is also forwarded whole.
        billingManager.initiatePurchaseFlow(productId, productType,
                purchaseParams == null ? null : purchaseParams.getOldProductId(), purchaseParams, developerPayload);
    }

    /**
     * The end of a purchase flow: OK with the purchases, a cancel as "-3", any other response code
     * as itself.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, String debugMessage, List<GPCPaymentClientPurchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + responseCode + ", " + debugMessage);
        // Reset before the listener check, so even an update with no listener frees the next flow.
        purchaseState = 5;
        if (purchasedListener == null) {
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            purchasedListener.onPurchased(GPCException.noneException(), purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchasedListener.onPurchased(GPCException.exception("-3"), null);
        } else {
            // Other codes pass through as text; for example, response code 7 becomes exception
            // "7".
            purchasedListener.onPurchased(GPCException.exception(String.valueOf(responseCode)), null);
        }
    }

    /**
     * In-app purchases first, then subscriptions; the listener gets both together.
     */
    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        // Without a manager the caller is told synchronously with the same IAB_SETUP failure that
        // setup reports.
        if (billingManager == null) {
            listener.onQueryPurchasesFinished(GPCExceptionUtils.instantiatedException("120303", "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()), null);
            return;
        }
        billingManager.queryPurchases(BillingClient.ProductType.INAPP, new BillingManager.QueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(final List<GPCPaymentClientPurchase> inAppPurchases) {
                // The subscription query starts only after the in-app answer arrives, and the
                // listener is called once with both.
                billingManager.queryPurchases(BillingClient.ProductType.SUBS, new BillingManager.QueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> subsPurchases) {
                        // Copied into a new list so the in-app list itself is not extended. For
                        // example, 2 in-app purchases and 1 subscription give 3 entries, in-app
                        // first.
                        List<GPCPaymentClientPurchase> purchases = new ArrayList<>(inAppPurchases);
                        purchases.addAll(subsPurchases);
                        listener.onQueryPurchasesFinished(GPCException.noneException(), purchases);
                    }
                });
            }
        });
    }

    /**
     * In-app details first, then subscription details; a failed query of either reports the
     * store's response code.
     */
    @Override
    public void querySkuDetails(List<String> inAppSkuList, final List<String> subscriptionSkuList,
                                final PaymentClientQuerySkuDetailsResponseListener listener) {
        if (billingManager == null) {
            listener.onSkuDetailsResponse(GPCExceptionUtils.instantiatedException("120303", "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()), null);
            return;
        }
        billingManager.queryClientProductDetails(BillingClient.ProductType.INAPP, inAppSkuList, new BillingManager.PaymentClientProductDetailsResponseListener() {
            @Override
            public void onClientProductDetailsResponse(BillingResult billingResult, final List<GPCPaymentClientSkuDetails> inAppDetails) {
                // A null list is the failure signal; the subscription query is then skipped and
                // the in-app response code is reported.
                if (inAppDetails == null) {
                    listener.onSkuDetailsResponse(GPCException.exception(String.valueOf(billingResult.getResponseCode())), null);
                    return;
                }
                billingManager.queryClientProductDetails(BillingClient.ProductType.SUBS, subscriptionSkuList, new BillingManager.PaymentClientProductDetailsResponseListener() {
                    @Override
                    public void onClientProductDetailsResponse(BillingResult billingResult, List<GPCPaymentClientSkuDetails> subsDetails) {
                        if (subsDetails == null) {
                            listener.onSkuDetailsResponse(GPCException.exception(String.valueOf(billingResult.getResponseCode())), null);
                            return;
                        }
                        // Merged with in-app details first; for example, 3 in-app and 2
                        // subscription details give a list of 5.
                        List<GPCPaymentClientSkuDetails> details = new ArrayList<>(inAppDetails);
                        details.addAll(subsDetails);
                        listener.onSkuDetailsResponse(GPCException.noneException(), details);
                    }
                });
            }
        });
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String developerPayload, PaymentClientConsumePurchaseListener listener) {
        // The listener waits for onConsumeFinished of the purchase's token.
        consumingPurchases.put(purchase.getToken(), purchase);
        consumeListeners.put(purchase.getToken(), listener);
        // Both maps are filled before the call, so even an immediate completion finds its
        // listener.
        billingManager.consumePurchase(purchase.getToken(), developerPayload);
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Removing from both maps lets the token be consumed again. An unknown token gives a null
        // listener, and the completion is dropped.
        PaymentClientConsumePurchaseListener listener = consumeListeners.remove(token);
        GPCPaymentClientPurchase purchase = consumingPurchases.remove(token);
        if (listener != null) {
            // OK reports success; any other result is passed as its code, together with the
            // purchase stored at consume time.
            listener.onConsumeFinished(result == BillingClient.BillingResponseCode.OK
                    ? GPCException.noneException() : GPCException.exception(String.valueOf(result)), purchase);
        }
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String developerPayload, final PaymentClientAcknowledgePurchaseListener listener) {
        // A purchase already marked acknowledged succeeds at once without a store call.
        if (purchase.isAcknowledged()) {
            listener.onAcknowledgeFinished(GPCException.noneException());
            return;
        }
        billingManager.acknowledgePurchase2(purchase.getToken(), developerPayload, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // OK maps to success, and any other response code becomes an exception carrying
                // that code.
                listener.onAcknowledgeFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? GPCException.noneException() : GPCException.exception(String.valueOf(billingResult.getResponseCode())));
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Billing Library delivers results through onPurchasesUpdated, not activity results.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void destroy() {
        // A manager exists only if init ran; initState and purchaseState are left as they are.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }
}
