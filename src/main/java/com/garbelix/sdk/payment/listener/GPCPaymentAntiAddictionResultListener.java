package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.payment.bean.IGGAntiAddictionResult;

/**
 * Receives the anti-addiction check of a purchase; the result is null whenever the exception is
 * set.
 */
public interface GPCPaymentAntiAddictionResultListener {
    /**
     * Read the result only when no exception is set.
     */
    void onComplete(GPCException exception, IGGAntiAddictionResult result);
}
