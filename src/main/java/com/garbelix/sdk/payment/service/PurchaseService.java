/*
 * Declares the gateway calls that hand over a purchase made in a store or an approval order. None
 * returns a value; each answers through its own listener. A store purchase goes with its payment
 * type, an Amazon receipt by its ids, and an approval notification with its sign and signType.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.garbelix.sdk.payment.service.listener.SubmittalFinishedListener;

/**
 * The gateway's notify paths: a store purchase is delivered only when the gateway takes it.
 */
public interface PurchaseService {

    void submit(GPCSDKConstant.PaymentType paymentType, GPCPaymentClientPurchase purchase, String gameId, String userId, String payload, SubmittalFinishedListener listener);

    /**
     * Amazon receipts are sent by receipt id and Amazon user id rather than as a client purchase
     * object.
     */
    void submitAmazon(String receiptId, String amazonUserId, String gameId, String userId, String itemId, String payload, SubmittalAmazonOfPurchaseFinishedListener listener);

    void getApprovalAppNotify(String userID, String orderNo, String sn, String state, String sign, String signType, ApprovalAppNotifyListener listener);
}
