package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;

/**
 * Told about purchases left unfinished by an earlier session (paid in the store, not yet
 * delivered) once the gateway has delivered them.
 */
public interface GPCPurchaseRedeliveryListener {
    /**
     * The result carries the user id and delivery state the gateway reported.
     */
    void onPurchaseRedelivered(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result);
}
