/*
 * Drives one load of payment items at a time. It fetches items and the purchase limit through
 * IGGPaymentGoogleCardsLoader, optionally fills store prices through IGGPaymentItemsComposer,
 * caches the lists and reports the merged list to an IIGGLoadItemsListener. The two listener
 * callbacks close this loop, and one Timer retries after failures; a retry reuses a loaded Result,
 * so it skips the platform fetch. Fields shared between calls hold the state. loading blocks
 * overlapping loads, destroyed defers the release of the composer and timer until a running load
 * ends, and reset clears the per-load state after each report.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.cache.PaymentItemsCache;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPaymentItemsLoadingManager implements BasePaymentCardsLoader.IGGPaymentCardsLoadedListener,
        IGGPaymentItemsComposer.IGGPaymentCardsComposedListener {
    private static final String TAG = "ItemsLoadingManager";

    /**
     * One timer serves every retry; once releaseResources cancels it, no later retry can be
     * scheduled on it.
     */
    private Timer timer;
    /**
     * Number of failed attempts in the current load; reset sets it back to 0.
     */
    private int count = 0;
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    private IGGPaymentItemsComposer itemsComposer;
    /**
     * Result of the current load, reused by retries and cleared by reset, unlike latestResult.
     */
    private BasePaymentCardsLoader.Result loadedResult;
    private IGGPaymentGoogleCardsLoader cardsLoader;
    private IIGGLoadItemsListener itemsListener;
    private PaymentItemsCache itemsCache;

    /**
     * When false, loaded items are reported without asking the payment client for prices.
     */
    private boolean fetchGooglePlayPrice;
    //keep latest loaded items
    private BasePaymentCardsLoader.Result latestResult;

    public IGGPaymentItemsLoadingManager(Activity activity, IGGSDKConstant.PaymentType paymentType, String appId, String userId,
                                         boolean isGetGooglePlayPrice) {
        fetchGooglePlayPrice = isGetGooglePlayPrice;
        timer = new Timer();
        itemsComposer = new IGGPaymentItemsComposer(activity, paymentType);
        cardsLoader = new IGGPaymentGoogleCardsLoader(appId, userId);
        itemsCache = new PaymentItemsCache();
    }

    public boolean loadItems(IIGGLoadItemsListener listener) {
        // Only one load runs at a time: the call returns false and starts nothing while another
        // load is running or after destroy.
        if (loading.compareAndSet(false, true) && !destroyed.get()) {
            this.itemsListener = listener;
            startLoading();
            return true;
        } else {
            LogUtils.i(TAG, "Disable point card loading when a loading task already exists or Manager is destroyed.");
            return false;
        }
    }

    public void destroy() {
        // If a load is running, release is left to notifyLoadFinished, scheduleRetry or the retry
        // task, which all check destroyed.
        if (destroyed.compareAndSet(false, true)) {
            if (!loading.get()) {
                releaseResources();
            }
        }
    }

    public int getPurchaseLimit() {
        // Before any successful load, this reports the value of the none limitation.
        return latestResult != null ? latestResult.getPurchaseLimit() : IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
    }

    /**
     * whether need fetch google play amount and currency;
     * @param isGetGooglePlayPrice
     */
    public void setGetGooglePlayPrice(boolean isGetGooglePlayPrice) {
        this.fetchGooglePlayPrice = isGetGooglePlayPrice;
    }

    private void startLoading() {
        // A retry after a failed compose finds loadedResult set and skips the network fetch.
        if (loadedResult != null) {
            LogUtils.i(TAG, "loadedCards exist");
            composeCachedItems();
        } else {
            loadFromPlatform();
        }
    }

    private void loadFromPlatform() {
        LogUtils.i(TAG, "to IGG platform load items");
        cardsLoader.loadItems(this);
    }

    @Override
    public void onPaymentCardsLoaded(IGGException error, BasePaymentCardsLoader.Result result) {
        // Cached items are shown before a retry is scheduled; only when no retry is scheduled does
        // the listener get the error, with null lists that mergeItems turns into an empty list.
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" + count);
            notifyCachedItems();
            if (!scheduleRetry()) {
                notifyLoadFinished(error, null, null);
            }
            return;
        } else {
            // The lists are cached before prices are filled, and cached again after a successful
            // compose.
            loadedResult = result;
            latestResult = result;
            cacheItems(loadedResult.getIGGGameSubItems(), loadedResult.getIGGGameItems());
            composeCachedItems();
        }
    }

    private void composeCachedItems() {
        ArrayList<IGGGameItem> gameItems = loadedResult.getIGGGameItems();
        ArrayList<IGGGameItem> gameSubItems = loadedResult.getIGGGameSubItems();

        // Prices are fetched only when asked for and when at least one list is non-empty;
        // otherwise the loaded lists are reported directly.
        if (fetchGooglePlayPrice && ((gameItems != null && gameItems.size() > 0)
                || (gameSubItems != null && gameSubItems.size() > 0))) {
            itemsComposer.compose(gameSubItems, gameItems, this);
        } else {
            notifyLoadFinished(IGGException.noneException(), gameSubItems, gameItems);
        }
    }

    @Override
    public void onPaymentCardsComposed(IGGException error,
                                       List<IGGGameItem> subItems,
                                       List<IGGGameItem> items) {
        // Once retries run out, a compose error still ends in a success report carrying the
        // unpriced items.
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + count);
            notifyCachedItems();
            if (!scheduleRetry()) {
                notifyLoadFinished(IGGException.noneException(), subItems, items);
            }
        } else {
            cacheItems(subItems, items);
            notifyLoadFinished(error, subItems, items);
        }
        LogUtils.i(TAG, "compose end");
    }

    private void cacheItems(List<IGGGameItem> subItems, List<IGGGameItem> items) {
        itemsCache.setItems(items);
        itemsCache.setSubItems(subItems);
    }

    /**
     * Returns false, so the caller reports the failure, when the manager is destroyed or the tenth
     * failure is reached; failures 1 through 9 each schedule a retry, so at most nine retries run.
     */
    private boolean scheduleRetry() {
        if (destroyed.get()) {
            releaseResources();
            return false;
        }
        
        count++;
        if (count == 10) {
            return false;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread, so startLoading also runs there.
                if (!destroyed.get()) {
                    startLoading();
                } else {
                    // A load cancelled by destroy ends here without notifying the listener.
                    reset();
                    releaseResources();
                }
            }
        };
        // the first two retries run after 3s, later ones after 20s
        if (count < 3) {
            timer.schedule(timerTask, 3 * 1000);
        } else {
            timer.schedule(timerTask, 20 * 1000);
        }
        return true;
    }
    /**
     * 只有被终止：(destroyed.get())、(listener == null) 才不调用onLoadFinished。
     * @param gameSubItems
     * @param gameItems
     */
    private void notifyLoadFinished(IGGException error, List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems) {
        LogUtils.i(TAG, "onLoadFinished");

        // The listener receives the sub items followed by the in-app items in one list.
        if (itemsListener != null && !destroyed.get()) {
            LogUtils.i(TAG, "onLoadFinished--(listener != null)");
            itemsListener.onPaymentItemsLoadFinished(error, mergeItems(gameSubItems, gameItems));
        }

        // Release happens here when destroy was called during this load, because destroy itself
        // skipped it.
        if (destroyed.get()) {
            releaseResources();
        }
        // reset clears the listener and loadedResult, so the next loadItems fetches from the
        // platform again.
        reset();
    }

    /**
     * notify cache items before loadCards finished.
     */
    private void notifyCachedItems() {
        // Only on a load's first failure (count still 0) are the items cached by an earlier load
        // sent, which may be an empty list.
        if ((count == 0) && itemsListener != null && !destroyed.get()) {
            List<IGGGameItem> newItems = new ArrayList<>();
            List<IGGGameItem> gameSubItems = itemsCache.getSubItems();
            if (gameSubItems != null && gameSubItems.size() > 0) {
                newItems.addAll(gameSubItems);
            }

            List<IGGGameItem> gameItems = itemsCache.getItems();
            if (gameItems != null && gameItems.size() > 0) {
                newItems.addAll(gameItems);
            }
            itemsListener.onLoadCachePaymentItemsFinished(newItems);
        }
    }

    private void reset() {
        itemsListener = null;
        count = 0;
        loadedResult = null;
        loading.set(false);
    }

    /**
     * Cancelling the timer also drops any pending retry task.
     */
    private void releaseResources() {
        itemsComposer.destroy();
        timer.cancel();
    }

    private List<IGGGameItem> mergeItems(List<IGGGameItem> subItems, List<IGGGameItem> items) {
        List<IGGGameItem> list = new ArrayList<>();
        if (subItems != null && subItems.size() > 0) {
            list.addAll(subItems);
        }
        if (items != null && items.size() > 0) {
            list.addAll(items);
        }
        return list;
    }
}
