/*
 * Adapts the Google Play billing library to the SDK's payment client interface. init builds a
 * BillingManager, which reports back through this object's BillingUpdatesListener callbacks. Each
 * request (purchase, purchase query, acknowledge, consume, SKU details) is forwarded to that
 * manager, and its answer is turned into an IGGException plus converted purchases or details.
 * Every purchase handed to a caller first passes signature verification with the payment key read
 * in init, so init must run before the other calls. initState refuses a second running or finished
 * setup, purchaseState allows one purchase flow at a time, and consumes wait by purchase token
 * until the manager reports them.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.billing.BillingManager;
import com.syvitia.sdk.payment.flow.client.google.billing.PurchaseVerifier;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 结算库的支付客户端, over {@link BillingManager}. Purchases from Google Play are handed
 * on only when their signature verifies against the payment key of the configuration.
 */
public class GoogleBillingPaymentClient implements IIGGPaymentClient, BillingManager.BillingUpdatesListener {
    private static final String TAG = "GBPaymentClient";

    private Activity activity;
    private BillingManager billingManager;
    /**
     * Read from the configuration in init and given to the manager; convertPurchases verifies
     * every purchase against it.
     */
    private String publicKey;

    // initState: 1 = not started, 2 = setting up, 3 = ready, -1 = failed
    private int initState = 1;
    // purchaseState: 5 = idle, 4 = purchasing
    private int purchaseState = 5;
    /**
     * Remembered from purchaseFlow so that the purchases reported by onPurchasesUpdated are tagged
     * with the type of the flow that started them.
     */
    private String purchaseFlowType;
    private IGGPaymentClientInitializeListener paymentClientInitializeListener;
    /**
     * Listener of the latest flow; each new flow replaces it, and it is not cleared when the flow
     * ends.
     */
    private IGGPaymentClientPurchasedListener purchasedListener;

    // purchase token -> the consume calls waiting for its result
    private final Map<String, List<PendingConsume>> pendingConsumes = new HashMap<>();

    public GoogleBillingPaymentClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void init(IGGPaymentClientInitializeListener paymentClientInitializeListener) {
        // As in the IabHelper client, a failed setup may be retried, a running or finished one not.
        if (initState == 3 || initState == 2) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        // Marked as setting up before the manager is created, so a call that arrives before the
        // setup callback is refused.
        initState = 2;
        this.paymentClientInitializeListener = paymentClientInitializeListener;
        publicKey = IGGConfigurationManager.sharedInstance().configuration().getPaymentKey();
        // The manager connects at once and answers through onBillingClientSetupFinished/Fail.
        billingManager = new BillingManager(activity, publicKey, this);
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Reached through the manager's setup callback; the listener saved by init receives a none
        // exception.
        initState = 3;
        onInitialized(IGGException.noneException());
    }

    @Override
    public void onBillingClientSetupFail() {
        // Unlike 2 or 3, the value -1 lets init be called again.
        initState = -1;
        onInitialized(IGGExceptionUtils.instantiatedIGGException("120303", "10",
                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal()));
    }

    /**
     * Checked for null because the listener passed to init may be null.
     */
    private void onInitialized(IGGException e) {
        if (paymentClientInitializeListener != null) {
            paymentClientInitializeListener.onInitialized(e);
        }
    }

    /**
     * developerPayload goes to the manager as the order number, accountId (the order payload) as
     * the payload it takes the obfuscated ids from.
     */
    @Override
    public synchronized void purchaseFlow(String productId, String purchaseFlowType, String developerPayload,
                                          String accountId, IGGPaymentClientPurchasedListener purchasedListener) {
        // A second flow while one runs is answered at once with "-2" through its own listener,
        // leaving the running flow's listener and type untouched.
        if (purchaseState == 4) {
            purchasedListener.onPurchased(IGGException.exception("-2"), null);
            return;
        }
        // Set before launching; only onPurchasesUpdated sets it back to 5.
        purchaseState = 4;
        this.purchasedListener = purchasedListener;
        this.purchaseFlowType = purchaseFlowType;
        billingManager.launchPurchaseFlow(productId, purchaseFlowType, developerPayload, accountId);
    }

    /**
     * A purchase flow ends here: OK hands on the purchases whose signature verifies ("-1" when none
     * does), a user cancel is "-3", anything else "-1".
     */
    @Override
    public void onPurchasesUpdated(int result, List<Purchase> purchases) {
        IGGException e;
        List<IGGPaymentClientPurchase> verified = null;
        // Example: OK with two purchases, one of which fails verification, gives a none exception
        // and a one-item list; OK with a null list falls through to the last branch and gives
        // "-1".
        if (result == BillingClient.BillingResponseCode.OK && purchases != null) {
            verified = convertPurchases(purchaseFlowType, purchases);
            e = verified.isEmpty() ? IGGException.exception("-1") : IGGException.noneException();
        } else if (result == BillingClient.BillingResponseCode.USER_CANCELED) {
            e = IGGException.exception("-3");
        } else {
            e = IGGException.exception("-1");
        }
        if (purchasedListener != null) {
            // Purchases are passed only on success; on any error the listener receives null.
            purchasedListener.onPurchased(e, e.isNone() ? verified : null);
        }
        // Reset only after the listener returns, so a purchaseFlow started from inside the
        // callback on this thread still sees 4 and gets "-2".
        purchaseState = 5;
    }

    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        // The two lists are verified separately and joined with in-app purchases first; the
        // listener always gets a none exception, so a dropped purchase shows only as a missing
        // entry.
        billingManager.queryPurchases2(new BillingManager.QueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(List<Purchase> inapps, List<Purchase> subs) {
                List<IGGPaymentClientPurchase> purchases = convertPurchases("inapp", inapps);
                purchases.addAll(convertPurchases("subs", subs));
                listener.onQueryPurchasesFinished(IGGException.noneException(), purchases);
            }
        });
    }

    /**
     * Purchases whose signature does not verify are logged and dropped.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(String type, List<Purchase> purchases) {
        // Conversion errors are logged per purchase, so one bad entry does not stop the rest.
        List<IGGPaymentClientPurchase> pcPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (!isSignatureValid(purchase)) {
                LogUtils.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                continue;
            }
            try {
                pcPurchases.add(new IGGPaymentClientPurchase(type, purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return pcPurchases;
    }

    private boolean isSignatureValid(Purchase purchase) {
        try {
            // An unreadable key comes back from the verifier as IOException and counts as a bad
            // signature; missing data or a failed check returns false there.
            return PurchaseVerifier.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException e) {
            LogUtils.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload,
                                    final IGGPaymentClientAcknowledgePurchaseListener listener) {
        // Only the response code is read: OK gives a none exception, any other code gives "-1".
        billingManager.acknowledgePurchase(purchase.getToken(), developerPayload, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                listener.onAcknowledgeFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? IGGException.noneException() : IGGException.exception("-1"));
            }
        });
    }

    /**
     * The manager reports a consume only by its token (onConsumeFinished), so the calls wait here
     * under their token.
     */
    @Override
    public void consume(IGGPaymentClientPurchase purchase, String developerPayload,
                        IGGPaymentClientConsumePurchaseListener listener) {
        // Several calls for the same token share one list, so the single onConsumeFinished for
        // that token answers every one of them.
        synchronized (pendingConsumes) {
            List<PendingConsume> waiting = pendingConsumes.get(purchase.getToken());
            if (waiting == null) {
                waiting = new ArrayList<>();
                pendingConsumes.put(purchase.getToken(), waiting);
            }
            waiting.add(new PendingConsume(purchase, listener));
        }
        // The waiter is registered before the manager is asked, so a result that arrives quickly
        // still finds it.
        billingManager.consume(purchase.getToken(), developerPayload);
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        List<PendingConsume> waiting;
        synchronized (pendingConsumes) {
            // Taken out under the lock, and the listeners then run outside it, so no listener runs
            // while the map is locked.
            waiting = pendingConsumes.remove(token);
        }
        // A token with no waiters, such as a consume not started through this client, is ignored.
        if (waiting != null) {
            IGGException e = result == BillingClient.BillingResponseCode.OK
                    ? IGGException.noneException() : IGGException.exception("-1");
            for (PendingConsume pending : waiting) {
                pending.listener.onConsumeFinished(e, pending.purchase);
            }
        }
    }

    /**
     * In-app and subscription items are queried one after the other; the listener gets all the
     * details found, with no error.
     */
    @Override
    public void querySkuDetails(List<String> skuList, final List<String> subsSkuList,
                                final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        // Shared by both steps; the subscription step appends after the in-app details.
        final List<IGGPaymentClientSkuDetails> details = new ArrayList<>();
        querySkuDetails("inapp", skuList, details, new Runnable() {
            @Override
            public void run() {
                querySkuDetails("subs", subsSkuList, details, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResponse(IGGException.noneException(), details);
                    }
                });
            }
        });
    }

    private void querySkuDetails(final String type, List<String> skus, final List<IGGPaymentClientSkuDetails> details,
                                 final Runnable next) {
        // A null or empty list skips the call but still runs next, so the final listener is
        // reached even when there are no SKUs at all.
        if (skus == null || skus.isEmpty()) {
            next.run();
            return;
        }
        billingManager.querySkuDetails(type, skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The response code is not read: any list that comes back is added, and a null
                // list adds nothing.
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        try {
                            details.add(new IGGPaymentClientSkuDetails(type, skuDetails));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Convert SkuDetails", e);
                        }
                    }
                }
                next.run();
            }
        });
    }

    /**
     * The billing library does not use activity results.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void destroy() {
        // Null when init was never called.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    /**
     * Pairs a consume's listener with the purchase it reports back.
     */
    private static class PendingConsume {
        private final IGGPaymentClientPurchase purchase;
        private final IGGPaymentClientConsumePurchaseListener listener;

        PendingConsume(IGGPaymentClientPurchase purchase, IGGPaymentClientConsumePurchaseListener listener) {
            this.purchase = purchase;
            this.listener = listener;
        }
    }
}
