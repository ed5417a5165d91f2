/*
 * Runs in-app purchases and subscriptions for one game account on a platform billing client, and
 * passes their outcomes on to a single purchase-state listener. initialize stores the listener,
 * builds the querier, storage and subscription service, and starts the client proxy. Only a
 * successful onInitialized makes the object available and creates the transactions manager. It
 * then starts a one-time transaction query for SAMSUNG, or a periodic purchase scheduler for other
 * platforms. pay, fraudPay and subscribeTo pass through optional subscription checks into
 * payOrSubscribe, and platform results come back through onPurchased, are cached to storage and
 * handed to the manager. currentPurchaseingItem is shared by the purchase flow and the scheduler
 * so that the scheduler skips the item being bought, and destroy clears the listener so later
 * callbacks are dropped.
 */
package com.syvitia.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.syvitia.sdk.IGGSDKConstant.OrderType;
import com.syvitia.sdk.IGGSDKConstant.PaymentType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPayment.IGGPurchaseFailureType;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.cache.IGGPaymentItemsCacheManager;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumeFinishListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.listener.IGGSubscriptionStateListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.processing.IGGPaymentTransactionHandleType;
import com.syvitia.sdk.payment.flow.processing.IGGPaymentTransactionStateListener;
import com.syvitia.sdk.payment.flow.processing.IGGPaymentTransactionsManager;
import com.syvitia.sdk.payment.flow.purchase.IGGQueryPurchasesScheduler;
import com.syvitia.sdk.payment.flow.purchase.IGGQueryPurchasesScheduler.IGGQueryPurchasesScheduleResultListener;
import com.syvitia.sdk.payment.flow.purchase.IGGTransactionQuerier;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.service.SubscriptionGatewayServiceAGImpl;
import com.syvitia.sdk.payment.service.SubscriptionService;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;
import com.syvitia.sdk.payment.service.listener.IGGSubscriptionAvailableListener;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage.PurchaseInfoCache;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.IGGSDKTask.IGGSDKTaskResultListener;
import com.syvitia.util.IGGSDKTask.IGGSDKTaskRunnable;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for the client proxy, the transactions manager and the scheduler, and
 * re-raises the IIGGPurchaseStateListener events to purchaseListener.
 */
public class IGGNewPayment implements IGGPaymentClientInitializeListener,
        IGGPaymentClientPurchasedListener,
        IIGGPurchaseStateListener,
        IGGPaymentTransactionStateListener,
        IGGQueryPurchasesScheduleResultListener {

    private static final String TAG = "IGGPaymentNew";


    /**
     * Created only in a successful onInitialized, so it is null before that; payOrSubscribe relies
     * on the isAvailable guard before touching it.
     */
    private IGGPaymentTransactionsManager manager;
    private IIGGPurchaseStateListener purchaseListener;
    private PaymentType paymentType;
    private Activity activity;
    private String gameId;
    private String IGGID;
    /**
     * Becomes true only after a successful client initialization and false again in destroy; it
     * gates purchases, teardown of the manager and scheduler, and activity-result forwarding.
     */
    private AtomicBoolean isAvailable = new AtomicBoolean(false);
    private IGGPaymentClientProxy paymentClient;
    /**
     * Set by destroy so that an initialization result arriving afterwards reports a preparing
     * failure instead of building the manager.
     */
    private boolean isFinalize = false;
    /**
     * Either "subs" or "inapp", chosen in payOrSubscribe and passed to the client's purchase flow.
     */
    private String currentBillingType;
    private IGGSDKTask task = new IGGSDKTask();
    private IGGQueryPurchasesScheduler queryPurchasesSchedule;
    private IGGPaymentItemsCacheManager cacheManager = new IGGPaymentItemsCacheManager();
    /**
     * Sku of the purchase currently in flight, or empty when there is none; set just before
     * purchaseFlow and cleared by the finished and failed callbacks.
     */
    private String currentPurchaseingItem = "";
    /**
     * NORMAL with an empty rmId when set by pay, FRAUD_REPAY with the caller's rmId when set by
     * fraudPay; subscribeTo leaves both unchanged, and both feed the in-app payload and the cached
     * purchase info.
     */
    private OrderType payType;
    private String rmId;
    private IGGPaymentStorage paymentStorage;
    /**
     * Caller's pass-through payload, used when building gateway payloads and the cached purchase
     * info.
     */
    private IGGPaymentPayload payload;
    private SubscriptionService subscriptionService;
    private IGGTransactionQuerier transactionQuerier;

    public IGGNewPayment(Activity activity, PaymentType paymentType, String gameId, String IGGID) {
        this.gameId = gameId;
        this.IGGID = IGGID;
        this.paymentType = paymentType;
        this.activity = activity;
    }

    /**
     * Must be called before any purchase call or destroy, because transactionQuerier and
     * paymentStorage are created only here; the listener is stored before the client starts so the
     * initialization result can be reported.
     */
    public void initialize(IIGGPurchaseStateListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        this.transactionQuerier = new IGGTransactionQuerier(activity, paymentType);
        this.paymentStorage = new IGGPaymentStorage(activity);
        this.subscriptionService = new SubscriptionGatewayServiceAGImpl();
        initPaymentClient();
    }

    private void initPaymentClient() {
        this.paymentClient = new IGGPaymentClientProxy(activity, paymentType);
        paymentClient.init(this);
    }

    /**
     * The listener is cleared first so callbacks fired during teardown go nowhere; the scheduler
     * and manager exist only after a successful initialization, so they are stopped only when
     * available.
     */
    public void destroy() {
        LogUtils.d(TAG, "destroy.");
        isFinalize = true;
        purchaseListener = null;
        if (isAvailable()) {
            if (queryPurchasesSchedule != null) {
                queryPurchasesSchedule.stop();
                queryPurchasesSchedule = null;
            }
            manager.destory();
        }
        transactionQuerier.destroy();
        destoryPaymentClient();
        isAvailable.set(false);
    }

    /**
     * 销毁PaymentClient
     */
    private void destoryPaymentClient() {
        LogUtils.d(TAG, "Destroying PaymentClient.");
        if (paymentClient != null) {
            LogUtils.i(TAG,"IGGNewPayment destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }


    /**
     * Asynchronous: asks the querier for owned purchases and reports to listener whether any of
     * them counts as the same subscription as sku.
     */
    private void hasSubscribed(final String sku, final IGGSubscriptionStateListener listener) {
        transactionQuerier.queryTransactions(new IGGTransactionQuerier.IGGQueryTransactionListener() {
            @Override
            public void onQueriedFinish(IGGException e, List<IGGPaymentClientPurchase> ownedSubs) {
                listener.onGetSubscriptionState(e, hasSubscribed(ownedSubs, sku));
            }
        });
    }

    /**
     * Returns true at the first owned subscription that matches; a null or empty list gives false.
     */
    private boolean hasSubscribed(List<IGGPaymentClientPurchase> ownedSubs, final String sku) {

        if (ownedSubs != null && ownedSubs.size() > 0) {
            for (IGGPaymentClientPurchase subItem : ownedSubs) {
                if (isSimilarSubscription(sku, subItem.getSku(), subItem.getItemType())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Two ids match only when the owned item type is "subs", both ids are longer than 7 characters
     * and their first 7 characters are equal; for example "1234567001" and "1234567002" match,
     * while a 7-character id never matches.
     */
    private boolean isSimilarSubscription(String notSubscribedItemId, String subedItemId, String skuType) {
        final int SUB_ID_LENGTH = 7;
        return TextUtils.equals(skuType, "subs")
                && subedItemId.length() > SUB_ID_LENGTH
                && notSubscribedItemId.length() > SUB_ID_LENGTH
                && TextUtils.equals(subedItemId.substring(0, SUB_ID_LENGTH),
                notSubscribedItemId.substring(0, SUB_ID_LENGTH));
    }

    /**
     * Starts an in-app purchase directly with the fraud-repay order type and the given rmId,
     * skipping the subscription pre-check that pay performs.
     */
    public void fraudPay(String itemId, String rmId, IGGPaymentPayload payPayload) {
        this.payType = OrderType.FRAUD_REPAY;
        this.rmId = rmId;
        payOrSubscribe(itemId, false);


    }

    /**
     * Normal in-app purchase; the payload is also pushed into the manager when it already exists,
     * so later gateway commits carry it.
     */
    public void pay(String itemId, IGGPaymentPayload payPayload) {
        this.payType = OrderType.NORMAL;
        rmId = "";
        //指定透传字符串
        payload = payPayload;
        if (manager != null)
            manager.setPayload(payPayload);
        Pair<Boolean, String> isSubItem = isConsumedSubItem(itemId);
        //如果是特定订阅服务物品，则需要判断订阅服务是否订阅
        if (isSubItem.first && !TextUtils.isEmpty(isSubItem.second)) {
            // ifNextProcessPaid is true here, so preSubscribe passes subsItem false and the item
            // is still bought as "inapp".
            preSubscribe(itemId, isSubItem.second, true);

        } else {
            payOrSubscribe(itemId, false);
        }
    }

    /**
     * Checks locally owned subscriptions first, then asks the server before buying the sku as a
     * subscription.
     */
    public void subscribeTo(final String sku, IGGPaymentPayload payPayload) {
        payload = payPayload;
        if (manager != null)
            manager.setPayload(payPayload);
        //检查用户是否订阅
        hasSubscribed(sku, new IGGSubscriptionStateListener() {
            @Override
            public void onGetSubscriptionState(IGGException e, boolean hasSubscribed) {
                LogUtils.i(TAG,"hasSubscribed:"+hasSubscribed);
                if (hasSubscribed) {
                    // The cached subscription item passed here is null when the sku is not in the
                    // subscription cache.
                    onIGGSubscriptionShouldMakeRecurringPaymentsInstead(findIGGGameSubsItemById(sku));
                } else {
                    // The sku serves as both item and subscription id, and ifNextProcessPaid false
                    // makes payOrSubscribe buy it as "subs".
                    preSubscribe(sku, sku, false);
                }
            }
        });
    }

    /**
     * Returns (true, associated subscription id) when the cached game item with this id has
     * category 99 and type 1; the id is empty when the item has none, and any other case,
     * including an empty cache, returns (false, "").
     */
    private Pair<Boolean, String> isConsumedSubItem(final String itemId) {

        List<IGGGameItem> gameItems = cacheManager.loadGameItems();

        if (gameItems != null && gameItems.size() > 0) {
            for (IGGGameItem item : gameItems) {
                if (TextUtils.equals(item.getId().toString(), itemId)) {
                    if (item.getCategory() == 99
                            && item.getType() == 1) {
                        return new Pair<>(true, (item.getAssociatedSubscriptionItemId() != null)
                                ? item.getAssociatedSubscriptionItemId().toString() : "");
                    }
                }
            }
        }
        return new Pair<>(false, "");
    }

    /**
     * 预订阅，防止重复订阅
     *
     * @param subItemId         订阅物品ID
     */
    private void preSubscribe(final String itemId, String subItemId, final boolean ifNextProcessPaid) {
        // A false result lets the purchase proceed; a true result ends the start with one error,
        // and a failed request ends it with another, so no purchase flow is launched in either
        // case.
        subscriptionService.isSubscriptionAvailable(IGGID, gameId, subItemId, new IGGSubscriptionAvailableListener() {

            @Override
            public void onResult(IGGException e, boolean result, IGGRequestRetryProfile retryProfile) {
                if (e.isNone()) {
                    if (!result) {
                        // The flag is inverted: pay passes true and gets an in-app purchase, while
                        // subscribeTo passes false and gets a subscription purchase.
                        payOrSubscribe(itemId, !ifNextProcessPaid);
                    } else {//对该物品已订阅
                        onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120305", "10", 101));
                    }
                } else {
                    onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120310", "10", 101));
                }
            }
        });
    }

    private void payOrSubscribe(final String itemId, boolean subsItem) {


        // Fails the start immediately when the client has not initialized successfully or has been
        // destroyed.
        if (!isAvailable()) {
            onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120303", "10"));
            return;
        }


        // Subscriptions always launch the flow; an in-app item launches it only when no unconsumed
        // owned copy was found, otherwise that copy is processed instead and no new purchase
        // starts.
        if (subsItem || !processTransactionImmediatelyIfNeed(itemId)) {
            LogUtils.d(TAG, "try to buy flow " + itemId);
            try {
                String payload = null;
                if (subsItem) {
                    currentBillingType = "subs";
                    payload = IGGGatewayPayload.generateSubItemPayload(IGGID, gameId, this.payload);
                } else {

                    currentBillingType = "inapp";
                    payload = IGGGatewayPayload.generateInAppItemPayload(IGGID, payType, rmId, this.payload);
                }
                // Set before launching so that a scheduler result for the same sku is skipped
                // while this purchase is in progress.
                currentPurchaseingItem = itemId;
                // The account id is sent as the MD5 of "IGGID:" followed by the id.
                String md5IGGID = new MD5().getMD5ofStr("IGGID:" + IGGID);
                paymentClient.purchaseFlow(itemId, currentBillingType, md5IGGID, payload, this);

            } catch (Exception e) {
                LogUtils.e(TAG, "Error launching purchase flow. Another async operation in progress.", e);
                onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120304", "10", 301), IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE, null );
            }
        }
        LogUtils.d(TAG, "out pay");
    }


    /**
     * Scans the manager's unconsumed purchases for an "inapp" one with the same sku, hands the
     * first match to processTransactionImmediately and returns whether it found one; a null list
     * returns false.
     */
    private boolean processTransactionImmediatelyIfNeed(final String itemId) {
        List<IGGPaymentClientPurchase> purchases = manager.getBeConsumePurchases();
        boolean needProcess = false;
        IGGPaymentClientPurchase tmpPurchase = null;
        if (purchases != null) {
            for (IGGPaymentClientPurchase purchase : purchases) {
                LogUtils.e(TAG, "The last  unconsumed product ID:" + purchase.getSku());
                if (TextUtils.equals(purchase.getItemType(), "inapp") && purchase.getSku().equals(itemId)) {
                    needProcess = true;
                    tmpPurchase = purchase;
                    break;
                }
            }
        }

        if (needProcess) {
            LogUtils.d(TAG, "you have by the item just post to igg:" + itemId);
            manager.processTransactionImmediately(tmpPurchase);
        }

        return needProcess;
    }


    /**
     * Linear search of the cached subscription items by id; returns null when the cache is empty
     * or has no match.
     */
    private IGGGameItem findIGGGameSubsItemById(String itemId) {
        List<IGGGameItem> gameSubsItems = cacheManager.loadGameSubsItems();
        if (gameSubsItems != null && gameSubsItems.size() > 0) {
            for (IGGGameItem item : gameSubsItems) {
                if (TextUtils.equals(item.getId().toString(), itemId)) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * Wraps a successful gateway commit into a result with delivery state, account id and the
     * matching cached item, and reports it with a none exception.
     */
    private void onIGGPurchaseFinished(IGGPaymentClientPurchase purchase, String IGGID, IGGPaymentDeliveryState purchaseState) {

        IGGPaymentGatewayResult result = new IGGPaymentGatewayResult();
        result.setDeliveryState(purchaseState);
        result.setIGGID(IGGID);
        result.setItem(getIGGGameItemByPurchase(purchase, purchaseState));
        onIGGPurchaseFinished(IGGException.noneException(), purchase, result);
    }

    /**
     * Looks up the item only when a state is given; the sku is parsed as an integer, and a parse
     * failure leaves 0, so for example sku "1001" matches item id 1001 while a non-numeric sku
     * looks for id 0.
     */
    private IGGGameItem getIGGGameItemByPurchase(IGGPaymentClientPurchase purchase, IGGPaymentDeliveryState purchaseState) {


        if (purchaseState != null) {

            LogUtils.d(TAG, "item purchase state:" + purchaseState);
            List<IGGGameItem> items = cacheManager.loadGameItems();
            if (items == null || items.size() == 0) {
                return null;
            }
            int tmpItemId = 0;
            try {
                tmpItemId = Integer.parseInt(purchase.getSku());
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            LogUtils.d(TAG, "itemId:" + tmpItemId);
            for (IGGGameItem item : items) {
                if (item.getId().intValue() == tmpItemId) {
                    LogUtils.d(TAG, "item type:" + item.getType());
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * Each forwarder checks for null because destroy clears the listener.
     */
    @Override
    public void onIGGPurchasePreparingFinished(IGGException e) {
        if (purchaseListener != null) purchaseListener.onIGGPurchasePreparingFinished(e);
    }


    @Override
    public void onIGGPurchaseStartingFinished(IGGException e) {

        if (purchaseListener != null)
            purchaseListener.onIGGPurchaseStartingFinished(e);

    }

    @Override
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem) {

        if (purchaseListener != null)
            purchaseListener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(gameItem);

    }

    @Override
    public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult result) {
        // Clearing the in-flight sku lets the scheduler process that sku again on its next run.
        currentPurchaseingItem = "";
        if (purchaseListener != null)
            purchaseListener.onIGGPurchaseFinished(e, purchase, result);
    }

    @Override
    public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchase) {

        currentPurchaseingItem = "";
        if (purchaseListener != null)
            purchaseListener.onIGGPurchaseFailed(e, failureType, purchase);

    }


    @Override
    public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase) {
        if (purchaseListener != null)
            purchaseListener.onIGGPurchaseSuccessFromPlatfrom(purchase);

    }



    /**
     * Forwards only when available and always returns false to the caller.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("PayActivity", "onActivityResult(" + requestCode + "," + resultCode);
        if (isAvailable())
            paymentClient.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    /**
     * Resets the periodic scheduler to the given interval; there is no scheduler for SAMSUNG or
     * before initialization, so the call is then ignored.
     */
    @Override
    public void onReceivedQueryInventoryTaskInterval(int time) {
        if (queryPurchasesSchedule != null)
            queryPurchasesSchedule.reset(time);
    }


    /**
     * Each returned purchase except the one currently being bought goes to the manager whenever
     * the list is non-null, whatever e holds.
     */
    @Override
    public void onQueryPurchasesScheduleResult(IGGException e, List<IGGPaymentClientPurchase> purchases) {

        if (purchases != null) {
            LogUtils.i(TAG,"onQueryPurchasesScheduleResult:"+purchases.size());
            for (IGGPaymentClientPurchase purchase : purchases) {
                //如果当前购买的商品与任务查询出来的商品相同，则不处理
                LogUtils.i(TAG,"onQueryPurchasesScheduleResult:"+purchase);
                if (TextUtils.equals(purchase.getSku(), currentPurchaseingItem)) {
                    continue;
                }

                manager.processTransaction(purchase);
            }
        }
    }


    @Override
    public void onCommitGatewayFail(IGGPaymentTransactionHandleType handlerType, IGGPaymentClientPurchase purchase) {

        // The exception code is the ordinal of IGG_GATEWAY turned into a string.
        onIGGPurchaseFailed(IGGException.exception(IGGPurchaseFailureType.IGG_GATEWAY.ordinal() + ""), IGGPurchaseFailureType.IGG_GATEWAY, purchase);
    }

    @Override
    public void onCommitGatewaySuccess(IGGPaymentClientPurchase purchase, String iggid, IGGPaymentDeliveryState state) {


        onIGGPurchaseFinished(purchase, iggid, state);

    }


    @Override
    public void onConsumeSuccess(IGGPaymentTransactionHandleType obtainedTransactionHandler, IGGPaymentClientPurchase purchase) {
    }

    @Override
    public void onConsumeFail(IGGPaymentTransactionHandleType obtainedTransactionHandler, IGGPaymentClientPurchase purchase) {
    }

    @Override
    public void onSubItemHasCommited() {
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * The manager is built with the gameId and IGGID in place at initialization, so changes here
     * reach only payloads, hashing and cached info built later.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }


    public boolean isAvailable() {
        return isAvailable.get();
    }


    /**
     * If destroy ran before initialization finished, a preparing failure with the IAB_SETUP
     * ordinal is reported and nothing is built.
     */
    @Override
    public void onInitialized(IGGException e) {
        if(isFinalize) {
            onIGGPurchasePreparingFinished(IGGExceptionUtils.instantiatedIGGException("120309", "10",IGGPurchaseFailureType.IAB_SETUP.ordinal()));
            return;
        }
        LogUtils.i(TAG, "QueryHelper startSetup Success");
        if (e.isNone()) {
            LogUtils.i(TAG, "QueryHelper startSetup Success e.isNone()");
            isAvailable.set(true);
            manager = new IGGPaymentTransactionsManager(activity, paymentType, gameId, IGGID);
            manager.init(this);
            // On SAMSUNG, owned transactions are replayed one by one and processTransaction
            // reports preparing finished; other platforms start the scheduler and report preparing
            // at once.
            if(paymentType == PaymentType.SAMSUNG){
                // Replaces the querier created in initialize.
                transactionQuerier = new IGGTransactionQuerier(activity, paymentType);
                transactionQuerier.queryTransactions(new IGGTransactionQuerier.IGGQueryTransactionListener() {
                    @Override
                    public void onQueriedFinish(IGGException e, List<IGGPaymentClientPurchase> purchases) {
                        processTransaction(purchases, 0);
                    }
                });
            }else{
                queryPurchasesSchedule = new IGGQueryPurchasesScheduler(activity, paymentType);
                queryPurchasesSchedule.start(this);
            }
            if(paymentType != PaymentType.SAMSUNG)
                onIGGPurchasePreparingFinished(e);
        } else {
            // On failure the client error is reported as is and the object stays unavailable.
            onIGGPurchasePreparingFinished(e);
            LogUtils.i(TAG, "QueryHelper startSetup Success e.isOccurred():" + e.getCode());
        }
    }

    /**
     * Processes purchases[index] and recurses to index + 1 only after that one succeeds; for
     * example three successes run indexes 0, 1 and 2 and then report preparing finished once. The
     * first failure, or a null or empty list, reports preparing finished straight away, always
     * with a none exception.
     */
    private void processTransaction(final List<IGGPaymentClientPurchase> purchases, final int index){
        if(purchases != null && purchases.size() > 0){
            final int count = purchases.size();
            IGGPaymentClientPurchase paymentClientPurchase = purchases.get(index);
            LogUtils.d(TAG, "processTransaction paymentClientPurchase skyu:" + paymentClientPurchase.getSku());
            cachePurchaseInfo(paymentClientPurchase);
            manager.processTransactionImmediately(paymentClientPurchase, new IGGPaymentClientConsumeFinishListener() {
                @Override
                public void onFinish(IGGException e, boolean isSuccess) {
                    LogUtils.d(TAG, "manager.processTransactionImmediately onFinish:" + isSuccess);
                    if(isSuccess){
                        int tmpIndex = index + 1;
                        if(count > tmpIndex){
                            processTransaction(purchases, tmpIndex);
                        }else if(purchaseListener != null){
                            purchaseListener.onIGGPurchasePreparingFinished(IGGException.noneException());
                        }
                    }else if(purchaseListener != null){
                        purchaseListener.onIGGPurchasePreparingFinished(IGGException.noneException());
                    }
                }
            });
        }else if(purchaseListener != null) {
            LogUtils.d(TAG, "manager.processTransactionImmediately purchases null");
            purchaseListener.onIGGPurchasePreparingFinished(IGGException.noneException());
        }
    }

    @Override
    public void onPurchased(final IGGException e, final List<IGGPaymentClientPurchase> purchases) {

        // Runs inside an IGGSDKTask job; the result listener fires only to turn an error raised by
        // the job itself into a generic purchase failure.
        task.excuteForTimeConsuming(new IGGSDKTaskRunnable() {
            @Override
            public Object run() throws Exception {
                return computeOutcome();
            }

            public PurchaseOutcome computeOutcome() throws Exception {

                if (e.isNone() && purchases != null && purchases.size() > 0) {
                    LogUtils.d(TAG, "Purchase successful try to post to igg");
                    // The platform-success event carries only the first purchase, even when
                    // several came back.
                    onIGGPurchaseSuccessFromPlatfrom(purchases.get(0));
                    // A single purchase is committed immediately, while several are cached and
                    // passed to the manager as one batch.
                    if (purchases.size() == 1) {
                        IGGPaymentClientPurchase paymentClientPurchase = purchases.get(0);
                        LogUtils.i(TAG,"onPurchased:"+paymentClientPurchase);
                        cachePurchaseInfo(paymentClientPurchase);
                        manager.processTransactionImmediately(paymentClientPurchase);
                    } else {
                        for (IGGPaymentClientPurchase paymentClientPurchase : purchases) {
                            cachePurchaseInfo(paymentClientPurchase);
                        }
                        manager.processTransactions(purchases);
                    }

                } else if (TextUtils.equals(e.getCode(), "-3")) {
                    // A "-3" code is reported as a cancellation carrying a none exception rather
                    // than an error.
                    onIGGPurchaseFailed(IGGException.noneException(), IGGPurchaseFailureType.IAB_CANCELED, null);
                } else if (TextUtils.equals(e.getCode(), "-4")) {
                    onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120913", "20"), IGGPurchaseFailureType.IAB_PURCHASE, null);
                } else {
                    onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120307", "20"), IGGPurchaseFailureType.IAB_PURCHASE, null);
                }
                LogUtils.d(TAG, "out OnIabPurchaseFinishedListener");
                return null;
            }
        }, new IGGSDKTaskResultListener() {

            @Override
            public void onResult(IGGException exception, Object obj) {
                handleOutcome(exception, (PurchaseOutcome) obj);
            }

            public void handleOutcome(IGGException e, PurchaseOutcome outcome) {
                // Only the task's own error is checked; the outcome object is not read.
                if (e.isOccurred()) {
                    onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120307", "20"), IGGPurchaseFailureType.IAB_PURCHASE, null);
                }
            }
        });
    }

    /**
     * Stores the order id with account, game and an in-app payload built from the current payType,
     * rmId and payload, so purchase info is kept in storage before the manager processes the
     * purchase.
     */
    private void cachePurchaseInfo(IGGPaymentClientPurchase paymentClientPurchase){
        String msg = IGGGatewayPayload.generateInAppItemPayload(IGGID, payType, rmId, payload);
        PurchaseInfoCache purchaseInfoCache = new PurchaseInfoCache(paymentClientPurchase.getOrderId(), IGGID, gameId, msg);
        paymentStorage.cachePurchaseInfo(purchaseInfoCache);
    }

    /**
     * Holds an error, failure type and purchase for a task result; computeOutcome returns null, so
     * handleOutcome receives null here.
     */
    private class PurchaseOutcome {

        private IGGException error;

        private IGGPurchaseFailureType failureType;

        private IGGPaymentClientPurchase purchase;

        public PurchaseOutcome(IGGException error, IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchase) {

            super();

            this.error = error;

            this.failureType = failureType;

            this.purchase = purchase;
        }

    }

}
