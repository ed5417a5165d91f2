package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;

/**
 * Receives the gateway's answer to a store purchase; the result is null when the purchase was not
 * taken (for example when its signature does not verify).
 */
public interface SubmittalFinishedListener {
    /**
     * Check result for null before reading it; purchase is handed back so the caller knows which
     * purchase was answered.
     */
    void onPurchaseSubmittalFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result);
}
