/*
 * Declares the payment service calls: loading items together with the user's limit, limit and
 * anti-addiction checks, creating orders for the stores and channels named by the methods, and the
 * approval app notify. Each call answers through the listener passed as its last argument.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentItemsOrdersSerialListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;

/**
 * The payment hub (items, limits, anti-addiction) and the gateway's order creation for the
 * stores and channels that need an order before paying.
 */
public interface PaymentService {

    /**
     * The Google cards loader calls this with null customizedLabels and needTemporaryRetry false.
     * Its listener has separate callbacks for network data and cached data.
     */
    void loadItemsAndUserLimit(String userId, String payMethod, String customizedLabels, boolean needTemporaryRetry, PaymentItemsAndUserLimitListener listener);

    /**
     * This overload reports a single prioritized limit. The other takes the anti-addiction flag
     * and an amount quota as numbers and reports every rule as a list.
     */
    void requestLimitState(String userId, String deviceId, int pcId, GPCPurchaseRestriction restriction, String payMethod, PaymentLimitStateWithPriorityListener listener);

    void requestLimitState(String userId, String deviceId, int pcId, int antiAddictionEnabled, float amountQuota, String payMethod, GPCPaymentLimitStateListener listener);

    void antiAddiction(String ssoToken, int pcId, String payMethod, double singleQuota, double dailyQuota, double monthlyQuota, String currency, GPCPaymentAntiAddictionResultListener listener);

    /**
     * The Samsung and RuStore order calls both answer with a gateway serial through the same
     * listener type.
     */
    void getSamsungOrdersSerialNumber(String userId, String itemId, String customizedPayload, PaymentItemsOrdersSerialListener listener);

    void getRustoreOrder(String userId, String gameId, String productId, String customizedPayload, PaymentItemsOrdersSerialListener listener);

    void getAlipayOrder(String userId, String itemId, String paymentName, String count, String inputAmount, String customizedOrderInfo, String customizedPayload, PaymentOrdersNoListener listener);

    void getAlipayQRPay(String userId, String itemId, String quantity, String customizedPayload, PaymentQRPayListener listener);

    /**
     * The waiting calls take the order number of a created QR order and a timeout; the listener
     * gets the order's state.
     */
    void getAlipayWaitingForQRPay(String orderNumber, int timeout, PaymentQRWaitingForPayListener listener);

    void getWeChatOrder(String userId, String itemId, String itemName, String winAppID, String quantity, String customizedPayload, PaymentAdvanceOrderDataListener listener);

    void getWeChatQRPay(String userId, String itemId, String quantity, String customizedPayload, PaymentQRPayListener listener);

    void getWeChatWaitingForQRPay(String orderNumber, int timeout, PaymentQRWaitingForPayListener listener);

    /**
     * PurchaseService declares this too; PurchaseGatewayServiceAGImpl implements that one by
     * posting the order fields to the gateway.
     */
    void getApprovalAppNotify(String userID, String orderNo, String sn, String state, String sign, String signType, ApprovalAppNotifyListener listener);
}
