package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;

/**
 * Receives a created QR payment order.
 */
public interface PaymentQRPayListener {
    /**
     * Success carries no exception, and failure carries no response.
     */
    void onSuccess(GPCQRPayResponse response);

    void onFailed(GPCException exception);
}
