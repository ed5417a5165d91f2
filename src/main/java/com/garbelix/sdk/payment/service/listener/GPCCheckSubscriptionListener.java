package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.service.bean.GPCCheckSubscriptionResult;

/**
 * Receives how a subscription may be bought: changed from a linked one, with a promotion offer,
 * or not at all because it is already held.
 */
public interface GPCCheckSubscriptionListener {
    /**
     * Check exception first; on failure, result is not to be relied on.
     */
    void onResult(GPCException exception, GPCCheckSubscriptionResult result);
}
