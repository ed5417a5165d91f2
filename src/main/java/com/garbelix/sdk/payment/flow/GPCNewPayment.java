/*
 * Drives one store's purchases through a chain of asynchronous callbacks. initialize builds the
 * storage, the services and the client proxy; onInitialized then marks the store available,
 * queries what the store still holds, and runs those purchases through processPurchases as
 * redeliveries before it reports preparing finished. pay, fraudPay and the subscribe methods lead
 * to payOrSubscribe when their checks allow it, and payOrSubscribe launches the store flow with
 * this object as listener, so onPurchased caches each order and runs the same chain.
 * processPurchase picks a payload with deliveryPayloadOf and sends the purchase to the gateway;
 * onDelivered or onNotDelivered then updates unfinishedPurchases, notifies the listeners and
 * starts the next purchase. The request fields payType, rmId, payload and currentGatewayPayload
 * hold only the latest request, and these later callbacks read them.
 */
package com.garbelix.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.PaymentItemsCache;
import com.garbelix.sdk.payment.PaymentStorage;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.client.GPCPaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.listener.GPCPurchaseRedeliveryListener;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.sdk.payment.service.bean.GPCCheckSubscriptionResult;
import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResult;
import com.garbelix.sdk.payment.service.bean.GPCSubscriptionReceiptData;
import com.garbelix.sdk.payment.service.listener.GPCCheckSubscriptionListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionAvailableListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionNotifiedListener;
import com.garbelix.sdk.payment.service.listener.SubmittalFinishedListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The purchase flow of one store: sets the store client up and delivers the purchases an earlier
 * session left undelivered, then buys items and subscriptions. A purchase the store reports paid
 * is sent to the gateway, which verifies it; only a purchase the gateway takes is delivered, then
 * acknowledged and (in-app items) consumed. A purchase the gateway refuses stays with the store,
 * unconsumed, and is tried again on the next start.
 */
public class GPCNewPayment implements PaymentClientInitializeListener, PaymentClientPurchasedListener {

    public static final String TAG = "GPCNewPayment";
    /**
     * These item type strings are compared against getItemType() and passed to purchaseFlow. Any
     * purchase whose type is not SUBS is handled as an in-app item everywhere below.
     */
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    public Activity activity;
    public GPCSDKConstant.PaymentType paymentType;
    public String gameId;
    public String userId;
    public PaymentItemsCache itemsCache;

    public IGPCPurchaseStateListener purchaseListener;
    public GPCPurchaseRedeliveryListener redeliveryListener;
    public GPCPaymentInitParams initParams;
    public GPCPaymentClientProxy paymentClient;
    public PaymentStorage paymentStorage;
    public PurchaseService purchaseService;
    public SubscriptionService subscriptionService;

    /**
     * Becomes true only after a successful store setup and false again on destroy. Every path that
     * starts a purchase reaches an isAvailable check before it goes to the store.
     */
    public final AtomicBoolean available = new AtomicBoolean(false);
    /**
     * Set by destroy and read only by onInitialized.
     */
    public boolean finalized = false;
    /**
     * A game whose users play several characters: a purchase is never delivered to a guessed
     * character, so one without the payload it was bought with waits.
     */
    public boolean gameSupportMultipleRoles = false;

    /**
     * These fields hold one request at a time and each new request overwrites them. pay and
     * fraudPay set payType and rmId; pay, subscribeTo and subscribeToDeprecated set payload.
     */
    public GPCSDKConstant.OrderType payType = GPCSDKConstant.OrderType.NORMAL;
    public String rmId = "";
    public IGGPaymentPayload payload;
    /**
     * Set by payOrSubscribe just before the store flow starts. cachePurchaseInfo stores it against
     * each order that onPurchased later reports, so it must still be the payload of that flow when
     * the store answers.
     */
    public String currentGatewayPayload;
    /**
     * Purchases the store holds that are not delivered yet (refused by the gateway, or pending
     * payment), by purchase token.
     */
    public final Map<String, GPCPaymentClientPurchase> unfinishedPurchases = new ConcurrentHashMap<>();

    /**
     * Only stores the arguments. The client, the storage and the services are created in
     * initialize.
     */
    public GPCNewPayment(Activity activity, GPCSDKConstant.PaymentType paymentType, String gameId, String userId, PaymentItemsCache itemsCache) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.userId = userId;
        this.itemsCache = itemsCache;
    }

    /**
     * Must come before any purchase; the listener hears onGPCPurchasePreparingFinished once the
     * store is set up and the undelivered purchases are handled.
     */
    public void initialize(GPCPaymentInitParams initParams, IGPCPurchaseStateListener listener) {
        this.initParams = initParams;
        this.purchaseListener = listener;
        // Holds the PurchaseInfo of each order by order id. deliveryPayloadOf reads it back.
        this.paymentStorage = new PaymentStorage(activity);
        this.purchaseService = PaymentFactory.getPurchaseService();
        this.subscriptionService = PaymentFactory.getSubscriptionService();
        // The proxy is chosen by paymentType. Because this object is passed as the listener, init
        // reports back through onInitialized.
        this.paymentClient = new GPCPaymentClientProxy(activity, paymentType);
        paymentClient.init(initParams, this);
    }

    /**
     * Called by the client proxy when init ends. On success it first redelivers whatever the store
     * still holds, and only then reports preparing finished.
     */
    @Override
    public void onInitialized(GPCException exception) {
        // A setup finishing after destroy is reported as failed and starts nothing.
        if (finalized) {
            notifyPreparingFinished(GPCExceptionUtils.instantiatedException("120309", "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
            return;
        }
        // A failed setup leaves available false, so every later purchase attempt fails with the
        // not-available error until a new initialize.
        if (exception.isOccurred()) {
            LogUtils.e(TAG, "setup failed:" + exception.getCode());
            notifyPreparingFinished(exception);
            return;
        }
        // The store is marked available before the held purchases are processed, so a purchase the
        // game starts during that redelivery is not refused as unavailable.
        available.set(true);
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
                LogUtils.i(TAG, "purchases to redeliver:" + (purchases == null ? 0 : purchases.size()));
                // The query's exception is not read. Whatever list comes back is redelivered with
                // redelivery true, and a null list counts as empty. Preparing finishes with a none
                // exception once the last purchase has been handled.
                processPurchases(purchases == null ? new ArrayList<GPCPaymentClientPurchase>() : purchases, 0, true, new Runnable() {
                    @Override
                    public void run() {
                        notifyPreparingFinished(GPCException.noneException());
                    }
                });
            }
        });
    }

    public void destroy() {
        LogUtils.d(TAG, "destroy.");
        // Clearing both listeners silences every later notify call, including those from store or
        // gateway requests still in flight. finalized matters only for a setup that completes
        // afterwards.
        finalized = true;
        purchaseListener = null;
        redeliveryListener = null;
        available.set(false);
        if (paymentClient != null) {
            paymentClient.destroy();
        }
    }

    public void pay(String itemId, IGGPaymentPayload payload) {
        this.payType = GPCSDKConstant.OrderType.NORMAL;
        this.rmId = "";
        this.payload = payload;
        // findItem may return null for an id that is not in the cache. Such an item is bought
        // directly, with no subscription check.
        GPCGameItem item = itemsCache.findItem(itemId);
        // A service item tied to a subscription is sold only while the user does not hold that
        // subscription.
        if (item != null && item.getCategory() == GPCGameItem.Category.SERVICE
                && item.getType() == GPCGameItem.Type.CONSUMABLE && item.getAssociatedSubscriptionItemId() != null) {
            // Only the associated subscription is checked with the gateway. The purchase itself
            // stays an in-app one, because subsItem is false.
            preSubscribe(itemId, String.valueOf(item.getAssociatedSubscriptionItemId()), false);
        } else {
            payOrSubscribe(itemId, false, null);
        }
    }

    /**
     * Buys the item as the repayment of the gateway's repay id, with the payload of the last pay.
     */
    public void fraudPay(String itemId, String rmId, IGGPaymentPayload payload) {
        // Only pay resets payType and rmId. Until the next pay, any in-app purchase keeps the
        // FRAUD_REPAY type and this repay id.
        this.payType = GPCSDKConstant.OrderType.FRAUD_REPAY;
        this.rmId = rmId;
        payOrSubscribe(itemId, false, null);
    }

    /**
     * Asks the gateway how the subscription may be bought, sending the receipts of the
     * subscriptions the user holds: a linked subscription it may be changed from is replaced, a
     * promotion offer is used, and a subscription the user already holds is not bought again.
     */
    public void subscribeTo(final String productId, IGGPaymentPayload payload) {
        this.payload = payload;
        if (!isAvailable()) {
            notifyStartingFailed(GPCExceptionUtils.instantiatedException("120303", "10"), productId, null);
            return;
        }
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
                final Map<String, GPCPaymentClientPurchase> ownedSubs = new HashMap<>();
                List<GPCSubscriptionReceiptData> receipts = new ArrayList<>();
                // A failed or empty query still goes on to the gateway check, with no receipts.
                if (purchases != null) {
                    for (GPCPaymentClientPurchase purchase : purchases) {
                        if (SUBS.equals(purchase.getItemType())) {
                            // ownedSubs maps each held subscription's sku to its purchase so that
                            // the gateway's linked product id can be resolved later. When two held
                            // purchases share a sku, the later one in the list wins.
                            ownedSubs.put(purchase.getSku(), purchase);
                            receipts.add(new GPCSubscriptionReceiptData(purchase.getOriginalJson()));
                        }
                    }
                }
                // The check carries the same subscription payload shape that payOrSubscribe sends
                // for a subscription, built from the payload field just set.
                subscriptionService.checkSubscription(userId, gameId, productId, receipts,
                        GPCGatewayPayload.generateSubItemPayload(userId, gameId, GPCNewPayment.this.payload),
                        new GPCCheckSubscriptionListener() {
                            @Override
                            public void onResult(GPCException exception, GPCCheckSubscriptionResult result) {
                                onSubscriptionChecked(productId, ownedSubs, exception, result);
                            }
                        });
            }
        });
    }

    public final void onSubscriptionChecked(String productId, Map<String, GPCPaymentClientPurchase> ownedSubs,
                                            GPCException exception, GPCCheckSubscriptionResult result) {
        // heldPayload is read before the error check so that a failure still passes a held
        // subscription, when the result has one, to the listener.
        GPCSubscriptionPayload heldPayload = result == null ? null : result.getSubscriptionPayload();
        if (exception.isOccurred()) {
            notifyStartingFailed(exception, productId, heldPayload);
            return;
        }
        // linked is set only when the gateway names a linked product and the store lists it among
        // the user's subscriptions. A linked id the store does not list gives null, and then no
        // change is possible.
        GPCPaymentClientPurchase linked = TextUtils.isEmpty(result.getLinkedProductId()) ? null : ownedSubs.get(result.getLinkedProductId());
        boolean change = result.isChangeable() && linked != null;
        // A held subscription stops the purchase unless it can be changed. Example: the gateway
        // reports a held payload and names linked product A, which the user owns, but changeable
        // is false; the listener is then told to keep paying for A. With no linked id, productId
        // is named instead.
        if (heldPayload != null && !change) {
            String heldProductId = TextUtils.isEmpty(result.getLinkedProductId()) ? productId : result.getLinkedProductId();
            notifyShouldMakeRecurringPaymentsInstead(itemsCache.findItem(productId), itemsCache.findItem(heldProductId), heldPayload);
            return;
        }
        GPCPaymentPurchaseParams params = new GPCPaymentPurchaseParams();
        params.setOfferToken(result.getPromotionToken());
        if (change) {
            // Type 1 makes the store replace the linked subscription. The proration mode stays at
            // -1, which keeps the store's default replacement.
            params.setType(1);
            params.setOldPurchaseToken(linked.getToken());
            params.setOldProductId(linked.getSku());
        }
        payOrSubscribe(productId, true, params);
    }

    /**
     * The earlier subscription flow: a subscription similar to one the user holds (same first
     * seven characters of ids longer than seven) is not bought, nor one the gateway says the user
     * holds.
     */
    public void subscribeToDeprecated(final String productId, IGGPaymentPayload payload) {
        this.payload = payload;
        if (!isAvailable()) {
            notifyStartingFailed(GPCExceptionUtils.instantiatedException("120303", "10"), productId, null);
            return;
        }
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
                // The first similar subscription in the store's list stops the flow. If none is
                // similar, the gateway decides in preSubscribe, with productId serving both as the
                // item and as the subscription to check.
                if (purchases != null) {
                    for (GPCPaymentClientPurchase purchase : purchases) {
                        if (isSimilarSubscription(productId, purchase)) {
                            notifyShouldMakeRecurringPaymentsInstead(itemsCache.findItem(productId), itemsCache.findItem(purchase.getSku()), null);
                            return;
                        }
                    }
                }
                preSubscribe(productId, productId, true);
            }
        });
    }

    /**
     * productId must not be null. Example: monthly_gold and monthly_silver share the prefix
     * "monthly" and count as similar. An id of seven characters or fewer never matches, and
     * neither does a purchase that is not a subscription or has no sku.
     */
    public final boolean isSimilarSubscription(String productId, GPCPaymentClientPurchase owned) {
        final int SUB_ID_LENGTH = 7;
        String ownedId = owned.getSku();
        return SUBS.equals(owned.getItemType()) && ownedId != null
                && ownedId.length() > SUB_ID_LENGTH && productId.length() > SUB_ID_LENGTH
                && TextUtils.equals(ownedId.substring(0, SUB_ID_LENGTH), productId.substring(0, SUB_ID_LENGTH));
    }

    /**
     * Buys the item only while the user does not hold the subscription: the gateway reports a held
     * one as "available" to the user.
     */
    public final void preSubscribe(final String itemId, String subscriptionId, final boolean subsItem) {
        subscriptionService.isSubscriptionAvailable(userId, gameId, subscriptionId, new GPCSubscriptionAvailableListener() {
            @Override
            public void onResult(GPCException exception, boolean held, IGGRequestRetryProfile retryProfile) {
                // Only a successful answer that the subscription is not held reaches
                // payOrSubscribe. A failed check and a held subscription both end in
                // onGPCPurchaseStartingFinished, each with its own code.
                if (exception.isOccurred()) {
                    notifyStartingFailed(GPCExceptionUtils.instantiatedException("120310", "10", 101), itemId, null);
                } else if (held) {
                    notifyStartingFailed(GPCExceptionUtils.instantiatedException("120305", "10", 101), itemId, null);
                } else {
                    payOrSubscribe(itemId, subsItem, null);
                }
            }
        });
    }

    /**
     * Starts the store's purchase flow. An in-app item the store already holds undelivered is not
     * bought again: a paid one is delivered now, a pending one is refused.
     */
    public final void payOrSubscribe(String itemId, boolean subsItem, GPCPaymentPurchaseParams purchaseParams) {
        if (!isAvailable()) {
            notifyStartingFailed(GPCExceptionUtils.instantiatedException("120303", "10"), itemId, null);
            return;
        }
        if (!subsItem) {
            // Only unfinished in-app purchases with the same sku are scanned. Subscriptions skip
            // the scan. The first match ends the method, so no new store flow is launched for that
            // sku.
            for (GPCPaymentClientPurchase purchase : unfinishedPurchases.values()) {
                if (!SUBS.equals(purchase.getItemType()) && TextUtils.equals(purchase.getSku(), itemId)) {
                    // A pending purchase is reported through the pending-purchase callback and
                    // nothing is launched. A paid one is delivered on its own with redelivery
                    // false, so its result goes to purchaseListener.
                    if (purchase.isPending()) {
                        if (purchaseListener != null) {
                            purchaseListener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(
                                    GPCExceptionUtils.instantiatedException("120304", "10"), itemId);
                        }
                    } else {
                        LogUtils.d(TAG, "deliver the undelivered purchase of " + itemId);
                        processPurchases(single(purchase), 0, false, null);
                    }
                    return;
                }
            }
        }
        try {
            // A subscription always gets a normal-order payload; payType and rmId affect only
            // in-app items.
            currentGatewayPayload = subsItem ? GPCGatewayPayload.generateSubItemPayload(userId, gameId, payload)
                    : GPCGatewayPayload.generateInAppItemPayload(userId, payType, rmId, payload);
            // The store gets an MD5 of the user id, not the id itself.
            String sourceInfo = new MD5().getMD5ofStr("IGXID:" + userId);
            // The store's answer arrives in onPurchased because this object is the listener.
            // purchaseParams is null on every path except the one from onSubscriptionChecked.
            paymentClient.purchaseFlow(itemId, subsItem ? SUBS : INAPP, sourceInfo, currentGatewayPayload, purchaseParams, this);
        } catch (Exception e) {
            // Any exception while the payload is built or the flow is launched is reported as a
            // failed purchase with no purchase attached.
            LogUtils.e(TAG, "Error launching purchase flow.", e);
            notifyFailed(GPCExceptionUtils.instantiatedException("120304", "10", 301), GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE, null);
        }
    }

    /**
     * Receives the store's answer to the flow launched in payOrSubscribe.
     */
    @Override
    public void onPurchased(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
        // Only the first purchase is reported to onGPCPurchaseSuccessFromPlatfrom, but every
        // purchase is cached and then delivered in list order.
        if (exception.isNone() && purchases != null && purchases.size() > 0) {
            if (purchaseListener != null) {
                purchaseListener.onGPCPurchaseSuccessFromPlatfrom(purchases.get(0));
            }
            for (GPCPaymentClientPurchase purchase : purchases) {
                cachePurchaseInfo(purchase);
            }
            processPurchases(purchases, 0, false, null);
        } else if (TextUtils.equals(exception.getCode(), "-3")) {
            notifyFailed(GPCException.noneException(), GPCPayment.GPCPurchaseFailureType.IAB_CANCELED, null);
        } else if (TextUtils.equals(exception.getCode(), "-4")) {
            notifyFailed(GPCExceptionUtils.instantiatedException("120913", "20"), GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE, null);
        } else {
            notifyFailed(GPCExceptionUtils.instantiatedException("120307", "20"), GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE, null);
        }
    }

    /**
     * Remembers who bought the purchase, for which character, so that a later session delivers it
     * to them.
     */
    public final void cachePurchaseInfo(GPCPaymentClientPurchase purchase) {
        // Records the current userId and the latest currentGatewayPayload under the order id.
        // deliveryPayloadOf later compares that user id to refuse another user's purchase.
        paymentStorage.cachePurchaseInfo(new PaymentStorage.PurchaseInfo(purchase.getOrderId(), userId, gameId, currentGatewayPayload));
    }

    /**
     * The gateway payload a purchase is delivered with: the one it was bought with; for a purchase
     * without one, a payload of the current character, unless the game has several. Null when the
     * purchase is not this user's to deliver.
     */
    public final String deliveryPayloadOf(GPCPaymentClientPurchase purchase) {
        PaymentStorage.PurchaseInfo info = paymentStorage.getPurchaseInfo(purchase.getOrderId());
        if (info != null) {
            // A stored empty user id matches any user; only a different, non-empty one marks the
            // purchase as someone else's. Example: stored u1 while the current user is u2 gives
            // null, and the purchase waits.
            if (!TextUtils.isEmpty(info.userId) && !TextUtils.equals(info.userId, userId)) {
                return null;
            }
            // The stored payload is returned as it is. If it is null, the purchase also waits.
            return info.payload;
        }
        if (gameSupportMultipleRoles) {
            return null;
        }
        // With no stored info, a fresh payload is built from the current payload field; when that
        // field is null, the game delegate's character is used. An in-app item is always a normal
        // order here.
        return SUBS.equals(purchase.getItemType()) ? GPCGatewayPayload.generateSubItemPayload(userId, gameId, payload)
                : GPCGatewayPayload.generateInAppItemPayload(userId, GPCSDKConstant.OrderType.NORMAL, "", payload);
    }

    /**
     * Delivers the purchases one after another, then runs {@code done}.
     */
    public final void processPurchases(final List<GPCPaymentClientPurchase> purchases, final int index,
                                       final boolean redelivery, final Runnable done) {
        // This recursion runs through callbacks. Each purchase's next runnable starts the
        // following index, so purchases are handled strictly one at a time. done runs once, after
        // the last purchase, or right away for an empty list.
        if (index >= purchases.size()) {
            if (done != null) {
                done.run();
            }
            return;
        }
        processPurchase(purchases.get(index), redelivery, new Runnable() {
            @Override
            public void run() {
                processPurchases(purchases, index + 1, redelivery, done);
            }
        });
    }

    /**
     * Decides for each purchase whether to skip it, park it or send it to the gateway. Every
     * branch ends by running next, either directly or from the gateway and store callbacks.
     */
    public final void processPurchase(final GPCPaymentClientPurchase purchase, final boolean redelivery, final Runnable next) {
        // A subscription is acknowledged only once the gateway has delivered it, so the store's
        // acknowledged subscriptions are done.
        if (SUBS.equals(purchase.getItemType()) && purchase.isAcknowledged()) {
            next.run();
            return;
        }
        final String deliveryPayload = deliveryPayloadOf(purchase);
        // A pending purchase is not paid yet, and one without a payload is not ours to deliver.
        if (purchase.isPending() || deliveryPayload == null) {
            LogUtils.i(TAG, "not delivered now:" + purchase.getSku() + ", pending:" + purchase.isPending());
            // keyOf makes a purchase seen again overwrite its entry rather than add a second one.
            unfinishedPurchases.put(keyOf(purchase), purchase);
            next.run();
            return;
        }
        if (SUBS.equals(purchase.getItemType())) {
            // A subscription goes to the subscription notify call with its raw JSON and signature.
            // An in-app item goes through purchaseService.submit with the whole purchase.
            subscriptionService.notifySubscription(paymentType, userId, gameId, purchase.getOriginalJson(), purchase.getSignature(),
                    purchase.getOrderId(), deliveryPayload, new GPCSubscriptionNotifiedListener() {
                        @Override
                        public void onResult(GPCException exception, GPCNotifySubscriptionResult result, IGGRequestRetryProfile retryProfile) {
                            // A null result, or one that is not a success, counts as refused
                            // whatever the exception says. From a success only userId is taken,
                            // and the delivery state stays unset.
                            if (result != null && result.isSuccess()) {
                                GPCPaymentGatewayResult gatewayResult = new GPCPaymentGatewayResult();
                                gatewayResult.setUserId(result.userId);
                                onDelivered(purchase, gatewayResult, deliveryPayload, redelivery, next);
                            } else {
                                onNotDelivered(exception, purchase, redelivery, next);
                            }
                        }
                    });
        } else {
            purchaseService.submit(paymentType, purchase, gameId, userId, deliveryPayload, new SubmittalFinishedListener() {
                @Override
                public void onPurchaseSubmittalFinished(GPCException exception, GPCPaymentClientPurchase submitted, GPCPaymentGatewayResult result) {
                    // Delivery needs both a none exception and a non-null result; if either is
                    // missing, the purchase counts as refused.
                    if (exception.isNone() && result != null) {
                        onDelivered(purchase, result, deliveryPayload, redelivery, next);
                    } else {
                        onNotDelivered(exception, purchase, redelivery, next);
                    }
                }
            });
        }
    }

    /**
     * The gateway took the purchase: it is acknowledged to the store, an in-app item is consumed
     * so it can be bought again, and then the delivery is reported.
     */
    public final void onDelivered(final GPCPaymentClientPurchase purchase, final GPCPaymentGatewayResult result,
                                  final String deliveryPayload, final boolean redelivery, final Runnable next) {
        // Removed first, so a later pay of the same sku no longer finds it among the unfinished
        // purchases.
        unfinishedPurchases.remove(keyOf(purchase));
        // findItem may return null when the sku is not among the loaded items.
        result.setItem(itemsCache.findItem(purchase.getSku()));
        // An acknowledge error is only logged. Consume and the delivered notice follow whatever
        // the acknowledge outcome, because the gateway has already taken the purchase.
        paymentClient.acknowledgePurchase(purchase, deliveryPayload, new PaymentClientAcknowledgePurchaseListener() {
            @Override
            public void onAcknowledgeFinished(GPCException exception) {
                LogUtils.d(TAG, "acknowledged " + purchase.getSku() + ":" + exception.getCode());
                if (SUBS.equals(purchase.getItemType())) {
                    notifyDelivered(purchase, result, redelivery);
                    next.run();
                    return;
                }
                // A consume error is also only logged, and the delivery is still reported.
                paymentClient.consume(purchase, deliveryPayload, new PaymentClientConsumePurchaseListener() {
                    @Override
                    public void onConsumeFinished(GPCException exception, GPCPaymentClientPurchase consumed) {
                        LogUtils.d(TAG, "consumed " + purchase.getSku() + ":" + exception.getCode());
                        notifyDelivered(purchase, result, redelivery);
                        next.run();
                    }
                });
            }
        });
    }

    /**
     * Runs when the gateway refuses a purchase or the request fails.
     */
    public final void onNotDelivered(GPCException exception, GPCPaymentClientPurchase purchase, boolean redelivery, Runnable next) {
        LogUtils.e(TAG, "gateway refused " + purchase.getSku() + ":" + exception.getCode());
        // Keeping a paid in-app purchase here lets payOrSubscribe deliver it on the next pay of
        // that sku rather than buy it again.
        unfinishedPurchases.put(keyOf(purchase), purchase);
        if (redelivery) {
            if (redeliveryListener != null) {
                // A refused redelivery reaches the redelivery listener with a null result. With no
                // redelivery listener set, it is only logged.
                redeliveryListener.onPurchaseRedelivered(exception, purchase, null);
            }
        } else {
            notifyFailed(exception, GPCPayment.GPCPurchaseFailureType.GPC_GATEWAY, purchase);
        }
        // next still runs, so one refusal does not stop the rest of the chain.
        next.run();
    }

    /**
     * A purchase of an earlier session goes to the redelivery listener when one is set.
     */
    public final void notifyDelivered(GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result, boolean redelivery) {
        // Without a redelivery listener, a redelivered purchase falls through to purchaseListener
        // like a new one.
        if (redelivery && redeliveryListener != null) {
            redeliveryListener.onPurchaseRedelivered(GPCException.noneException(), purchase, result);
            return;
        }
        if (purchaseListener != null) {
            purchaseListener.onGPCPurchaseFinished(GPCException.noneException(), purchase, result);
        }
    }

    /**
     * Each notify helper does nothing once destroy has cleared the listener.
     */
    public final void notifyFailed(GPCException exception, GPCPayment.GPCPurchaseFailureType failureType, GPCPaymentClientPurchase purchase) {
        if (purchaseListener != null) {
            purchaseListener.onGPCPurchaseFailed(exception, failureType, purchase);
        }
    }

    public final void notifyPreparingFinished(GPCException exception) {
        if (purchaseListener != null) {
            purchaseListener.onGPCPurchasePreparingFinished(exception);
        }
    }

    public final void notifyStartingFailed(GPCException exception, String itemId, GPCSubscriptionPayload subscriptionPayload) {
        if (purchaseListener != null) {
            // The listener receives null as the item when the id is not in the cache.
            purchaseListener.onGPCPurchaseStartingFinished(exception, itemsCache.findItem(itemId), subscriptionPayload);
        }
    }

    public final void notifyShouldMakeRecurringPaymentsInstead(GPCGameItem item, GPCGameItem subscription, GPCSubscriptionPayload subscriptionPayload) {
        if (purchaseListener != null) {
            purchaseListener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(item, subscription, subscriptionPayload);
        }
    }

    /**
     * Stores without a purchase token (Samsung) name the purchase by its purchase id.
     */
    public final String keyOf(GPCPaymentClientPurchase purchase) {
        return purchase.getToken() != null ? purchase.getToken() : String.valueOf(purchase.getPurchaseId());
    }

    /**
     * Wraps one purchase in a mutable list so that it can go through processPurchases.
     */
    public final List<GPCPaymentClientPurchase> single(GPCPaymentClientPurchase purchase) {
        List<GPCPaymentClientPurchase> list = new ArrayList<>();
        list.add(purchase);
        return list;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        // Before setup succeeds, or after destroy, the result is false without asking the client.
        return isAvailable() && paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        if (paymentClient != null) {
            paymentClient.onNewIntent(intent);
        }
    }

    public boolean isAvailable() {
        return available.get();
    }

    public GPCSDKConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserID() {
        return userId;
    }

    /**
     * Changes whose purchases deliveryPayloadOf accepts, and which user later payloads and stored
     * purchase info name.
     */
    public void setUserID(String userId) {
        this.userId = userId;
    }

    public void setGameSupportMultipleRoles(boolean gameSupportMultipleRoles) {
        this.gameSupportMultipleRoles = gameSupportMultipleRoles;
    }

    /**
     * Must be set before initialize completes for startup redeliveries to reach it. Until then,
     * delivered ones go to purchaseListener and refused ones are only logged. destroy clears it.
     */
    public void setRedeliveryListener(GPCPurchaseRedeliveryListener redeliveryListener) {
        this.redeliveryListener = redeliveryListener;
    }
}
