/*
 * Callback for the end of a consume, carrying its error state and the purchase passed to consume.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

public interface PaymentClientConsumePurchaseListener {
    void onConsumeFinished(GPCException exception, GPCPaymentClientPurchase purchase);
}
