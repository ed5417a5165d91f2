/*
 * Declares the gateway calls around subscriptions for one user and game. Each answers through a
 * listener, not a return value.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.service.bean.GPCSubscriptionReceiptData;
import com.garbelix.sdk.payment.service.listener.GPCCheckSubscriptionListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionAvailableListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionNotifiedListener;

import java.util.List;

/**
 * The gateway's subscription paths: check before buying, availability, and delivery.
 */
public interface SubscriptionService {

    /**
     * receiptDataList carries the receipts of subscriptions the user already holds, so the answer
     * can tell a change from a purchase already owned.
     */
    void checkSubscription(String uid, String gid, String tid, List<GPCSubscriptionReceiptData> receiptDataList, String payload, GPCCheckSubscriptionListener listener);

    /**
     * The answer carries a retry profile alongside the availability flag.
     */
    void isSubscriptionAvailable(String uid, String gid, String tid, GPCSubscriptionAvailableListener listener);

    /**
     * originalJson and signature are the store purchase's data and signature, sent with the
     * payment type.
     */
    void notifySubscription(GPCSDKConstant.PaymentType paymentType, String uid, String gid, String originalJson, String signature,
                            String tid, String payload, GPCSubscriptionNotifiedListener listener);
}
