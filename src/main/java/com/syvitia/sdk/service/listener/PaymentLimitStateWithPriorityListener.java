/*
 * Callback that reports an error and a single payment limit state result, not a list.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;

public interface PaymentLimitStateWithPriorityListener {
    void onPaymentLimitStateFinished(IGGException ex, IGGPaymentLimitStateResult result);
}
