/*
 * Loads the payment item list in two stages and reports it to a listener. First the cards loader
 * fetches items from the platform; each result is optionally narrowed to the requested ids,
 * written into the shared PaymentItemsCache and reported once as an intermediate result. Then, if
 * store prices are wanted, the composer builds store SKU details and the final result is reported.
 * Loader callbacks are queued onto a single-thread executor, and failures are retried through a
 * Timer with a counter shared by both stages. loadItems starts a run only when none is active,
 * notifyLoadFinished ends it through reset, and a destroy during a run defers release until the
 * run ends.
 */
package com.garbelix.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.PaymentItemsCache;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.flow.cache.ITEMS_SOURCE;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GPCPaymentItemsLoadingManager implements
    BasePaymentCardsLoader.GPCPaymentCardsLoadedListener,
    GPCPaymentItemsComposer.GPCPaymentCardsComposedListener {

    /**
     * Records which step a run is in, so that retryLoadItems repeats the platform fetch or only
     * the store composition.
     */
    public enum STAGE {
        NONE, TO_LOAD_ITEMS_FROM_PLATFORM, TO_LOAD_ITEMS_FROM_STORE
    }

    public static final String TAG = "ItemsLoadingManager";
    // 已重试次数, 最多 12 次
    public int retryCount = 0;
    /**
     * Receiver of the intermediate and final results for the current run; reset clears it, so late
     * callbacks after a run reach no one.
     */
    public IGPCLoadItemsListener listener;
    public GPCPaymentGoogleCardsLoader cardsLoader;
    public GPCPaymentItemsComposer composer;
    /**
     * Set by loadItems and cleared only by reset, so at most one load runs at a time.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Once set it never clears; release then happens either at once in destroy or at the end of
     * the running load.
     */
    public AtomicBoolean destroyed = new AtomicBoolean(false);

    // 业务是否取google play 价格
    public boolean googlePlayPrice;

    public PaymentItemsCache itemsStore;

    // 服务端返回的限购值
    public int purchaseLimit = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();

    /**
     * Runs delayed retries on its own thread; release nulls it, and scheduleRetry then skips
     * scheduling.
     */
    public Timer timer;

    /**
     * Item ids the caller asked for; null or empty means every loaded item is kept.
     */
    public List<String> filterItemIds;

    /**
     * Marks that the listener has already received a network or cache result in this run, so a
     * later cached result does not overwrite it.
     */
    public boolean intermediateReturned = false;

    public STAGE stage = STAGE.NONE;

    /**
     * Static, so the thread number in the name keeps counting across every manager instance.
     */
    public final static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger threadIndex = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            LogUtils.d(TAG, "LoadItems newThread");
            return new Thread(r, "LoadItemsTask #" + threadIndex.getAndIncrement());
        }
    };
    /**
     * With a capacity of Integer.MAX_VALUE, the queue in practice never fills, so the
     * DiscardOldestPolicy below is not expected to drop tasks.
     */
    public final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);

    /**
     * One worker thread handles all queued loader callbacks and is also given to the composer, so
     * those callbacks run one after another; the idle worker ends after one second.
     */
    public final Executor executor = new ThreadPoolExecutor(1, 1, 1,
            TimeUnit.SECONDS, taskQueue, THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardOldestPolicy());


    public GPCPaymentItemsLoadingManager(int firebaseInstanceId, final Activity activity,
                                         GPCPaymentInitParams initParams,
                                         GPCSDKConstant.PaymentType paymentType,
                                         String gameV,
                                         String serverZone,
                                         boolean getGooglePlayPrice,
                                         List<String> filterIds,
                                         PaymentItemsCache itemsStore) {
        // The timer is created before the composer and loader, so a retry can be scheduled as soon
        // as a load starts.
        googlePlayPrice = getGooglePlayPrice;
        timer = new Timer();
        this.composer = createItemsComposer(firebaseInstanceId, activity, initParams, paymentType, gameV, serverZone, getGooglePlayPrice, filterIds);
        this.cardsLoader = createCardsLoader(firebaseInstanceId, activity, paymentType, gameV, serverZone, getGooglePlayPrice, filterIds);
        this.itemsStore = itemsStore;
        this.filterItemIds = filterIds;
    }

    /**
     * Public factory that a subclass can override; the composer is built on this manager's
     * executor.
     */
    public GPCPaymentItemsComposer createItemsComposer(int firebaseInstanceId, final Activity activity,
                                                       GPCPaymentInitParams initParams,
                                                       GPCSDKConstant.PaymentType paymentType,
                                                       String gameV,
                                                       String serverZone,
                                                       boolean getGooglePlayPrice,
                                                       List<String> filterIds) {
        return new GPCPaymentItemsComposer(activity, initParams, paymentType, firebaseInstanceId, executor);
    }

    /**
     * Public factory that a subclass can override; only gameV and serverZone reach the loader.
     */
    public GPCPaymentGoogleCardsLoader createCardsLoader(int firebaseInstanceId, final Activity activity,
                                                         GPCSDKConstant.PaymentType paymentType,
                                                         String gameV,
                                                         String serverZone,
                                                         boolean getGooglePlayPrice,
                                                         List<String> filterIds) {
        return new GPCPaymentGoogleCardsLoader(gameV, serverZone);
    }

    /**
     * Takes effect at the next composeFromCache or composeIfNeed call, including during a run that
     * is already going.
     */
    public void setGetGooglePlayPrice(boolean get) {
        googlePlayPrice = get;
    }

    /**
     * Returns false without touching the listener if a load is running or the manager is
     * destroyed; otherwise it starts the platform stage and returns true.
     */
    public boolean loadItems(final IGPCLoadItemsListener listener) {
        LogUtils.i(TAG, "loadItems");
        if (loading.compareAndSet(false, true) && !destroyed.get()) {
            this.listener = listener;
            stage = STAGE.TO_LOAD_ITEMS_FROM_PLATFORM;
            loadItemsFromPlatform();
            return true;
        } else {
            LogUtils.d(TAG, "Disable point card loading when a loading task already exists or Manager is destroyed.");
            return false;
        }
    }

    /**
     * If a load is in progress, release is left to notifyLoadFinished or to the retry paths, so
     * the executor and timer are not shut down under a running load.
     */
    public void destroy() {
        if (destroyed.compareAndSet(false, true)) {
            if (!loading.get()) {
                release();
            }
        }
    }

    /**
     * Shuts down the executor and cancels the timer; both are created only in the constructor, so
     * this manager cannot load again afterwards.
     */
    public void release() {
        composer.destroy();
        ((ThreadPoolExecutor) executor).shutdown();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the run state to idle so loadItems can start again; retryCount goes back to zero, so
     * each run gets its own retry budget.
     */
    public void reset() {
        listener = null;
        retryCount = 0;
        stage = STAGE.NONE;
        loading.set(false);
        intermediateReturned = false;
    }

    /**
     * Holds the last limit from a network or cache result, or the "none" value before any result
     * arrives.
     */
    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    /**
     * Called from the timer thread, so a store-stage retry calls the composer directly from there.
     */
    public void retryLoadItems() {
        if (STAGE.TO_LOAD_ITEMS_FROM_STORE == stage) {
            LogUtils.i(TAG, "retryLoadItems load InStorePrice");
            composeIfNeed();
        } else {
            LogUtils.i(TAG, "retryLoadItems load IGX items");
            loadItemsFromPlatform();
        }
    }

    public void loadItemsFromPlatform() {
        LogUtils.d(TAG, "to platform load items");

        // Wraps this manager as the loader's listener so each result is moved onto the executor
        // and filtered before the manager's own handlers see it.
        BasePaymentCardsLoader.GPCPaymentCardsLoadedListener newCardsListener = new BasePaymentCardsLoader.GPCPaymentCardsLoadedListener(){

            @Override
            public void onPaymentCardsLoaded(final GPCException error, final BasePaymentCardsLoader.Result result) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "onPaymentCardsLoaded");
                        // Passes the result through unchanged if either list is missing or no
                        // filter ids are set; otherwise both lists are filtered and rebuilt with
                        // the same purchase limit.
                        if (result == null ||
                            result.getGameItems() == null ||
                            result.getGameSubItems() == null ||
                            filterItemIds == null ||
                            filterItemIds.size() == 0) {
                            GPCPaymentItemsLoadingManager.this.onPaymentCardsLoaded(error, result);
                        } else {
                            LogUtils.d(TAG, "filter items");
                            ArrayList<GPCGameItem> subItems = filterItems(result.getGameSubItems());
                            ArrayList<GPCGameItem> items = filterItems(result.getGameItems());
                            GPCPaymentItemsLoadingManager.this.onPaymentCardsLoaded(
                                error,
                                new BasePaymentCardsLoader.Result(subItems, items, result.getPurchaseLimit()));
                        }
                    }
                });
            }

            @Override
            public void onPaymentCardsLoadedWithCache(final GPCException error, final BasePaymentCardsLoader.Result result) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "onPaymentCardsLoadedWithCache");
                        // Uses the same filter rule as the network path, so cached items are
                        // narrowed in the same way.
                        if (result == null ||
                            result.getGameItems() == null ||
                            result.getGameSubItems() == null ||
                            filterItemIds == null ||
                            filterItemIds.size() == 0) {
                            GPCPaymentItemsLoadingManager.this.onPaymentCardsLoadedWithCache(error, result);
                        } else {
                            LogUtils.d(TAG, "filter items");
                            ArrayList<GPCGameItem> subItems = filterItems(result.getGameSubItems());
                            ArrayList<GPCGameItem> items = filterItems(result.getGameItems());
                            GPCPaymentItemsLoadingManager.this.onPaymentCardsLoadedWithCache(
                                error,
                                new BasePaymentCardsLoader.Result(subItems, items, result.getPurchaseLimit()));
                        }
                    }
                });
            }
        };

        // Only one attempt per call; this manager does its own retrying through scheduleRetry.
        cardsLoader.loadItemsWithoutRetry(newCardsListener);
    }

    /**
     * Returns false when no retry is scheduled, because the manager is destroyed or the limit is
     * reached, and true otherwise. retryCount is not reset between stages, so platform and store
     * failures share one budget.
     */
    public boolean scheduleRetry() {
        if (destroyed.get()) {
            release();
            return false;
        }
        retryCount++;
        // Attempts 1 to 11 are scheduled; the twelfth failure stops. Example: three waits of 3 s,
        // then eight of 20 s, give about 169 s of delay before giving up.
        if (retryCount == 12) {
            if (STAGE.TO_LOAD_ITEMS_FROM_PLATFORM == stage) {
                try {
                    // Reports a run that gave up with no items as fallflat, and one that still
                    // showed cached items as backup; any error from logging is swallowed so it
                    // cannot break the finish path.
                    if (itemsStore.getItemsSource() == ITEMS_SOURCE.NONE) {
                        SDKEventHelper.Companion.sdkLog("payment.items.fallflat", "");
                    } else if (itemsStore.getItemsSource() == ITEMS_SOURCE.LOADED_FROM_CACHE) {
                        SDKEventHelper.Companion.sdkLog("payment.items.backup", "");
                    }
                } catch (Throwable tr) {

                }
            }
            LogUtils.e(TAG, "retry over times!");
            return false;
        }
        LogUtils.d(TAG, "retry times:" + retryCount);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // If the manager was destroyed while waiting, the run is reset and resources are
                // released rather than retried.
                if (!destroyed.get()) {
                    retryLoadItems();
                } else {
                    reset();
                    release();
                }
            }
        };
        // The first three retries wait 3 seconds; later ones wait 20 seconds.
        if (retryCount < 4) {
            if (timer != null) {
                timer.schedule(timerTask, 3000);
            }
        } else {
            if (timer != null) {
                timer.schedule(timerTask, 20000);
            }
        }
        return true;
    }

    /**
     * 从网络或缓存加载点卡结束后, 先回调一次中间结果
     */
    public void onIntermediateResult() {
        LogUtils.d(TAG, "onPaymentItemsIntermediateResult");
        // Set even when no listener is attached, so a cached result that arrives later is still
        // ignored.
        intermediateReturned = true;
        if (listener != null && !destroyed.get()) {
            listener.onPaymentItemsLoadFinished(GPCException.noneException(), itemsStore.getPaymentItems());
        }
    }

    /**
     * Delivers the final result unless destroyed, releases resources if destroy was deferred, then
     * always resets so the manager can load again.
     */
    public void notifyLoadFinished(GPCException error) {
        LogUtils.i(TAG, "onLoadFinished");
        if (listener != null && !destroyed.get()) {
            LogUtils.d(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(error, itemsStore.getPaymentItems());
        }
        if (destroyed.get()) {
            release();
        }
        reset();
    }

    public void composeIfNeed() {
        LogUtils.i(TAG, "composeIfNeed");
        LogUtils.d(TAG, "isGetThirdPlatormPrice:" + googlePlayPrice);
        // If store prices are not wanted or the cache cannot be composed, the run finishes at once
        // with the platform items and no error.
        if (googlePlayPrice && itemsStore.canCompose()) {
            stage = STAGE.TO_LOAD_ITEMS_FROM_STORE;
            composer.compose(itemsStore.getItems(), itemsStore.getSubItems(), this);
        } else {
            notifyLoadFinished(GPCException.noneException());
        }
    }

    @Override
    public void onPaymentCardsComposed(GPCException error, List<GPCPaymentClientSkuDetails> list) {
        // If store composition still fails after retries, the run finishes with no error, so the
        // listener gets the platform items without store prices.
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + retryCount);
            if (!scheduleRetry()) {
                notifyLoadFinished(GPCException.noneException());
            }
        } else {
            // The true flag marks these SKU details as freshly composed, unlike the cached ones
            // stored by composeFromCache.
            itemsStore.updateSkuDetails(list, true);
            LogUtils.i(TAG, "get item list finish");
            notifyLoadFinished(error);
        }
        LogUtils.d(TAG, "compose end");
    }

    @Override
    public void onPaymentCardsLoaded(GPCException error, BasePaymentCardsLoader.Result result) {
        LogUtils.i(TAG, "onPaymentCardsLoaded");
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" +
                error.getReadableUniqueCode());
            if (!scheduleRetry()) {
                LogUtils.i(TAG, "onPaymentCardsLoaded retryLoad out of times");
                notifyLoadFinished(error);
            }
        } else {
            // Order matters: items are stored first, cached prices are added, the intermediate
            // result goes out, and only then does store composition start.
            purchaseLimit = result.getPurchaseLimit();
            updateItems(ITEMS_SOURCE.LOADED_FROM_NETWORK,
                result.getGameSubItems(), result.getGameItems());
            composeFromCache();
            onIntermediateResult();
            composeIfNeed();
        }
    }

    @Override
    public void onPaymentCardsLoadedWithCache(GPCException error, BasePaymentCardsLoader.Result result) {
        LogUtils.i(TAG, "onPaymentCardsLoadedWithCache error.isOccurred:" +
            error.getReadableUniqueCode());
        // A cached result is treated as a failed network fetch, so a retry is scheduled first; if
        // retries are used up, the run ends without applying this cache data.
        if (!scheduleRetry()) {
            LogUtils.i(TAG, "onPaymentCardsLoadedWithCache retryLoad out of times");
            notifyLoadFinished(error);
            return;
        }
        // A network or earlier cache result already reached the listener, so this cached data is
        // dropped.
        if (intermediateReturned) {
            LogUtils.i(TAG, "isIntermediateReturned:" + intermediateReturned);
        } else {
            purchaseLimit = result.getPurchaseLimit();
            updateItems(ITEMS_SOURCE.LOADED_FROM_CACHE,
                result.getGameSubItems(), result.getGameItems());
            composeFromCache();
            onIntermediateResult();
        }
    }

    public void composeFromCache() {
        LogUtils.i(TAG, "composeFromCacheIfNeed");
        LogUtils.d(TAG, "isGetThirdPlatormPrice:" + googlePlayPrice);
        // Fills in previously known store prices right away so the intermediate result can show
        // them before fresh composition finishes.
        if (googlePlayPrice) {
            List<GPCPaymentClientSkuDetails> list = composer.composeFromCache();
            itemsStore.updateSkuDetails(list, false);
        }
    }

    /**
     * The source is set before the items so the cache and the retry-limit event can tell network
     * data from cached data.
     */
    public void updateItems(ITEMS_SOURCE source, List<GPCGameItem> subItems, List<GPCGameItem> items) {
        itemsStore.setItemsSource(source);
        itemsStore.updateGameItems(items, subItems);
    }

    /**
     * Keeps items whose id string matches a filter id, in their original order, and skips empty
     * filter ids. Example: with filter ["5", "", "7"] and items 5 (category 1), 6 (category 11), 8
     * (category 2), the result is [5, 6]. A repeated filter id adds the same item again.
     */
    public ArrayList<GPCGameItem> filterItems(ArrayList<GPCGameItem> items) {
        if (filterItemIds != null && filterItemIds.size() > 0 && items != null) {
            ArrayList<GPCGameItem> tmpItems = new ArrayList<>();
            for (GPCGameItem item: items) {
                boolean isNeedItem = false;
                for (String needItemId: filterItemIds) {
                    LogUtils.d(TAG,"finding need item from all items:" + needItemId);
                    if (TextUtils.isEmpty(needItemId)) {
                        continue;
                    }
                    if (needItemId.equals(item.getId() + "")) {
                        isNeedItem = true;
                        LogUtils.d(TAG,"find need item : " + needItemId);
                        tmpItems.add(item);
                    }
                }
                if (!isNeedItem && item.getCategory() == 11) {
                    tmpItems.add(item); // 未匹配的 11 类物品也保留
                }
            }
            items = tmpItems;
        } else {
            LogUtils.d(TAG,"find all items ");
        }
        return items;
    }
}
