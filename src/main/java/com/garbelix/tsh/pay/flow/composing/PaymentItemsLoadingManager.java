/*
 * Runs one payment-item load at a time. loadItems claims isLoading and asks PaymentItemsLoader for
 * items. The loader callback is moved onto a single-thread executor, where both item lists are
 * filtered by category and stored in the PaymentItemsHolder and PaymentItemsCache. The load then
 * either composes store details through PaymentItemsComposer or finishes at once. onLoadFinished
 * notifies the listener unless the manager is destroyed, and reset frees it for the next
 * loadItems. A destroy that arrives mid-load leaves cancellation to onLoadFinished.
 */
package com.garbelix.tsh.pay.flow.composing;

import android.app.Activity;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.ops.PaymentItemsCache;
import com.garbelix.ops.PaymentItemsHolder;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.tsh.pay.bean.GPCPaymentClientSkuDetails;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.cache.ITEMS_SOURCE;
import com.garbelix.tsh.pay.flow.listener.ILoadItemsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentItemsLoadingManager implements BasePaymentCardsLoader.GPCPaymentCardsLoadedListener, PaymentItemsComposer.GPCPaymentCardsComposedListener {

    public static final String TAG = "PaymentItemsLoadingManager";

    /**
     * Static, so the counter is shared by every manager, and threads are named "LoadItemsTask #1",
     * "LoadItemsTask #2", and so on.
     */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            LogUtils.d(TAG, "LoadItems newThread");
            return new Thread(r, "LoadItemsTask #" + threadCounter.getAndIncrement());
        }
    };
    public final Executor executor;

    public PaymentItemsComposer composer;

    public PaymentItemsLoader itemsLoader;

    public PaymentItemsHolder itemsCallback;

    public AtomicBoolean isLoading = new AtomicBoolean(false); //处理快速叠加请求的情况

    public AtomicBoolean isDestroyed = new AtomicBoolean(false); //标记activity销毁事件

    public ILoadItemsListener listener;

    public boolean loadPending = false; //当前是否有等待的查询标记

    public enum STAGE {
        NONE, TO_LOAD_ITEMS_FROM_PLATFORM, TO_LOAD_ITEMS_FROM_STORE;

        /**
         * Returns a new array on every call, so callers may modify it.
         */
        public static STAGE[] allStages() {
            return new STAGE[]{NONE, TO_LOAD_ITEMS_FROM_PLATFORM, TO_LOAD_ITEMS_FROM_STORE};
        }
    }

    public STAGE stage = STAGE.NONE;
    /**
     * Because this queue is effectively unbounded, tasks wait behind the single worker thread
     * instead of being rejected while the executor is running.
     */
    public final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    public Timer timer;


    public PaymentItemsLoadingManager(Activity activity,
                               PaymentType paymentType,
                               String appId, String currencyCode, PaymentItemsHolder callback) {
        // With one core thread and one maximum thread, queued callbacks run one at a time in the
        // order they were submitted.
        executor = new ThreadPoolExecutor(1, 1,
                1L, TimeUnit.SECONDS, taskQueue, THREAD_FACTORY,
                new ThreadPoolExecutor.DiscardOldestPolicy());

        timer = new Timer();
        composer = new PaymentItemsComposer(activity, paymentType);
        itemsLoader = new PaymentItemsLoader(appId, currencyCode);
        itemsCallback = callback;
    }

    public boolean loadItems(ILoadItemsListener listener) {
        LogUtils.i(TAG, "loadItems");
        // compareAndSet lets only one caller start a load, and a second call while loading returns
        // false.
        if (isLoading.compareAndSet(false, true) && !isDestroyed.get()) {
            this.listener = listener;

            stage = STAGE.TO_LOAD_ITEMS_FROM_PLATFORM;
            loadFromPlatform();
            return true;
        } else {
            LogUtils.d(TAG, "Disable point card loading when a loading task already exists or Manager is destroyed.");
            return false;
        }
    }

    public void destroy() {
        if (isDestroyed.compareAndSet(false, true)) {
            // If a load is running, cancelTasks is deferred, and onLoadFinished calls it once it
            // sees isDestroyed.
            if (!isLoading.get()) {
                cancelTasks();
            }
        }
    }

    public void cancelTasks() {
        composer.cancel();
        timer.cancel();
        ((ThreadPoolExecutor) executor).shutdown();
    }

    /**
     * Returns the manager to idle. isDestroyed is left as it is, so a destroyed manager refuses
     * any further loadItems call.
     */
    public void reset() {
        listener = null;
        stage = STAGE.NONE;
        isLoading.set(false);
        loadPending = false;
    }

    /**
     * Stage 1.
     */
    public void loadFromPlatform() {
        LogUtils.d(TAG, "to platform load items");
        BasePaymentCardsLoader.GPCPaymentCardsLoadedListener callback = new BasePaymentCardsLoader.GPCPaymentCardsLoadedListener() {
            @Override
            public void onPaymentCardsLoaded(final GPCException error, final BasePaymentCardsLoader.PaymentCards payload) {
                //保证顺序
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "onPaymentCardsLoaded");
                        PaymentItemsLoadingManager.this.onPaymentCardsLoaded(error, payload);
                    }
                });
            }
        };
        itemsLoader.loadItems(callback);
    }

    @Override
    public void onPaymentCardsComposed(final GPCException error, final List<GPCPaymentClientSkuDetails> itemList) {
        // Both branches end in onLoadFinished, and only the success branch updates the holder's
        // SKU details.
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred");
            onLoadFinished(error);
        } else {
            itemsCallback.updateSkuDetails(itemList, true);
            LogUtils.i(TAG, "get item list finish");
            onLoadFinished(error);
        }
        LogUtils.d(TAG, "compose end");
    }

    /**
     * Stage 1: Callback.
     */
    @Override
    public void onPaymentCardsLoaded(final GPCException error, final BasePaymentCardsLoader.PaymentCards payload) {
        LogUtils.i(TAG, "onPaymentCardsLoaded");
        if (error.isOccurred()) {
            onLoadFinished(error);
        } else {
            // applyItems takes subs before inapps, while the holder's setItems takes inapps first,
            // so the argument order matters here.
            applyItems(ITEMS_SOURCE.LOADED_FROM_NETWORK, filterItems(payload.getSubsItems()), filterItems(payload.getInAppItems()));

            //需要重新组装ItemList
            composeIfNeeded();
        }
    }

    public void composeIfNeeded() {
        LogUtils.i(TAG, "composeIfNeed");
        // When the holder needs no compose step, the load finishes directly with a no-error
        // result.
        if (itemsCallback.needsCompose()) {
            stage = STAGE.TO_LOAD_ITEMS_FROM_STORE;

            composer.compose(itemsCallback.getInAppItems(), itemsCallback.getSubsItems(), this);
        } else {
            onLoadFinished(GPCException.noneException());
        }
    }

    public void applyItems(ITEMS_SOURCE source, List<GPCGameItem> subs, List<GPCGameItem> inapps) {
        itemsCallback.setItemsSource(source);
        itemsCallback.setItems(inapps, subs);
        PaymentItemsCache.saveItems(inapps);
    }

    public void onLoadFinished(final GPCException error) {
        LogUtils.i(TAG, "onLoadFinished");

        // Once destroyed, the listener is skipped, but the state below is still reset.
        if (listener != null && !isDestroyed.get()) {
            LogUtils.d(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(error, itemsCallback.getPaymentItems());
        }

        // Completes a destroy that was deferred because it arrived during a load.
        if (isDestroyed.get()) {
            cancelTasks();
        }
        reset();
    }

    public final List<GPCGameItem> filterItems(List<GPCGameItem> items) {
        List<GPCGameItem> itemList = new ArrayList<>();
        // Null or empty input yields a new empty list, never null.
        if (items != null && items.size() > 0) {
            for (GPCGameItem item : items) {
                // keep only items of category 11
                if (item.getCategory() == 11) {
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }
}
