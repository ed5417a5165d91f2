package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult;

import java.util.List;

/**
 * Receives every limit rule the server reports for the user; the list is null on failure.
 */
public interface GPCPaymentLimitStateListener {
    /**
     * An empty list, unlike null, means the request succeeded with no rules reported.
     */
    void onPaymentLimitStateFinished(GPCException exception, List<GPCPaymentLimitStateResult> results);
}
