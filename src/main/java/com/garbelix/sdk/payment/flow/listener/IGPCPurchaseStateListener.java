package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;

/**
 * The events of the purchase flow, from preparation to delivery.
 */
public interface IGPCPurchaseStateListener {

    /**
     * Ends the preparation step. Its exception tells whether that step failed.
     */
    void onGPCPurchasePreparingFinished(GPCException exception);

    /**
     * A purchase could not start (store not ready, subscription not available, check failed).
     */
    void onGPCPurchaseStartingFinished(GPCException exception, GPCGameItem gameItem, GPCSubscriptionPayload subscriptionPayload);

    /**
     * The user already holds the subscription (or one it cannot be changed from).
     */
    void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem, GPCGameItem subscription, GPCSubscriptionPayload subscriptionPayload);

    /**
     * Another purchase of the same item is still pending. itemId names that item.
     */
    void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String itemId);

    /**
     * The store reports the purchase paid; delivery follows.
     */
    void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase purchase);

    /**
     * failureType tells which kind of failure ended the purchase. The purchase is passed along
     * with it.
     */
    void onGPCPurchaseFailed(GPCException exception, GPCPayment.GPCPurchaseFailureType failureType, GPCPaymentClientPurchase purchase);

    /**
     * The gateway delivered the purchase.
     */
    void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result);
}
