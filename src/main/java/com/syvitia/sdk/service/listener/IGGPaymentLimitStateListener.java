/*
 * Callback that receives an error object together with the list of payment limit state results.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;

import java.util.List;

public interface IGGPaymentLimitStateListener {
    void onPaymentLimitStateFinished(final IGGException ex, final List<IGGPaymentLimitStateResult> results);
}
