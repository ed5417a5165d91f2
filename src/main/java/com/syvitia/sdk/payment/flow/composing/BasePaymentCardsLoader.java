/*
 * Base for loaders that fetch payment items and the user's purchase limit from the payment service
 * and report them through IGGPaymentCardsLoadedListener. Subclasses call paymentService from
 * loadItems and pass the listener built by createResultListener. Its onPaymentItemsLoadFinished
 * either hands the response to onFinish or sorts the error code into a network, response data or
 * unknown error. Each error is wrapped in a new IGGException and delivered with a null result.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.service.PaymentService;
import com.syvitia.sdk.payment.service.bean.IGGGameItemAndUserLimit;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;

public abstract class BasePaymentCardsLoader {

    private static final String TAG = "BasePaymentCardsLoader";
    protected PaymentService paymentService;
    protected String appId;
    protected String userId;

    /**
     * The payment service comes from PaymentFactory at construction; appId and userId are kept for
     * subclasses to send with each request.
     */
    public BasePaymentCardsLoader(String appId, String userId) {
        paymentService = PaymentFactory.getPaymentService();
        this.appId = appId;
        this.userId = userId;
    }

    public abstract void loadItems(IGGPaymentCardsLoadedListener listener);

    public interface IGGPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(IGGException error, Result result);
    }

    /**
     * On success the two item lists are copied into new ArrayLists, so the Result does not hold
     * the response's own list objects; on failure the service error becomes the underlying
     * exception of the reported one.
     */
    protected IGGServiceResultListener createResultListener(final IGGPaymentCardsLoadedListener listener) {
        IGGServiceResultListener serviceResultListener = new IGGServiceResultListener() {
            @Override
            public void onFinish(IGGGameItemAndUserLimit response) {
                listener.onPaymentCardsLoaded(IGGException.noneException(),
                        new Result(
                                new ArrayList<>(response.getIGGGameSubItems()),
                                new ArrayList<>(response.getIGGGameItems()),
                                response.getPurchaseLimit()));
            }

            @Override
            public void onNetError(IGGException e) {
                // Every failure branch passes a null Result, so listeners must check the error
                // before reading the result.
                listener.onPaymentCardsLoaded(IGGException.exception("120102", "32").underlyingException(e), null);
            }

            @Override
            public void onResponseDataError(IGGException e) {
                listener.onPaymentCardsLoaded(IGGException.exception("120103", "20").underlyingException(e), null);
            }

            @Override
            public void onUnknownError(IGGException e) {
                listener.onPaymentCardsLoaded(IGGException.exception("120101", "20").underlyingException(e), null);
            }
        };
        return serviceResultListener;
    }

    protected abstract static class IGGServiceResultListener implements PaymentItemsAndUserLimitListener {

        @Override
        public void onPaymentItemsLoadFinished(IGGException error, IGGGameItemAndUserLimit response) {
            // Precondition: error must be non-null, since isOccurred is called on it directly; a
            // none exception counts as success.
            if (error.isOccurred()) {
                dispatchError(error);
            } else {
                onFinish(response);
            }
        }

        public abstract void onFinish(IGGGameItemAndUserLimit response);

        private void dispatchError(IGGException error) {
            // If the code cannot be read as an integer, the exception is logged and errorCode
            // stays 0, which falls to the default branch as an unknown error.
            int errorCode = 0;
            try {
                errorCode = error.getCodeInteger();
            } catch (Exception e) {
                LogUtils.e(BasePaymentCardsLoader.TAG, "", e);
            }

            // map the service error code to a network, response data or unknown error
            switch (errorCode) {
                // Example: 4000 goes to onNetError, 5001 to onResponseDataError, and 0 or 1234 to
                // onUnknownError.
                case 4000:
                case 6000:
                    onNetError(error);
                    break;
                case 5000:
                case 5001:
                    onResponseDataError(error);
                    break;
                default:
                    onUnknownError(error);
                    break;
            }
        }

        public abstract void onNetError(IGGException error);

        public abstract void onResponseDataError(IGGException error);

        public abstract void onUnknownError(IGGException error);
    }

    /**
     * Holder with no setters for one load: the sub items, the in-app items and the purchase limit
     * value.
     */
    public static class Result {

        private ArrayList<IGGGameItem> subItems;
        private ArrayList<IGGGameItem> items;
        private int purchaseLimit;

        public ArrayList<IGGGameItem> getIGGGameSubItems() {
            return subItems;
        }

        public ArrayList<IGGGameItem> getIGGGameItems() {
            return items;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }

        public Result(final ArrayList<IGGGameItem> subItems, final ArrayList<IGGGameItem> items, int purchaseLimit) {
            this.subItems = subItems;
            this.items = items;
            this.purchaseLimit = purchaseLimit;
        }
    }
}
