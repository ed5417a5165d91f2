/*
 * Turns lists of game items into store price details. It sets up the store client once, then
 * queries the item ids page by page and gathers the answers in one list. When the last page is
 * done, the gathered list is written to local storage under the payment type's name and handed to
 * the listener; composeFromCache reads that stored list back. Every result, success or failure,
 * reaches the listener through notifyComposed on the executor given to the constructor.
 * clientReady is shared by all compose calls, so later calls skip init.
 */
package com.garbelix.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentInitParams;
import com.garbelix.sdk.payment.flow.client.GPCPaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;

/**
 * Queries the store's prices of the items, a page of ids at a time, and keeps the last answer so
 * that the next load can show store prices before the store answers again. Results are handed
 * over on the loading manager's executor.
 */
public class GPCPaymentItemsComposer {

    public static final String TAG = "GPCPaymentItemsComposer";
    /**
     * Name of the local storage file; each payment type keeps its own entry in it, keyed by the
     * type's name.
     */
    public static final String STORAGE_NAME = "payment_sku_details";

    public GPCPaymentClientProxy paymentClient;
    public GPCPaymentInitParams initParams;
    public GPCSDKConstant.PaymentType paymentType;
    /**
     * Ids per store query; 0 or less queries all ids at once.
     */
    public int pageSize;
    public Executor executor;
    public LocalStorage storage;
    /**
     * Volatile because it is written in the init callback and read by later compose calls. It is
     * only ever set to true.
     */
    public volatile boolean clientReady = false;

    public GPCPaymentItemsComposer(Activity activity, GPCPaymentInitParams initParams, GPCSDKConstant.PaymentType paymentType, int pageSize, Executor executor) {
        this.paymentClient = new GPCPaymentClientProxy(activity, paymentType);
        // A null init params is replaced by a default one, so init always gets an object.
        this.initParams = initParams == null ? new GPCPaymentInitParams() : initParams;
        this.paymentType = paymentType;
        this.pageSize = pageSize;
        this.executor = executor;
        this.storage = new LocalStorage(activity, STORAGE_NAME);
    }

    public void compose(List<GPCGameItem> items, List<GPCGameItem> subItems, final GPCPaymentCardsComposedListener listener) {
        // Null item lists become empty id lists, so a missing subscription list just means in-app
        // ids only.
        final List<String> itemIds = toIds(items);
        final List<String> subItemIds = toIds(subItems);
        if (clientReady) {
            // Each compose starts page 0 with a fresh collection list, so two composes never add
            // to the same list.
            queryPage(itemIds, subItemIds, 0, new ArrayList<GPCPaymentClientSkuDetails>(), listener);
            return;
        }
        // The store client is set up on the first compose; a failed setup is tried again on the
        // next one.
        paymentClient.init(initParams, new PaymentClientInitializeListener() {
            @Override
            public void onInitialized(GPCException exception) {
                if (exception.isOccurred()) {
                    notifyComposed(exception, null, listener);
                } else {
                    clientReady = true;
                    queryPage(itemIds, subItemIds, 0, new ArrayList<GPCPaymentClientSkuDetails>(), listener);
                }
            }
        });
    }

    /**
     * Queries the ids of page {@code page} (in-app ids first, then subscription ids, as one
     * sequence), then the next page; any failed page fails the whole compose.
     */
    public final void queryPage(final List<String> itemIds, final List<String> subItemIds, final int page,
                                final List<GPCPaymentClientSkuDetails> collected, final GPCPaymentCardsComposedListener listener) {
        int total = itemIds.size() + subItemIds.size();
        // With no positive page size, one page covers all ids; the max with 1 keeps size above
        // zero when there are no ids. Example: 3 in-app and 2 subscription ids with pageSize 2
        // give pages 0 (ids 0..1), 1 (2..3) and 2 (4); page 3 starts at 6, which is at least 5,
        // and finishes.
        int size = pageSize > 0 ? pageSize : Math.max(total, 1);
        final int from = page * size;
        // Past the last id, the collected list is saved and reported. With no ids at all, this
        // saves an empty list over the cache.
        if (from >= total) {
            save(collected);
            notifyComposed(GPCException.noneException(), collected, listener);
            return;
        }
        int to = Math.min(from + size, total);
        List<String> pageItemIds = new ArrayList<>();
        List<String> pageSubItemIds = new ArrayList<>();
        // Indexes below itemIds.size() are in-app ids; the rest index subItemIds after that size
        // is subtracted. In the example above, page 1 takes in-app index 2, and index 3 becomes
        // subItemIds[0], so one page can mix both kinds.
        for (int i = from; i < to; i++) {
            if (i < itemIds.size()) {
                pageItemIds.add(itemIds.get(i));
            } else {
                pageSubItemIds.add(subItemIds.get(i - itemIds.size()));
            }
        }
        LogUtils.d(TAG, "query page " + page + ": " + pageItemIds + " " + pageSubItemIds);
        paymentClient.querySkuDetails(pageItemIds, pageSubItemIds, new PaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(GPCException exception, List<GPCPaymentClientSkuDetails> skuDetails) {
                // A null list without an exception counts as a failure with code -1. Pages
                // gathered so far are dropped and nothing is saved, so the cache keeps the last
                // successful answer.
                if (exception.isOccurred() || skuDetails == null) {
                    LogUtils.e(TAG, "querySkuDetails failed:" + exception.getCode());
                    notifyComposed(exception.isOccurred() ? exception : GPCException.exception("-1"), null, listener);
                    return;
                }
                collected.addAll(skuDetails);
                // The next page is requested from inside this callback, so pages are queried one
                // after another and collected grows in page order.
                queryPage(itemIds, subItemIds, page + 1, collected, listener);
            }
        });
    }

    /**
     * The store prices kept from the last successful compose of this payment type.
     */
    public List<GPCPaymentClientSkuDetails> composeFromCache() {
        List<GPCPaymentClientSkuDetails> skuDetails = new ArrayList<>();
        // Reads the entry that save wrote for the same payment type; a missing or empty entry
        // yields an empty list.
        String cached = storage.readString(paymentType.getName());
        if (TextUtils.isEmpty(cached)) {
            return skuDetails;
        }
        try {
            JSONArray array = new JSONArray(cached);
            for (int i = 0; i < array.length(); i++) {
                skuDetails.add(GPCPaymentClientSkuDetails.createfromJson(array.getString(i)));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "composeFromCache", e);
        }
        return skuDetails;
    }

    public final void save(List<GPCPaymentClientSkuDetails> skuDetails) {
        JSONArray array = new JSONArray();
        for (GPCPaymentClientSkuDetails details : skuDetails) {
            array.put(details.toJson());
        }
        // Replaces this payment type's previous entry with an array holding one element per
        // detail.
        storage.writeString(paymentType.getName(), array.toString());
    }

    public final List<String> toIds(List<GPCGameItem> items) {
        List<String> ids = new ArrayList<>();
        if (items != null) {
            for (GPCGameItem item : items) {
                ids.add(String.valueOf(item.getId()));
            }
        }
        return ids;
    }

    public final void notifyComposed(final GPCException exception, final List<GPCPaymentClientSkuDetails> skuDetails,
                                     final GPCPaymentCardsComposedListener listener) {
        // The listener runs on the executor instead of directly inside the init or query callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentCardsComposed(exception, skuDetails);
            }
        });
    }

    public void destroy() {
        paymentClient.destroy();
    }

    public interface GPCPaymentCardsComposedListener {
        void onPaymentCardsComposed(GPCException error, List<GPCPaymentClientSkuDetails> skuDetails);
    }
}
