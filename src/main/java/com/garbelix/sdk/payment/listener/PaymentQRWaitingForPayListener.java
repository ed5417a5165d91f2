package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;

/**
 * Receives the state of a QR payment order after waiting for it.
 */
public interface PaymentQRWaitingForPayListener {
    /**
     * Read the result's state to learn whether the order was paid.
     */
    void onSuccess(GPCQRWaitingForPayResult result);

    void onFailed(GPCException exception);
}
