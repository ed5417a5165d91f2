package com.garbelix.sdk.payment.flow.composing;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.bean.GPCGameItemAndUserLimit;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the item lists and the purchase limit of one user and channel from the payment service.
 */
public abstract class BasePaymentCardsLoader {

    public static final String TAG = "BasePaymentCardsLoader";

    public PaymentService paymentService;
    public String userId;
    public String channelName;

    public BasePaymentCardsLoader(String userId, String channelName) {
        // The service is fetched once at construction, so a loader keeps the same service for its
        // lifetime.
        this.paymentService = PaymentFactory.getPaymentService();
        this.userId = userId;
        this.channelName = channelName;
    }

    public interface GPCPaymentCardsLoadedListener {
        /**
         * On error the result is null. On success the error is the unchanged none exception.
         */
        void onPaymentCardsLoaded(GPCException error, Result result);

        /**
         * The network load failed and the cached answer stands in for it; error says why.
         */
        void onPaymentCardsLoadedWithCache(GPCException error, Result result);
    }

    /**
     * Turns the service's answer into a result; a failed load comes with a null result and its
     * error wrapped by kind: network (120102), response data (120103) or unknown (120101).
     */
    public PaymentItemsAndUserLimitListener createResultListener(final GPCPaymentCardsLoadedListener listener) {
        return new PaymentItemsAndUserLimitListener() {
            @Override
            public void onPaymentItemsLoadFinished(GPCException exception, GPCGameItemAndUserLimit data) {
                if (exception.isOccurred()) {
                    listener.onPaymentCardsLoaded(convertException(exception), null);
                } else {
                    // Only a successful network answer passes its exception through unconverted.
                    listener.onPaymentCardsLoaded(exception, toResult(data));
                }
            }

            @Override
            public void onPaymentItemsLoadFinishedWithCache(GPCException exception, GPCGameItemAndUserLimit data) {
                // The error is wrapped without checking isOccurred, so this callback never sees a
                // raw service code.
                listener.onPaymentCardsLoadedWithCache(convertException(exception), toResult(data));
            }
        };
    }

    public final Result toResult(GPCGameItemAndUserLimit data) {
        // Both lists are copied, so changing a result does not alter the service's data. A null
        // list becomes empty.
        return new Result(copy(data.getGameSubItems()), copy(data.getGameItems()), data.getPurchaseLimit());
    }

    public final ArrayList<GPCGameItem> copy(List<GPCGameItem> items) {
        return items == null ? new ArrayList<GPCGameItem>() : new ArrayList<>(items);
    }

    public final GPCException convertException(GPCException exception) {
        // A code that is not numeric counts as unknown.
        int code = 0;
        try {
            code = exception.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // For example, 4000 or 6000 map to 120102, and 5000 or 5001 map to 120103. Anything else,
        // including an unparsed 0, maps to 120101. The original error is kept underneath so its
        // code survives.
        switch (code) {
            case 4000:
            case 6000:
                return GPCException.exception("120102", "32").underlyingException(exception);
            case 5000:
            case 5001:
                return GPCException.exception("120103", "20").underlyingException(exception);
            default:
                return GPCException.exception("120101", "20").underlyingException(exception);
        }
    }

    /**
     * The subscription items, the in-app items and the purchase limit of one load.
     */
    public static class Result {
        public ArrayList<GPCGameItem> subItems;
        public ArrayList<GPCGameItem> items;
        public int purchaseLimit;

        public Result(ArrayList<GPCGameItem> subItems, ArrayList<GPCGameItem> items, int purchaseLimit) {
            this.subItems = subItems;
            this.items = items;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<GPCGameItem> getGameSubItems() {
            return subItems;
        }

        public ArrayList<GPCGameItem> getGameItems() {
            return items;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }
    }
}
