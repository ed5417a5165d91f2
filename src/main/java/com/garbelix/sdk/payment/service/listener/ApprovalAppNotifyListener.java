package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Receives the outcome of notifying the gateway of an approval (compliance review) order.
 */
public interface ApprovalAppNotifyListener {
    /**
     * Check exception before treating the order as notified.
     */
    void onComplete(GPCException exception);
}
