/*
 * Callback interface for transaction outcomes: gateway commit success or failure, consume success
 * or failure, a subscription item already committed, and a retry interval for inventory queries.
 * The failure and consume callbacks take a handle type that names which side reported them.
 */
package com.syvitia.sdk.payment.flow.processing;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

public interface IGGPaymentTransactionStateListener {
    void onCommitGatewaySuccess(IGGPaymentClientPurchase purchase, String extrasData, IGGPaymentDeliveryState deliveryState);

    void onCommitGatewayFail(IGGPaymentTransactionHandleType by, IGGPaymentClientPurchase purchase);

    void onConsumeSuccess(IGGPaymentTransactionHandleType by, IGGPaymentClientPurchase purchase);

    void onSubItemHasCommited();

    void onConsumeFail(IGGPaymentTransactionHandleType by, IGGPaymentClientPurchase purchase);

    void onReceivedQueryInventoryTaskInterval(int retryInterval);
}
