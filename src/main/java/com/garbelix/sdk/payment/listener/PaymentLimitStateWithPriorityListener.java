package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult;

/**
 * Receives the one limit that applies first, or a "none" limitation when no rule applies.
 */
public interface PaymentLimitStateWithPriorityListener {
    /**
     * Even when no rule applies, a result with a "none" limitation is delivered.
     */
    void onPaymentLimitStateFinished(GPCException exception, GPCPaymentLimitStateResult result);
}
