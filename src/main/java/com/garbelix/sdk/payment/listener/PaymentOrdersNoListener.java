package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Receives an Alipay app order: its number, signature and notify URL ("" on failure).
 */
public interface PaymentOrdersNoListener {
    /**
     * On failure the three strings are empty, not null.
     */
    void onPaymentOrdersNoLoadFinished(GPCException exception, String orderNo, String sign, String notifyUrl);
}
