/*
 * Adapts a RuStore billing manager to the SDK's IGPCPaymentClient interface, so callers can
 * initialize, query products and purchases, start a purchase and acknowledge it. A purchase first
 * asks the payment service for an order serial, then passes the sku, game id, payload and serial
 * to the billing manager. The manager's asynchronous events return through BillingUpdatesForwarder
 * into onPurchasesUpdated, onConsumeFinished and the two setup callbacks, which report to
 * listeners held in fields. The integer fields clientState and purchaseState track whether setup
 * has run and whether a purchase is under way. Query, purchase and acknowledge calls fail with the
 * setup error until init has created the billing manager, so init must come first.
 */
package com.garbelix.sdk.payment.flow.client.rustore;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.channel.rustore.RuStoreBillingManager;
import com.garbelix.sdk.channel.rustore.RustoreProductInfo;
import com.garbelix.sdk.channel.rustore.RustorePurchaseInfo;
import com.garbelix.sdk.channel.rustore.RustorePurchaseResultInfo;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseParams;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.sdk.payment.listener.PaymentItemsOrdersSerialListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RuStore payment client
 *
 */
public class RustoreBillingPaymentClient implements IGPCPaymentClient {

    // Listener notified when initialization finishes
    private PaymentClientInitializeListener initializeListener;

    /**
     * Listener from the most recent accepted purchaseFlow call. notifyPurchased delivers every
     * purchase result to it, and each new accepted purchase replaces it, so an earlier caller
     * stops receiving events.
     */
    private PaymentClientPurchasedListener purchasedListener;

    /**
     * Taken from PaymentFactory; used here only to fetch the order serial that must exist before
     * the billing manager starts a purchase.
     */
    private PaymentService paymentService;

    // Client status, used to initialize successfully only once
    private int clientState = 1;

    // Purchase status, purchase again must wait for the previous purchase request to complete
    // This can avoid multiple purchases at the same time
    private int purchaseState = 5;

    // the products type
    private String productType = "inapp";

    // log tag
    private static final String LOG_TAG = "RuStoreBillingPaymentClient";

    /**
     * Activity this client was built for. createClient compares it by reference to decide whether
     * the cached instance can be reused, and init passes it to the billing manager factory.
     */
    private Activity activity;

    /**
     * Created on the first init call. While it is null, the query, purchase and acknowledge
     * methods fail at once with createSetupException.
     */
    private RuStoreBillingManager billingManager;

    /**
     * No billing manager is created here; it waits for init.
     */
    public RustoreBillingPaymentClient(Activity activity) {

        LogUtils.i(LOG_TAG, "RuStoreBillingPaymentClient：" + this);
        this.activity = activity;
        // Both maps are keyed by purchase token and are built here, before any billing callback
        // can reach onConsumeFinished.
        pendingPurchases = new ConcurrentHashMap<String, GPCPaymentClientPurchase>();
        consumeListeners = new ConcurrentHashMap<String, PaymentClientConsumePurchaseListener>();
        paymentService = PaymentFactory.getPaymentService();
    }

    /**
     * One cached client shared by every caller of createClient.
     */
    private static RustoreBillingPaymentClient instance;

    public static RustoreBillingPaymentClient createClient(Activity activity) {
        // The cached client is reused only for the identical Activity object. A different Activity
        // gets a fresh client with clientState 1 and no billing manager, so it needs its own init.
        if (null == instance || instance.activity != activity) {
            instance = new RustoreBillingPaymentClient(activity);
        }
        return instance;
    }

    @Override
    public synchronized void init(GPCPaymentInitParams initParams,
            PaymentClientInitializeListener initListener) {

        LogUtils.w(LOG_TAG, "rustore activity：" + (activity == null));
        // After the initialization is successful, connection need not be reinitialized again.
        // Initialize only once to facilitate callback monitoring.
        if (clientState == 3
                || clientState == 2) {
            // Reached while setup is running (2) or after it finished (3). The new listener gets a
            // success notification at once, even if setup is still running, and initializeListener
            // keeps the listener of the call that started setup.
            LogUtils.w(LOG_TAG, "Developer Error!");
            // Notify initialization complete
            notifyInitialized(initListener, GPCException.noneException());
            return;
        }

        // Marks setup as running before the manager is touched, so a second init during setup
        // takes the early return. The start state 1 and the failure state -1 both fall through,
        // which lets a failed setup be retried.
        clientState = 2;
        initializeListener = initListener;
        try {
            // The first init creates the manager with a forwarder that routes its events back to
            // this client. A retry after failure reuses that manager and calls initRuStoreBilling
            // on it instead.
            if (null == billingManager) {
                LogUtils.d(LOG_TAG, "create billingManager");
                billingManager = RuStoreBillingManagerFactory.create(activity,
                        new BillingUpdatesForwarder(this));
            } else {
                billingManager.initRuStoreBilling();
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "init error!", e);
            // Mark the client as failed
            clientState = -1;
            // Synchronous failure: state -1 allows a later init to retry, and the error carries
            // the same codes and IAB_SETUP ordinal as createSetupException.
            GPCException gpcException = GPCExceptionUtils.instantiatedException(
                    "120303",
                    "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal());
            notifyInitialized(initializeListener, gpcException);
        }
    }

    /**
     * Reached through BillingUpdatesForwarder when the manager reports setup success. State 3
     * makes later init calls succeed immediately, and the result goes to the listener saved by the
     * init call that started setup.
     */
    void onBillingClientSetupFinished() {
        clientState = 3;
        notifyInitialized(initializeListener, GPCException.noneException());
    }

    /**
     * Reached through the forwarder when the manager's setup fails. State -1 lets the next init
     * call retry by way of initRuStoreBilling on the existing manager.
     */
    void onBillingClientSetupFail() {
        clientState = -1;
        GPCException gpcException = GPCExceptionUtils.instantiatedException(
                "120303",
                "10",
                GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal());
        notifyInitialized(initializeListener, gpcException);
    }

    /**
     * Not supported by this client; always returns false.
     *
     * @param sku                The identifier of the commodity.
     * @param alreadyOwnerCheck Whether to verify if the product has been purchased.
     */
    //TODO not implement
    @Override
    public boolean isAvailable(String sku, boolean alreadyOwnerCheck) {
        return false;
    }

    /**
     * Start a payment process: requests an order serial from the server, then launches the RuStore purchase flow.
     *
     * @param sku                 Commodity logo
     * @param paymentType         Payment type
     * @param developerPayload    Developer payload sent with the order request and the purchase.
     * @param extraInfo           Extension information.
     * @param purchaseParams     Purchase parameters.
     * @param purchaseListener   Payment callback
     */
    @Override
    public synchronized void purchaseFlow(final String sku,
            final String paymentType, final String extraInfo,
            final String developerPayload, GPCPaymentPurchaseParams purchaseParams,
            PaymentClientPurchasedListener purchaseListener) {

        LogUtils.d(LOG_TAG, "purchaseFlow billingManager:" + billingManager + " this:" + this);
        // State 4 means a purchase is under way. A second request is rejected with code "-2" and
        // leaves purchasedListener alone, so the first purchase's results still reach its own
        // caller.
        if (purchaseState == 4) {
            purchaseListener.onPurchased(GPCException.exception("-2"), null);
            return;
        }

        if (null == billingManager) {
            purchaseListener.onPurchased(createSetupException(), null);
            return;
        }

        // Claims the purchase slot and stores the listener before the asynchronous order request,
        // so every later step that calls notifyPurchased reaches this caller.
        purchaseState = 4;
        productType = paymentType;
        purchasedListener = purchaseListener;

        try {
            // The user id comes from the current session and the game id from the configuration.
            // Together with sku and payload they form the order request, and any exception thrown
            // here lands in the catch below.
            String iggid = GPCSessionManager.sharedInstance().currentSession().getUserId();
            String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
            LogUtils.d(LOG_TAG, "gameid:"+ gameId);
            LogUtils.d(LOG_TAG, "iggid:"+iggid);
            LogUtils.d(LOG_TAG, "sku:"+sku);
            LogUtils.d(LOG_TAG, "developPayload:"+developerPayload);
            // The order serial arrives asynchronously, and only the serial decides the outcome. A
            // null or empty serial sets state -2 and reports "121101". Otherwise the manager
            // starts the purchase, and its result later comes through onPurchasesUpdated.
            paymentService.getRustoreOrder(iggid, gameId, sku, developerPayload,new PaymentItemsOrdersSerialListener() {
                @Override
                public void onPaymentItemsOrdersSerialFinished(GPCException exception, String orderSerial) {
                    if (TextUtils.isEmpty(orderSerial)) {
                        purchaseState = -2;
                        notifyPurchased(GPCExceptionUtils.instantiatedException("121101", "10"), null);
                    }else {
                        billingManager.initiatePurchaseFlow(sku,gameId,developerPayload,orderSerial);
                    }
                }
            });
        }catch (Exception e){
            // Catches only exceptions thrown while building or sending the order request, not ones
            // inside the later callback. State -2 is not 4, so the next purchaseFlow call is
            // accepted.
            LogUtils.e(LOG_TAG, "purchaseFlow", e);
            purchaseState = -2;
            GPCException gpcException = GPCExceptionUtils.instantiatedException(
                    "120306",
                    "10");
            notifyPurchased(gpcException, null);
        }
    }

    /**
     * 查询已经购买的商品
     */
    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener queryListener) {
        LogUtils.i(LOG_TAG, "queryPurchases billingManager:" + billingManager + " this:" + this);

        if (null == billingManager) {
            queryListener.onQueryPurchasesFinished(createSetupException(), null);
            return;
        }

        // Response code 0 means success, and the list goes through convertPurchases. Any other
        // code becomes an exception holding the code as a string and the manager's message,
        // delivered with a null list.
        billingManager.queryPurchases(new RuStoreBillingManager.QueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(int responseCode, String message, List<RustorePurchaseInfo> purchases) {

                if (0 == responseCode) {
                    queryListener.onQueryPurchasesFinished(GPCException.noneException(), convertPurchases(purchases));
                } else {
                    queryListener.onQueryPurchasesFinished(GPCException.exception(
                            responseCode + "", message, "", null), null);
                }
            }
        });
    }

    /**
     * Query product information from RuStore.
     *
     * @param inappSkuIdList In-app product ids to query.
     * @param subsSkuIdList  Subscription product ids to query.
     * @param queryListener callback
     */
    @Override
    public void querySkuDetails(
            List<String> inappSkuIdList,
            final List<String> subsSkuIdList,
            final PaymentClientQuerySkuDetailsResponseListener queryListener) {

        LogUtils.i(LOG_TAG, "querySkuDetails billingManager 2:" + billingManager);
        if (null == billingManager) {
            queryListener.onSkuDetailsResponse(createSetupException(), null);
            return;
        }

        // Both id lists are merged into the single list the manager takes. A null list is skipped,
        // so two nulls send an empty request.
        List<String> skuNames = new ArrayList<>();
        if (null != inappSkuIdList) {
            skuNames.addAll(inappSkuIdList);
        }

        if (null != subsSkuIdList) {
            skuNames.addAll(subsSkuIdList);
        }

        final List<GPCPaymentClientSkuDetails> skuDetails = new ArrayList<>();

        // Same convention as queryPurchases. For example, response 3 with a message yields
        // exception "3" with that message and a null list, while 0 yields the converted details.
        billingManager.querySkuDetailsAsync(skuNames, new RuStoreBillingManager.QueryProductsListener() {
            @Override
            public void onQueryProductsFinished(int responseCode, String message, List<RustoreProductInfo> products) {
                if (0 == responseCode) {
                    queryListener.onSkuDetailsResponse(GPCException.noneException(), convertSkuDetails(products));
                } else {
                    queryListener.onSkuDetailsResponse(
                            GPCException.exception(responseCode + "", message, "", null), null);
                }
            }
        });
    }

    /**
     * Acknowledging is done by consuming the purchase id, with the payload, through the manager. A
     * purchase already marked acknowledged completes at once with success and makes no manager
     * call.
     */
    @Override
    public void
    acknowledgePurchase(final GPCPaymentClientPurchase purchase, final String developerPayload,
            final PaymentClientAcknowledgePurchaseListener listener) {
        LogUtils.i(LOG_TAG, "acknowledgePurchase billingManager:" + billingManager + " this:" + this);
        if (null == billingManager) {
            GPCException gpcException = createSetupException();
            listener.onAcknowledgeFinished(gpcException);
            return;
        }

        LogUtils.d(LOG_TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.hashCode());
        LogUtils.d(LOG_TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase);
        LogUtils.d(LOG_TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.isAcknowledged());
        if (purchase.isAcknowledged()) {
            LogUtils.d(LOG_TAG, "acknowledge Purchase of isAcknowledged!!");
            listener.onAcknowledgeFinished(GPCException.noneException());
            return;
        }
        billingManager.consumeAsync(purchase.getPurchaseId(), developerPayload,
                new RuStoreBillingManager.ConsumePurchaseListener() {
            @Override
            public void onConsumePurchaseFinished(int code, String message) {
                // Consume code 0 means success. Any other code becomes an exception holding just
                // that code, for example 5 gives "5".
                if (code == 0) {
                    listener.onAcknowledgeFinished(GPCException.noneException());
                } else {
                    listener.onAcknowledgeFinished(GPCException.exception("" + code));
                }
            }
        });
    }
    /**
     * Consuming purchased items
     */
    @Override
    public synchronized void consume(final GPCPaymentClientPurchase purchase, final String developerPayload,
                                     PaymentClientConsumePurchaseListener paymentClientConsumePurchaseListener) {

        LogUtils.i(LOG_TAG, "consume billingManager:" + billingManager + " this:" + this);
        // Completes at once on the caller's thread with success and the same purchase object. The
        // billing manager is not called, and no entries are added to consumeListeners or
        // pendingPurchases.
        paymentClientConsumePurchaseListener.onConsumeFinished(GPCException.noneException(), purchase);
    }


    /**
     * remove ensures each token is answered at most once, and a token with no waiting listener is
     * ignored, including a repeated event. The purchase removed with it may be null if none was
     * stored for that token.
     */
    void onConsumeFinished(String purchaseToken, int result) {
        PaymentClientConsumePurchaseListener consumeListener = consumeListeners.remove(purchaseToken);
        if (null != consumeListener) {
            GPCPaymentClientPurchase purchase = pendingPurchases.remove(purchaseToken);
            if (result == 0) {
                consumeListener.onConsumeFinished(GPCException.noneException(), purchase);
            } else {
                consumeListener.onConsumeFinished(
                        GPCException.exception(String.valueOf(result)), purchase);
            }
        }
    }

    /**
     * Reached through the forwarder when a purchase flow ends. A non-null result leads to a lookup
     * of the full purchase by id before reporting; a null result reports resultCode as the error.
     * The purchase slot is freed as soon as this event arrives, without waiting for the lookup to
     * answer.
     */
    void onPurchasesUpdated(int resultCode, RustorePurchaseResultInfo purchaseResultInfo) {

        if (purchaseResultInfo != null) {
            LogUtils.d(LOG_TAG, "Purchase successful try to post to gpc");

            // Fetch the full purchase info and report it
            billingManager.getPurchaseInfoById(purchaseResultInfo.getPurchaseId(), new RuStoreBillingManager.QueryPurchasesListener() {
                @Override
                public void onQueryPurchasesFinished(int responseCode, String message, List<RustorePurchaseInfo> purchases) {
                    // convertPurchases skips entries that fail to convert, so a successful lookup
                    // can still report a shorter or empty list.
                    if (responseCode == 0) {
                        notifyPurchased(GPCException.noneException(),
                                convertPurchases(purchases));
                    } else {
                        GPCException gpcException = GPCException.exception(responseCode+"", message, "", null);
                        notifyPurchased(gpcException, null);
                    }
                }
            });

        } else {
            // No result info: the raw code becomes the error, for example code 1 gives exception
            // "1", with a null list.
            notifyPurchased(GPCException.exception(String.valueOf(resultCode)), null);
        }
        // Release the purchase state
        purchaseState = 5;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are not used by this client; purchase outcomes arrive through the
        // manager's callbacks.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Before init there is no manager, so the intent is only logged and dropped.
        if (null != billingManager) {
            billingManager.onNewIntent(intent);
        } else {
            LogUtils.w(LOG_TAG, "onNewIntent called but billingManager is null");
        }
    }

    @Override
    public void destroy() {
        // Only the manager is destroyed; the field, the state values and the cached instance are
        // left as they are.
        LogUtils.i(LOG_TAG, "destroy billingManager:" + billingManager + " this:" + this);
        // Release the billing manager
        if (null != billingManager) {
            billingManager.destroy();
        }
    }

    /**
     * Runs the listener synchronously on whichever thread raised the event. If no purchase has
     * started yet, the listener is null and the result is dropped.
     */
    private void notifyPurchased(final GPCException ex, final List<GPCPaymentClientPurchase> purchases) {
        if (null != purchasedListener) {
            LogUtils.d(LOG_TAG, "purchasedListener != null");
            purchasedListener.onPurchased(ex, purchases);
        }
    }

    /**
     * The listener runs as a task on NetworkExcutor rather than directly inside the caller. If
     * scheduling throws, it is called directly on the current thread, so the result is still
     * delivered.
     */
    private void notifyInitialized(final PaymentClientInitializeListener initializeListener,
            final GPCException exception) {
        try {
            NetworkExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (initializeListener != null) {
                        initializeListener.onInitialized(exception);
                    }
                }
            });
        } catch (Throwable t) {
            if (initializeListener != null) {
                initializeListener.onInitialized(exception);
            }
        }
    }

    /**
     * Shared setup-failure error tagged with the IAB_SETUP ordinal. Every method that finds no
     * billing manager returns it.
     */
    private GPCException createSetupException() {
        return GPCExceptionUtils.instantiatedException("120303",
                "10",
                GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal());
    }

    /**
     * Copies each product's fields and leaves the JSON empty. The original price fields are copied
     * from the price fields just set, so both always match. A product whose conversion throws is
     * logged and skipped so the rest still return, and null input gives an empty list rather than
     * null.
     */
    private List<GPCPaymentClientSkuDetails> convertSkuDetails(List<RustoreProductInfo> products) {

        List<GPCPaymentClientSkuDetails> result = new ArrayList<>();

        if (null == products) {
            return result;
        }

        for (RustoreProductInfo sku : products) {
            try {
                GPCPaymentClientSkuDetails skuDetail = new GPCPaymentClientSkuDetails();
                skuDetail.setSku(sku.getSku());
                skuDetail.setType(sku.getType());
                skuDetail.setTitle(sku.getTitle());
                skuDetail.setDescription(sku.getDescription());
                skuDetail.setJson("");
                skuDetail.setPrice(sku.getPrice());
                skuDetail.setPriceAmountMicros(sku.getPriceAmountMicros());
                skuDetail.setPriceCurrencyCode(sku.getPriceCurrencyCode());

                skuDetail.setOriginalPrice(skuDetail.getPrice());
                skuDetail.setOriginalPriceAmountMicros(skuDetail.getPriceAmountMicros());
                result.add(skuDetail);
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "Convert SkuDetails", e);
            }
        }
        return result;
    }

    /**
     * Wraps each manager purchase with the GPCPaymentClientPurchase constructor. An entry that
     * throws is logged and skipped, and null input yields an empty list, never null.
     */
    private List<GPCPaymentClientPurchase> convertPurchases(List<RustorePurchaseInfo> purchases) {
        List<GPCPaymentClientPurchase> list = new ArrayList<>();
        if (null == purchases) {
            return list;
        }
        for (RustorePurchaseInfo purchase : purchases) {
            try {
                LogUtils.d(LOG_TAG, "Purchase " + purchase.getPurchaseId() + " isAcknowledged:" + purchase.isAcknowledged());
                list.add(new GPCPaymentClientPurchase(purchase));
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "Convert Purchases", e);
            }
        }
        return list;
    }

    /**
     * Concurrent maps keyed by purchase token; onConsumeFinished reads and removes from both.
     */
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> pendingPurchases;
    private ConcurrentHashMap<String, PaymentClientConsumePurchaseListener> consumeListeners;


    /**
     * Holds an explicit reference to the client and forwards each manager event to the client
     * method of the same name. This keeps those handlers package-private instead of exposing them
     * as public interface methods on the client.
     */
    private static final class BillingUpdatesForwarder implements RuStoreBillingManager.BillingUpdatesListener {

        private final RustoreBillingPaymentClient client;

        BillingUpdatesForwarder(RustoreBillingPaymentClient client) {
            this.client = client;
        }

        @Override
        public void onPurchasesUpdated(int responseCode, RustorePurchaseResultInfo purchases) {
            client.onPurchasesUpdated(responseCode, purchases);
        }

        @Override
        public void onConsumeFinished(String purchaseToken, int result) {
            client.onConsumeFinished(purchaseToken, result);
        }

        @Override
        public void onBillingClientSetupFinished() {
            client.onBillingClientSetupFinished();
        }

        @Override
        public void onBillingClientSetupFail() {
            client.onBillingClientSetupFail();
        }
    }

}
