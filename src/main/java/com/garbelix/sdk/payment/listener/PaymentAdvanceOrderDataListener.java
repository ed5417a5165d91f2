package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Receives the order data of an advance (WeChat app) order; on a business error the data is the
 * server's message.
 */
public interface PaymentAdvanceOrderDataListener {
    /**
     * Read data as order data only when success is true.
     */
    void onPaymentLoadDataFinished(GPCException exception, boolean success, String data);
}
