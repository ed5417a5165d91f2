/*
 * Every public entry point funnels into process, passing a handle type (Scheduler for the periodic
 * query, Processor otherwise) and an optional finish listener. process answers pending purchases
 * and already acknowledged subscriptions at once, claims the purchase's key, then submits it. The
 * gateway callback leads either to committed and then consumed, or to commitFailed. The processing
 * set and beConsumePurchases are shared by these callbacks and are only changed under the instance
 * lock. init must run before any processing, since process and its callbacks use the services,
 * consumer, acknowledgement, storage and listener it creates.
 */
package com.syvitia.sdk.payment.flow.processing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumeFinishListener;
import com.syvitia.sdk.payment.flow.purchase.IGGPurchaseAcknowledgement;
import com.syvitia.sdk.payment.flow.purchase.IGGPurchaseConsumer;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.service.PurchaseService;
import com.syvitia.sdk.payment.service.SubscriptionService;
import com.syvitia.sdk.payment.service.bean.IGGNotifySubscriptionResult;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;
import com.syvitia.sdk.payment.service.listener.IGGSubscriptionNotifiedListener;
import com.syvitia.sdk.payment.service.listener.SubmittalFinishedListener;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 交易处理: delivers the store's purchases. Each one is submitted to the payment gateway (in-app
 * items through PurchaseService, subscriptions through SubscriptionService) and, once the gateway
 * has accepted it, consumed (in-app) or acknowledged (subscription) at the store. A purchase stays
 * among the ones to be consumed until that last step succeeds, so a failed one is tried again when
 * the store reports it again.
 */
public class IGGPaymentTransactionsManager {

    private static final String TAG = "TransactionsManager";

    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;
    private String gameId;
    /**
     * Fallback user id, used when the order's cache holds none.
     */
    private String IGGID;
    private IGGPaymentPayload payload;
    /**
     * Receives every gateway and store outcome; it is set in init, so init must come first.
     */
    private IGGPaymentTransactionStateListener listener;
    private PurchaseService purchaseService;
    private SubscriptionService subscriptionService;
    private IGGPurchaseConsumer purchaseConsumer;
    private IGGPurchaseAcknowledgement purchaseAcknowledgement;
    private IGGPaymentStorage paymentStorage;

    // purchases handed in and not consumed yet
    private final List<IGGPaymentClientPurchase> beConsumePurchases = new ArrayList<>();
    // tokens of the purchases being processed now
    private final Set<String> processing = new HashSet<>();

    /**
     * Only stores its arguments; the collaborators are created in init, so nothing can be
     * processed before init has run.
     */
    public IGGPaymentTransactionsManager(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId, String IGGID) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.IGGID = IGGID;
    }

    public void init(IGGPaymentTransactionStateListener listener) {
        this.listener = listener;
        this.purchaseService = PaymentFactory.getPurchaseService();
        this.subscriptionService = PaymentFactory.getSubscriptionService();
        // Consumer and acknowledgement are built for this payment type and are released in
        // destory.
        this.purchaseConsumer = new IGGPurchaseConsumer(activity, paymentType);
        this.purchaseAcknowledgement = new IGGPurchaseAcknowledgement(activity, paymentType);
        this.paymentStorage = new IGGPaymentStorage(activity);
    }

    /**
     * The payload used for purchases whose order payload was not cached.
     */
    public void setPayload(IGGPaymentPayload payload) {
        this.payload = payload;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while callbacks add or remove
     * entries.
     */
    public synchronized List<IGGPaymentClientPurchase> getBeConsumePurchases() {
        return new ArrayList<>(beConsumePurchases);
    }

    /**
     * A purchase found by the periodic query.
     */
    public void processTransaction(IGGPaymentClientPurchase purchase) {
        // The handle type travels through to onCommitGatewayFail, onConsumeSuccess and
        // onConsumeFail, so the listener can tell a query result from a direct one.
        process(purchase, IGGPaymentTransactionHandleType.Scheduler, null);
    }

    /**
     * Each purchase is started on its own and reports through the listener; no combined result is
     * given.
     */
    public void processTransactions(List<IGGPaymentClientPurchase> purchases) {
        for (IGGPaymentClientPurchase purchase : purchases) {
            process(purchase, IGGPaymentTransactionHandleType.Processor, null);
        }
    }

    /**
     * Same as the overload below, without a finish listener.
     */
    public void processTransactionImmediately(IGGPaymentClientPurchase purchase) {
        process(purchase, IGGPaymentTransactionHandleType.Processor, null);
    }

    /**
     * consumeFinishListener hears at the end whether the purchase was delivered and consumed.
     */
    public void processTransactionImmediately(IGGPaymentClientPurchase purchase, IGGPaymentClientConsumeFinishListener consumeFinishListener) {
        process(purchase, IGGPaymentTransactionHandleType.Processor, consumeFinishListener);
    }

    /**
     * Releases only the consumer and acknowledgement; both are created in init, so init must have
     * run first.
     */
    public void destory() {
        LogUtils.d(TAG, "destory");
        purchaseConsumer.destroy();
        purchaseAcknowledgement.destroy();
    }

    private void process(final IGGPaymentClientPurchase purchase, final IGGPaymentTransactionHandleType by,
                         final IGGPaymentClientConsumeFinishListener consumeFinishListener) {
        // A pending purchase is not paid yet: the store reports it again once it is.
        if (purchase.isPending()) {
            LogUtils.i(TAG, "purchase is pending:" + purchase.getSku());
            // Reported as a failure so a waiting caller still gets an answer.
            notifyFinish(consumeFinishListener, IGGExceptionUtils.instantiatedIGGException("120307", "20"), false);
            return;
        }
        // An acknowledged subscription was delivered before; the store keeps reporting it while it
        // runs.
        if (TextUtils.equals(purchase.getItemType(), "subs") && purchase.isAcknowledged()) {
            // Reported as success without touching the gateway or the shared collections.
            notifyFinish(consumeFinishListener, IGGException.noneException(), true);
            return;
        }
        // The same key drives the duplicate check and the pending list; see keyOf.
        final String key = keyOf(purchase);
        synchronized (this) {
            // The same purchase may come from the purchase flow and from the query at once.
            if (!processing.add(key)) {
                LogUtils.i(TAG, "purchase is being processed:" + purchase.getSku());
                // The second caller is refused at once; the run already under way still reports
                // its own result.
                notifyFinish(consumeFinishListener, IGGExceptionUtils.instantiatedIGGException("120304", "10"), false);
                return;
            }
            // A purchase reported again after a failed attempt is already listed, so it is not
            // added twice and the first instance is kept.
            if (indexOf(key) < 0) {
                beConsumePurchases.add(purchase);
            }
        }

        // The order's user and payload as cached when the purchase flow delivered it.
        IGGPaymentStorage.PurchaseInfoCache info = paymentStorage.getIGGIDOfPurchaseInfo(purchase.getOrderId());
        // An empty or missing cached id falls back to the constructor's id, for example a cached
        // "" with constructor id "42" gives "42".
        final String iggId = info != null && !TextUtils.isEmpty(info.IGGID) ? info.IGGID : IGGID;
        // Without a cached payload a normal in-app payload is built from the chosen user and the
        // payload given to setPayload.
        String orderPayload = info != null && !TextUtils.isEmpty(info.payload) ? info.payload
                : IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.NORMAL, "", payload);
        LogUtils.d(TAG, "submit " + purchase.getSku() + " by " + by);

        // Subscriptions go to the subscription service with the raw store JSON and signature;
        // every other item type goes to the purchase service.
        if (TextUtils.equals(purchase.getItemType(), "subs")) {
            subscriptionService.notifySubscription(paymentType, iggId, gameId, purchase.getOriginalJson(),
                    purchase.getSignature(), purchase.getOrderId(), orderPayload, new IGGSubscriptionNotifiedListener() {
                        @Override
                        public void onResult(IGGException error, IGGNotifySubscriptionResult result, IGGRequestRetryProfile retryProfile) {
                            // Success needs no error, a result and its success flag; the gateway's
                            // user id wins when present, and the state is always REQUEST_ACK.
                            if (error.isNone() && result != null && result.isSuccess()) {
                                committed(purchase, TextUtils.isEmpty(result.IGGID) ? iggId : result.IGGID,
                                        IGGPaymentDeliveryState.REQUEST_ACK, by, consumeFinishListener);
                            } else {
                                // A missing retry profile means interval 0, so no new interval is
                                // stored.
                                commitFailed(purchase, by, retryProfile != null ? retryProfile.retryInterval : 0, consumeFinishListener);
                            }
                        }
                    });
        } else {
            // The purchase passed back by the service is not used; the original one is carried on.
            purchaseService.submit(submittalType(), purchase, gameId, iggId, orderPayload, new SubmittalFinishedListener() {
                @Override
                public void onIGGPurchaseSubmittalFinished(boolean result, IGGPaymentDeliveryState state, IGGPaymentClientPurchase submitted, int retryInterval) {
                    if (result) {
                        committed(purchase, iggId, state, by, consumeFinishListener);
                    } else {
                        commitFailed(purchase, by, retryInterval, consumeFinishListener);
                    }
                }
            });
        }
    }

    /**
     * The gateway's paths are per store; payment types without a client of their own use the Google
     * client (IGGPaymentClientProxy), so they are Google purchases.
     */
    private IGGSDKConstant.PaymentType submittalType() {
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG || paymentType == IGGSDKConstant.PaymentType.HUAWEI) {
            return paymentType;
        }
        return IGGSDKConstant.PaymentType.GOOGLE_PLAY;
    }

    private void committed(final IGGPaymentClientPurchase purchase, String iggId, IGGPaymentDeliveryState state,
                           final IGGPaymentTransactionHandleType by, final IGGPaymentClientConsumeFinishListener consumeFinishListener) {
        // The listener hears of gateway success before the store step, so it is told even if
        // consuming later fails.
        listener.onCommitGatewaySuccess(purchase, iggId, state);
        if (TextUtils.equals(purchase.getItemType(), "subs")) {
            // Subscriptions are acknowledged rather than consumed; both paths end in consumed with
            // the original purchase.
            purchaseAcknowledgement.acknowledgePurchase(purchase, purchase.getDeveloperPayload(),
                    new IGGPurchaseAcknowledgement.IGGAcknowledgePurchaseListener() {
                        @Override
                        public void onAcknowledgeFinished(boolean success) {
                            consumed(purchase, by, success, consumeFinishListener);
                        }
                    });
        } else {
            purchaseConsumer.consumePurchase(purchase, purchase.getDeveloperPayload(),
                    new IGGPurchaseConsumer.IGGConsumePurchaseListener() {
                        @Override
                        public void onConsumeFinished(IGGPaymentClientPurchase consumed, boolean success) {
                            consumed(purchase, by, success, consumeFinishListener);
                        }
                    });
        }
    }

    /**
     * The gateway's retry interval (seconds) is kept for the next start and handed to the flow,
     * which queries the purchases again at that interval.
     */
    private void commitFailed(IGGPaymentClientPurchase purchase, IGGPaymentTransactionHandleType by, int retryInterval,
                              IGGPaymentClientConsumeFinishListener consumeFinishListener) {
        LogUtils.w(TAG, "gateway refused " + purchase.getSku());
        synchronized (this) {
            // Only the in-progress mark is cleared; the purchase stays in beConsumePurchases, so a
            // later report of it is tried again.
            processing.remove(keyOf(purchase));
        }
        // An interval of zero or less is ignored, keeping the last stored one.
        if (retryInterval > 0) {
            paymentStorage.setRetryInterval(retryInterval);
            listener.onReceivedQueryInventoryTaskInterval(retryInterval);
        }
        listener.onCommitGatewayFail(by, purchase);
        // The failure code is the ordinal of IGG_GATEWAY written as a string.
        notifyFinish(consumeFinishListener, IGGException.exception(IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY.ordinal() + ""), false);
    }

    private void consumed(IGGPaymentClientPurchase purchase, IGGPaymentTransactionHandleType by, boolean success,
                          IGGPaymentClientConsumeFinishListener consumeFinishListener) {
        String key = keyOf(purchase);
        synchronized (this) {
            // The key is released on success and on failure alike, so the purchase can be
            // processed again.
            processing.remove(key);
            int index = indexOf(key);
            // Only a successful store step removes the entry; the index check covers a purchase no
            // longer listed.
            if (success && index >= 0) {
                beConsumePurchases.remove(index);
            }
        }
        if (success) {
            listener.onConsumeSuccess(by, purchase);
            // onSubItemHasCommited follows onConsumeSuccess only for subscriptions.
            if (TextUtils.equals(purchase.getItemType(), "subs")) {
                listener.onSubItemHasCommited();
            }
            notifyFinish(consumeFinishListener, IGGException.noneException(), true);
        } else {
            listener.onConsumeFail(by, purchase);
            notifyFinish(consumeFinishListener, IGGExceptionUtils.instantiatedIGGException("120308", "20"), false);
        }
    }

    private void notifyFinish(IGGPaymentClientConsumeFinishListener consumeFinishListener, IGGException e, boolean success) {
        // Only processTransactionImmediately with a listener passes one; every other path passes
        // null.
        if (consumeFinishListener != null) {
            consumeFinishListener.onFinish(e, success);
        }
    }

    /**
     * The store's token names a purchase; Samsung purchases have none and use their purchase id.
     */
    private static String keyOf(IGGPaymentClientPurchase purchase) {
        // A purchase with token "abc" keys on "abc"; with an empty or null token it keys on its
        // purchase id.
        return !TextUtils.isEmpty(purchase.getToken()) ? purchase.getToken() : purchase.getPurchaseId();
    }

    private int indexOf(String key) {
        // Linear search by key; every caller holds the instance lock while it runs.
        for (int i = 0; i < beConsumePurchases.size(); i++) {
            if (TextUtils.equals(keyOf(beConsumePurchases.get(i)), key)) {
                return i;
            }
        }
        return -1;
    }
}
