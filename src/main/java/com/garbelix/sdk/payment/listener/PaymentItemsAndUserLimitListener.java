package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.service.bean.GPCGameItemAndUserLimit;

/**
 * Receives the items together with the user's purchase limit, from the network or, when the
 * request failed, from the cached answer.
 */
public interface PaymentItemsAndUserLimitListener {
    void onPaymentItemsLoadFinished(GPCException exception, GPCGameItemAndUserLimit data);

    /**
     * Carries the cached answer. The exception holds why the network request failed.
     */
    void onPaymentItemsLoadFinishedWithCache(GPCException exception, GPCGameItemAndUserLimit data);
}
