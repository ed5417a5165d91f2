package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Receives the order serial the gateway created for a store payment; null on failure.
 */
public interface PaymentItemsOrdersSerialListener {
    /**
     * The serial is non-null only when the gateway created the order.
     */
    void onPaymentItemsOrdersSerialFinished(GPCException exception, String serial);
}
