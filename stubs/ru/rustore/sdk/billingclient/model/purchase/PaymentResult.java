/*
 * Stand-in for PaymentResult of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central).
 */
package ru.rustore.sdk.billingclient.model.purchase;

/**
 * Here Cancelled and Failure carry no details, unlike the library's, which carry the purchase's
 * id.
 */
public abstract class PaymentResult {

    public static final class Success extends PaymentResult {
        private final String mOrderId;
        private final String mPurchaseId;
        private final String mProductId;

        public Success(String orderId, String purchaseId, String productId) {
            mOrderId = orderId;
            mPurchaseId = purchaseId;
            mProductId = productId;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public String getPurchaseId() {
            return mPurchaseId;
        }

        public String getProductId() {
            return mProductId;
        }
    }

    public static final class Cancelled extends PaymentResult {
    }

    public static final class Failure extends PaymentResult {
    }
}
